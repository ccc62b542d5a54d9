// Stand-in for the TopOn/AnyThink SDK (com.anythink.interstitial.api.ATInterstitial): show plays the ad and closes it.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATInterstitial extends StandInAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) { super(placementId); }

    public void setAdListener(ATInterstitialListener listener) { this.listener = listener; }


    /**
     * Fires all four callbacks at once here; the SDK sends them as its ad plays and closes.
     */
    public void show(Activity activity) {
        if (listener == null || !isAdReady()) return;
        ATAdInfo shown = take();
        listener.onInterstitialAdShow(shown);
        listener.onInterstitialAdVideoStart(shown);
        listener.onInterstitialAdVideoEnd(shown);
        listener.onInterstitialAdClose(shown);
    }

    @Override
    protected void onFilled() { if (listener != null) listener.onInterstitialAdLoaded(); }

    @Override
    protected void onFailed(AdError error) { if (listener != null) listener.onInterstitialAdLoadFail(error); }
}
