package com.jalvator.ads.admanager.log;

import android.util.Log;

/**
 * Turns a throwable into the text the ad logs print.
 */
public class ThrowableLogHelper {

    public static String exception(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
