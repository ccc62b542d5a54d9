package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import json.adapter.EventParams;
import json.adapter.ReportBody;

/**
 * One analytics report that EventReporter sends: it decides whether to go (shouldReport), builds
 * its body, and hears the result. It goes to AnalyticsConfig's url unless getEventKey names
 * another; a failed send is tried again after getRetryDelay.
 */
public abstract class EventRecord {

    public int priority;

    public abstract ReportBody buildReport(Context context);

    public abstract boolean shouldReport(Context context);

    public abstract void onSuccess(Context context);

    public abstract void onFailure(Context context, String errorMessage);

    /**
     * Called instead of a send when there is nothing to send or nowhere to send it.
     */
    public void onDrop(Context context, String errorMessage, boolean unreported) {
    }

    /**
     * Whether a body that failed every try is kept in ReportCache and sent again later.
     */
    public boolean isCacheable() {
        return false;
    }

    public String getEventKey(Context context) {
        return AnalyticsConfig.getInstance().getUrl();
    }

    public int getRetryDelay(int nTry) {
        return 1000;
    }

    /**
     * Reporting is off, or no address is set for this event.
     */
    public boolean isSuppressed(Context context) {
        return EventReporter.disabled || TextUtils.isEmpty(getEventKey(context));
    }

    /**
     * The app and device facts every event carries.
     */
    public static void addCommonParams(Context context, EventParams params) {
        AnalyticsConfig config = AnalyticsConfig.getInstance();
        params.putNumber("app_id", config.getAppId());
        params.putString("app_key", config.getAppKey());
        params.putString("channel", config.getChannel());
        params.putString("user_id", config.getUserId());
        params.putString("game_id", config.getGameId());
        params.putString("language", config.getLanguage(context));
        params.putString("memory", AnalyticsConfig.getMemory(context));
        params.putString("storage", AnalyticsConfig.getStorage(context));
    }
}
