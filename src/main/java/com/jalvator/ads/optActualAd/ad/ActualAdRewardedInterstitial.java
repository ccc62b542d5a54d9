package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Map;

import adapter.AdConfig2;
import adapter.AdnAdapter;
import adapter.BaseRewardAdapter;
import adn.AdnRegistry;
import callback.AdCallback;

/**
 * A rewarded interstitial (adType 6): the network's rewarded interstitial (made by the network's
 * adapter in AdnRegistry; only AdMob makes one) behind the ActualAd state machine; the reward
 * reaches the show listener through dispatchAdReward.
 */
public class ActualAdRewardedInterstitial extends ActualAd {
    private BaseRewardAdapter<?> networkAd;

    public ActualAdRewardedInterstitial(int platform, String adId, AdCallback callback) {
        super(6, platform, adId, callback);
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> map) {
        AdnAdapter adapter = AdnRegistry.getAdapter(platformId);
        networkAd = adapter == null ? null : adapter.createRewardedInterstitialAd(new AdConfig2(platformId, false));
        if (NetworkAdEvents.attach(this, networkAd)) {
            networkAd.load(adId, map);
        }
    }

    /**
     * Shows the ad over the activity; a network that cannot show it fails the show at once,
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
            networkAd.release();
        }
    }
}
