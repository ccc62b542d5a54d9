package cache;

import json.adapter.ReportBody;

/**
 * A report body that failed to send, kept for another try.
 */
public class CachedReport {
    private final ReportBody body;
    final int priority;

    CachedReport(ReportBody body, int priority) {
        this.body = body;
        this.priority = priority;
    }

    public ReportBody toReportBody() {
        return body;
    }
}
