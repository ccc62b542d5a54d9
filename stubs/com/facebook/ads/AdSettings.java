// Stand-in for Meta Audience Network (com.facebook.ads.AdSettings): debug switch.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static boolean debuggerOn;

    public static void turnOnSDKDebugger(Context context) { debuggerOn = true; }
}
