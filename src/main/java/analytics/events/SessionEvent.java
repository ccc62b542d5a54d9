/*
 * Tracks app sessions and sub-sessions, and reports each start (type 1) and stop (type 2) as a
 * "session" event. onSessionStart and onSessionStop run handleSessionEvent in the background with
 * the app context. That method reads and writes the session id, sub-session id, total duration and
 * last stop time in preferences. It also uses two static elapsed-realtime fields that only last
 * for the life of the process. A start within 30 minutes of the last stop continues the session
 * with a new sub-session; otherwise a new session begins. A stop adds the sub-session's elapsed
 * time to the session total.
 */
package analytics.events;

import android.content.Context;
import android.os.SystemClock;

import json.adapter.EventParams;
import json.adapter.ReportBody;

import app.analytics.EventReporter;
import app.analytics.ServerTimeInterceptor;

import cache.CacheableEvent;

import common.DeviceInfo;
import common.PrefsUtil;

import util.ContextUtil;

import java.util.Locale;

public class SessionEvent extends CacheableEvent {

    private static final String KEY_SUB_END_TIME  = "key_sub_end_time";
    private static final String KEY_SESSION_ID    = "key_session_id";
    private static final String KEY_SESSION_DURATION = "key_session_duration";
    private static final String KEY_SUB_SESSION_ID   = "key_sub_session_id";

    /**
     * Holds the elapsedRealtime when the sub-session began. takeLastSessionStart reads it and
     * resets it to -1, so each start pairs with at most one stop.
     */
    public static volatile long lastSessionStart = -1L;
    /**
     * Holds the elapsedRealtime of the last stop in this process. A value of -1 makes the start
     * check fall back to the stored wall-clock stop time.
     */
    public static volatile long lastStopElapsed = -1L;

    public final int type;
    public final long sessionDuration;
    public final long subSessionDuration;
    public final long subSessionId;
    public final long sessionId;
    public final long timestamp;


    public SessionEvent(int type, long sessionId, long sessionDuration, long subSessionId, long subSessionDuration) {
        this.type = type;
        this.sessionId = sessionId;
        this.sessionDuration = sessionDuration;
        this.subSessionId = subSessionId;
        this.subSessionDuration = subSessionDuration;
        // Set when the object is built, so the report keeps that time even if it is sent later.
        timestamp = ServerTimeInterceptor.currentServerTime();
    }


