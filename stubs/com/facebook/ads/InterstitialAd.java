// Stand-in for Meta Audience Network (com.facebook.ads.InterstitialAd): show displays, logs the impression and is dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullAd {
    public static class InterstitialLoadAdConfig extends LoadAdConfig {
    }

    public InterstitialAd(Context context, String placementId) { super(placementId); }

    public LoadAdConfig.Builder<InterstitialLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(new InterstitialLoadAdConfig());
    }

    public void loadAd(InterstitialLoadAdConfig config) { load(config); }

    /**
     * Fires displayed, impression and dismissed at once; the real ad dismisses only when closed.
     */
    public boolean show() {
        if (!loaded || !(listener instanceof InterstitialAdListener)) return false;
        InterstitialAdListener l = (InterstitialAdListener) listener;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
        return true;
    }
}
