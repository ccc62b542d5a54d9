/*
 * Reports an "interact_launch" event for the current user id at most once per four hours, unless
 * the calendar day changes. shouldReport builds a per-user preference key and refuses while
 * ThrottledEvent holds that key as pending. When it says yes, it marks the key and keeps it in
 * eventKey. onSuccess and onFailure unmark the key, and only success stores the new time. So the
 * same instance must pass through shouldReport before its callbacks. When the day has changed,
 * success also submits a LaunchEvent whose stored time was cleared.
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

public class InteractLaunchEvent extends ThrottledEvent {

    /**
     * This class only sets it, and only to true, when the event is suppressed.
     */
    public static volatile boolean interactionLaunched;
    public String eventKey;
    /**
     * This class only ever sets this to true, and only in the day-change branch; onSuccess reads
     * it to decide whether to chain a LaunchEvent.
     */
    public boolean dayChanged;

    @Override
    public ReportBody buildReport(Context context) {
        ReportBody body = new ReportBody();
        try {
            EventParams params = buildPayload(context);
            body.add(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return body;
    }

    @Override
    public boolean shouldReport(Context context) {
        if (isSuppressed(context)) {
            interactionLaunched = true;
            return false;
        }
        final String key = "event_interact_time_l_" + AnalyticsConfig.getInstance().getUserId();
        if (isReported(key)) {
            Logger.debug("InteractLaunchEvent", "in reporting");
            return false;
        }
        eventKey = key;
        final long currentTime = System.currentTimeMillis();
        // With no stored time the default is 0, so the difference is the whole epoch time and the
        // first check always reports.
        final long reportTime = PrefsUtil.getLong(key, 0L);

        // 4 hours
        if (Math.abs(currentTime - reportTime) >= 14400000L) {
            markReported(key);
            Logger.debug("InteractLaunchEvent", "reportTime >= 4h");
            return true;
        }

        Logger.debug("InteractLaunchEvent", "reportTime < 4h");

        // Reached when the two times are under four hours apart. For example, 23:30 and 00:30 the
        // next day are one hour apart, but they still report if DeviceInfo.isSameDay says the days
        // differ.
        if (!DeviceInfo.isSameDay(currentTime, reportTime, "InteractLaunchEvent")) {
            markReported(key);
            dayChanged = true;
            Logger.info("InteractLaunchEvent", " day changed");
            return true;
        }
        Logger.debug("InteractLaunchEvent", "report: same day");

        return false;
    }

    @Override
    public void onSuccess(Context context) {
        super.unmarkReported(eventKey);
        // Stores the device wall-clock time, not server time, as the base for the next interval
        // check.
        PrefsUtil.putLong(eventKey, System.currentTimeMillis());
        if (dayChanged) {
            // createAndClear removes the launch key's stored time, so the new LaunchEvent passes
            // its interval check unless it is suppressed or already pending.
            EventReporter.getInstance().submit(LaunchEvent.createAndClear(context));
        }
    }

    @Override
    public void onFailure(Context context, String err) {
        super.unmarkReported(eventKey);
    }

    public EventParams buildPayload(Context context) {
        EventParams params = new EventParams();
        params.putString("event", "interact_launch");
        params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
        EventRecord.addCommonParams(context, params);
        return params;
    }

    public static void clearLastReportTime(Context context) {
        final String key = "event_interact_time_l_" + AnalyticsConfig.getInstance().getUserId();
        PrefsUtil.remove(key);
    }

    public static InteractLaunchEvent createIfAllowed(Context c) {
        // Returns null when the reporter is disabled, so callers must check the result before
        // submitting.
        return EventReporter.disabled ? null : new InteractLaunchEvent();
    }
}
