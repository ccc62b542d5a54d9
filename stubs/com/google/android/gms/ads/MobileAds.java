// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): init, mute and request settings, and the fills loads get here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Paid value (micro-USD per impression, i.e. eCPM x 1000) and ad source of the next fills; 5450213213286189855 is AdMob Network itself. */
    public static long fillValueMicros = 1000;
    public static String fillAdSourceId = "5450213213286189855";
    public static boolean initialized;
    public static boolean appMuted;
    public static float appVolume = 1f;
    public static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) { initialized = true; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    public static void setAppVolume(float volume) { appVolume = volume; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }
}
