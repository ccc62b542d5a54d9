package cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import json.adapter.ReportBody;

import analytics.events.PendingEvent;
import app.analytics.EventReporter;

/**
 * Reports that failed every try, kept for this process. After the next successful send each is
 * sent again as a PendingEvent; it leaves the cache while in flight and comes back if it fails.
 */
public class ReportCache {

    private static final ReportCache INSTANCE = new ReportCache();

    public static ReportCache getInstance() {
        return INSTANCE;
    }

    private final List<CachedReport> reports = new ArrayList<>();

    public synchronized void add(ReportBody body, int priority) {
        reports.add(new CachedReport(body, priority));
    }

    public void resend() {
        List<CachedReport> pending;
        synchronized (this) {
            pending = new ArrayList<>(reports);
            reports.clear();
        }
        for (CachedReport report : pending) {
            EventReporter.getInstance().submit(new PendingEvent(report, report.priority));
        }
    }

    public synchronized void onReportResult(Context context, CachedReport report, boolean success) {
        if (!success && report != null) {
            reports.add(report);
        }
    }
}
