/*
 * Resends a report taken from the cache. It is always eligible to send. Its body comes from the
 * wrapped CachedReport, and each outcome goes back to ReportCache. It declares itself not
 * cacheable, so it is not cached again.
 */
package analytics.events;

import android.content.Context;

import json.adapter.ReportBody;

import app.analytics.EventRecord;

import cache.CachedReport;
import cache.ReportCache;

public final class PendingEvent extends EventRecord {
    public CachedReport pendingEvent;

    public PendingEvent(CachedReport pendingEvent, int priority) {
        this.pendingEvent = pendingEvent;
        this.priority = priority;
    }

    @Override
    public ReportBody buildReport(Context context) {
        // Returns null once pendingEvent has been cleared, for example after a failure.
        return pendingEvent != null ? pendingEvent.toReportBody() : null;
    }

    @Override
    public boolean shouldReport(Context context) {
        return true;
    }

    @Override
    public void onSuccess(Context context) {
        ReportCache.getInstance().onReportResult(context, pendingEvent, true);
    }

    @Override
    public void onFailure(Context context, String errorMessage) {
        ReportCache.getInstance().onReportResult(context, pendingEvent, false);
        // Cleared after the cache has been told, so any later buildReport returns null.
        pendingEvent = null;
    }

    @Override
    public void onDrop(Context context, String errorMessage, boolean unreported) {
        // A drop is handled exactly like a failure.
        onFailure(context, errorMessage);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
