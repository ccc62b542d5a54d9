package sdkinit;

import android.content.Context;

import upload.ReportUploader;

/**
 * Starts the ad SDK's report core: it keeps the uploader the reports go out through and the most
 * reports sent in one batch, then tells the callback. A second call only answers success.
 */
public class SdkInitializer {

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    private static volatile ReportUploader uploader;
    private static volatile int batchSize;

    public static synchronized void init(Context context, boolean force, int batchSize, InitCallback callback, ReportUploader uploader) {
        if (SdkInitializer.uploader == null) {
            SdkInitializer.uploader = uploader;
            SdkInitializer.batchSize = batchSize;
        }
        callback.onSuccess();
    }

    /** Null before init. */
    public static ReportUploader getUploader() {
        return uploader;
    }

    public static int getBatchSize() {
        return batchSize;
    }
}
