package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Map;

import adapter.AbstractAdPlatform;
import adapter.AdConfig2;
import adapter.AdnAdapter;
import adn.AdnRegistry;
import callback.AdCallback;

/**
 * An interstitial: the network's interstitial (made by the network's adapter in AdnRegistry) behind
 * the ActualAd state machine, whose dispatch methods it feeds with what the network reports.
 */
public class ActualAdInterstitial extends ActualAd {
    private AbstractAdPlatform<?> networkAd;

    public ActualAdInterstitial(int platform, String adId, AdCallback callback) {
        super(2, platform, adId, callback);
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> map) {
        AdnAdapter adapter = AdnRegistry.getAdapter(platformId);
        networkAd = adapter == null ? null : adapter.createInterstitialAd(new AdConfig2(platformId, false));
        if (NetworkAdEvents.attach(this, networkAd)) {
            networkAd.load(adId, map);
        }
    }

    /**
     * Shows the interstitial over the activity; a network that cannot show it fails the show at once,
     * otherwise the show times out unless the network reports it shown.
     */
    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        NetworkAdEvents.show(this, positionId, listener, () -> networkAd != null && networkAd.show(activity));
        return this;
    }

    @Override
    public void destroy() {
        cancelLoadTimeout();
        cancelShowTimeout();
        if (networkAd != null) {
            networkAd.destroy();
        }
    }
}
