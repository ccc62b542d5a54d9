package cache;

import android.content.Context;

import app.analytics.EventRecord;

/**
 * An event that goes whenever reporting is on, and whose body is kept in ReportCache when every
 * try failed, to be sent again later.
 */
public abstract class CacheableEvent extends EventRecord {

    @Override
    public boolean shouldReport(Context context) {
        return !isSuppressed(context);
    }

    @Override
    public void onSuccess(Context context) {
    }

    @Override
    public void onFailure(Context context, String errorMessage) {
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
