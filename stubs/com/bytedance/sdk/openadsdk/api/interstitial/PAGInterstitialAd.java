// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd): an interstitial fill.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGInterstitialAd extends PAGAd {
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String adUnitId, PAGInterstitialRequest request) { super(adUnitId, request); }

    public static void loadAd(String adUnitId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        answer(adUnitId, listener, new PAGInterstitialAd(adUnitId, request));
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) { this.listener = listener; }

    /** Shown, then closed by the user. */
    public void show(Activity activity) {
        // Dismissal follows at once here; Pangle reports it when the user closes the ad.
        if (listener == null) return;
        listener.onAdShowed();
        listener.onAdDismissed();
    }
}
