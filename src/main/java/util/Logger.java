package util;

import android.util.Log;

import debug.DebugConfig;

/**
 * The analytics log; quiet unless DebugConfig is on.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.i(tag, msg);
        }
    }
}
