package upload;

import java.util.Collection;

/**
 * Sends batches of reports. upload returns the body it sends (null when none was sent) and tells
 * the callback the outcome later.
 */
public interface ReportUploader {

    String upload(Collection<ReportItem> reportList, ReportResultCallback callback);

    /** Whether uploads may go now. */
    boolean isEnabled();

    interface ReportResultCallback {
        void onSuccess(Collection<ReportItem> reportList);

        void onFailure(Collection<ReportItem> reportList, Exception e);
    }
}
