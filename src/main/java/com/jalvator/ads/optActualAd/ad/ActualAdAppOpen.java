package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Map;

import adapter.AbstractSplashAd;
import adapter.AdConfig2;
import adapter.AdnAdapter;
import adn.AdnRegistry;
import callback.AdCallback;
import core.AppContextHolder;

/**
 * An app-open ad: the network's splash / app-open ad (made by the network's adapter in AdnRegistry)
 * behind the ActualAd state machine, whose dispatch methods it feeds with what the network reports.
 * It loads in the app's current orientation.
 */
public class ActualAdAppOpen extends ActualAd {
    private AbstractSplashAd<?> networkAd;

    public ActualAdAppOpen(int platform, String adId, AdCallback callback) {
        super(5, platform, adId, callback);
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> map) {
        AdnAdapter adapter = AdnRegistry.getAdapter(platformId);
        networkAd = adapter == null ? null : adapter.createSplashAd(new AdConfig2(platformId, false));
        if (NetworkAdEvents.attach(this, networkAd)) {
            networkAd.load(AppContextHolder.getInstance().getContext().getResources().getConfiguration().orientation, adId, map);
        }
    }

    /**
     * Shows the app-open ad over the activity; a network that cannot show it fails the show at once,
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
