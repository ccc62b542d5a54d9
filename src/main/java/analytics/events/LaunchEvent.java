/*
 * Reports a "launch" event for the current user id once the stored last-report time is at least
 * intervalMillis old, or falls on another calendar day. The key "event_launch_time_" plus the user
 * id is held pending in ThrottledEvent from shouldReport until a callback runs. Success also
 * stores the current time. createAndClear and clearLastReportTime remove the stored time, which
 * forces the next check to pass.
 */
package analytics.events;

import android.content.Context;

import json.adapter.EventParams;
import json.adapter.ReportBody;

import app.analytics.AnalyticsConfig;
import app.analytics.EventRecord;
import app.analytics.EventReporter;
import app.analytics.ServerTimeInterceptor;

import common.DeviceInfo;
import common.PrefsUtil;

import util.Logger;

public class LaunchEvent extends ThrottledEvent {
    public String eventKey;
    // 3 hours
    public int intervalMillis = 10800000;

    public static LaunchEvent createAndClear(Context context) {
        clearLastReportTime(context);
        return new LaunchEvent();
    }

    @Override
    public ReportBody buildReport(Context context) {
        ReportBody body = new ReportBody();
        try {
            EventParams params = buildPayload(context);
            body.add(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public boolean shouldReport(Context context) {
        if (isSuppressed(context)) {
            return false;
        }
        String key = "event_launch_time_" + AnalyticsConfig.getInstance().getUserId();
        if (isReported(key)) {
            Logger.debug("LaunchEvent",  "in reporting");
            return false;
        }
        eventKey = key;
        long t1 = System.currentTimeMillis();
        // A missing key reads as 0, so the first launch for a user always reports.
        long t2 = PrefsUtil.getLong(key, 0L);
        if (Math.abs(t1 - t2) >= intervalMillis) {
            markReported(key);
            return true;
        }

        // Only reached when the gap is under intervalMillis; a different calendar day still forces
        // a report.
        if (!DeviceInfo.isSameDay(t1, t2,"LaunchEvent")) {
            markReported(key);
            Logger.info("LaunchEvent", " day changed");
            return true;
        }

        return false;
    }

    @Override
    public void onSuccess(Context context) {
        super.unmarkReported(eventKey);
        // eventKey is the key chosen by the earlier shouldReport on this same instance.
        PrefsUtil.putLong(eventKey, System.currentTimeMillis());
    }

    @Override
    public void onFailure(Context context, String err) {
        super.unmarkReported(eventKey);
    }

    public EventParams buildPayload(Context context) {
        EventParams params = new EventParams();
        params.putString("event", "launch");
        params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
        EventRecord.addCommonParams(context, params);
        return params;
    }

    public static void clearLastReportTime(Context context) {
        final String key = "event_launch_time_" + AnalyticsConfig.getInstance().getUserId();
        PrefsUtil.remove(key);
    }

    public static LaunchEvent createIfAllowed(Context c) {
        // Returns null when the reporter is disabled.
        return EventReporter.disabled ? null : new LaunchEvent();
    }
}
