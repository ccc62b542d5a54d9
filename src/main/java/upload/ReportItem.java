package upload;

/**
 * One queued report: content is one JSON object as text.
 */
public class ReportItem {
    public String content;

    public ReportItem(String content) {
        this.content = content;
    }
}
