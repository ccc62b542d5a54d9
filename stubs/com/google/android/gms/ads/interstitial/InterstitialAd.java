// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): an interstitial fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFill;

public class InterstitialAd extends StandInFill {
    private InterstitialAd(String adUnitId, AdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answer(adUnitId, new InterstitialAd(adUnitId, request), callback);
    }

    /**
     * Unlike the SDK, this dismisses the ad before returning.
     */
    public void show(Activity activity) { showAndThen(activity, null); }
}
