package com.jalvator.ads.admanager.log;

import android.util.Log;

/**
 * The ad SDK's debug log. Callers guard every call with FeatureFlags.enabled; the detailed lists
 * (isShowDLog) are printed only once verbose logging is set, which the config does in test mode.
 */
public class AdLog {

    public enum LOG_LEVEL {
        verbose
    }

    public static volatile LOG_LEVEL level;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static boolean isShowDLog() {
        return level == LOG_LEVEL.verbose;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d("AdLog", msg);
    }
}