    @Override
    public ReportBody buildReport(Context context) {
        ReportBody body = new ReportBody();
        try {
            EventParams params = new EventParams();
            params.putString("event", "session");
            params.putNumber("type", type);
            // Start events pass 0 here, so their durations are left out of the payload.
            if (sessionDuration > 0)
                params.putNumber("session_duration", sessionDuration);
            // For example, sessionId 1700000000000 becomes "1700000000000_n1".
            params.putString("session_id", String.format(Locale.US, "%d_n1", sessionId));
            if (subSessionDuration > 0)
                params.putNumber("sub_session_duration", subSessionDuration);
            params.putString("sub_session_id", String.format(Locale.US, "%d_n1", subSessionId));
            params.putNumber("timestamp", timestamp);
            body.add(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public static void reportSessionStart(Context context, long now, long elapsedRealtime, boolean newSession, String reason) {
        // A new session resets the total duration and uses the wall-clock start time as its id.
        PrefsUtil.remove(KEY_SESSION_DURATION);
        PrefsUtil.putLong(KEY_SESSION_ID, now);
        long subSessionId = beginSubSession(context, now, elapsedRealtime);
        EventReporter.getInstance().submit(new SessionEvent(1, now, 0L, subSessionId, 0L));
    }

    public static void handleSessionEvent(Context context, int reportType) {
        final long now = System.currentTimeMillis();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        if (1 == reportType) {
            final long lastStopped = PrefsUtil.getLong(KEY_SUB_END_TIME, -1L);
            // beginSubSession removes the stored stop time. So a second start with no stop in
            // between also lands here and opens a new session.
            if (-1 ==  lastStopped) {
                // first run (new user, or cleaned data)
                reportSessionStart(context,  now, elapsedRealtime, true, "@1");
            } else {
                // Uses the monotonic clock when this process saw the stop, and wall-clock time
                // otherwise. For example, a stop at elapsed 100000 and a start at 1900001 give
                // 1800001, which is over the limit, so a new session starts.
                final long timeoutElapsed = lastStopElapsed != -1 ? elapsedRealtime - lastStopElapsed : now - lastStopped;
                // 30 minutes
                if (Math.abs(timeoutElapsed) > 1800000L) {
                    reportSessionStart(context,  now, elapsedRealtime, false, "@2");
                } else {
                    long sessionId = getSessionId(context);
                    // A missing session id means there is nothing to continue, so a fresh session
                    // is reported.
                    if  (-1 == sessionId)  {
                        reportSessionStart(context, now, elapsedRealtime, false, "@3");
                    } else {
                        long subSessionId = beginSubSession(context, now, elapsedRealtime);
                        EventReporter.getInstance().submit(new SessionEvent(1, sessionId, 0L, subSessionId, 0L));
                    }
                }
            }
        } else {
            // Records both stop times for the next start's 30-minute check.
            PrefsUtil.putLong(KEY_SUB_END_TIME, now);
            lastStopElapsed = elapsedRealtime;
            long sessionId = getSessionId(context);
            long subSessionId = PrefsUtil.getLong(KEY_SUB_SESSION_ID, -1L);
            long lastStart = takeLastSessionStart(sessionId, subSessionId);
            if (lastStart == -1) { // start of the sub-session is missing
                // Sends a 1 ms session through startSession instead of a stop with no known start.
                startSession(context, 2, now);
            } else {
                // For example, a start at elapsed 50000 and a stop at 110000 give 60000 ms. A zero
                // or negative result is clamped to 1 so the event still carries a duration.
                long subDuration = elapsedRealtime - lastStart;
                if (subDuration <= 0) {
                    subDuration = 1;
                }
                // For example, a stored total of 60000 plus 60000 is stored and sent as 120000.
                long sessionDuration = PrefsUtil.getLong(KEY_SESSION_DURATION, 0L) + subDuration;
                PrefsUtil.putLong(KEY_SESSION_DURATION, sessionDuration);
                EventReporter.getInstance().submit(new SessionEvent(2, sessionId, sessionDuration, subSessionId, subDuration));
            }
        }
    }

    /**
     * Opens a session with id now and reports it with durations 1 and sub-session id now+1. It
     * does not store KEY_SUB_SESSION_ID or set lastSessionStart.
     */
    public static void startSession(Context context, int reportType, long now) {
        PrefsUtil.putLong(KEY_SESSION_DURATION, 1L);
        PrefsUtil.putLong(KEY_SESSION_ID, now);
        EventReporter.getInstance().submit(new SessionEvent(reportType, now, 1L, now + 1L, 1L));
    }

    public static void onSessionStop(Context context) {
        reportSessionAsync(context, 2);
    }

    public static void onSessionStart(Context context) {
        reportSessionAsync(context, 1);
    }


    public static void reportSessionAsync(Context context, int reportType) {
        Context app = ContextUtil.getAppContext(context);
        // The app context is captured so the background task does not keep the caller's context.
        DeviceInfo.runAsync(() -> handleSessionEventOrThrow(app, reportType));
    }

    /**
     * Returns Void only so that the lambda passed to runAsync yields a value.
     */
    public static Void handleSessionEventOrThrow(Context context, int reportType) throws Exception {
        handleSessionEvent(context, reportType);
        return null;
    }

    public static long takeLastSessionStart(long sessionId, long subSessionId) {
        // The value is taken and reset even when the ids are missing, so a stop always uses it up.
        long lastStart = lastSessionStart;
        lastSessionStart = -1L;
        if  (-1 == sessionId || -1 == subSessionId) return  -1L;
        return lastStart;
    }

    public static long beginSubSession(Context context, long now, long elapsedRealtime) {
        PrefsUtil.remove(KEY_SUB_END_TIME);
        lastStopElapsed = -1L;
        lastSessionStart = elapsedRealtime;
        // The sub-session id is the wall-clock time plus 1. For example, a session started at 1000
        // has id 1000 and its first sub-session 1001.
        now += 1;
        PrefsUtil.putLong(KEY_SUB_SESSION_ID, now);
        return now;
    }

    public static long getSessionId(Context context) {
        return PrefsUtil.getLong(KEY_SESSION_ID, -1L);
    }
}
