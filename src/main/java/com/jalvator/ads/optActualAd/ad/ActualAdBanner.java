package com.jalvator.ads.optActualAd.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Map;

import adapter.AbstractBannerAd;
import adapter.AdConfig2;
import adapter.AdnAdapter;
import adn.AdnRegistry;
import callback.AdCallback;

/**
 * A banner: the network's banner (made by the network's adapter in AdnRegistry) behind the ActualAd
 * state machine, loaded in the size its load extras name and shown into the host's container.
 */
public class ActualAdBanner extends ActualAd {
    /** Load extra: the banner size as the network banners read it, 1001 (320x50) or 1002 (300x250). */
    public static final String ARG_BANNER_SIZE = "arg_banner_size";

    private AbstractBannerAd<?> networkAd;

    public ActualAdBanner(int platform, String adId, AdCallback callback) {
        super(1, platform, adId, callback);
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> map) {
        AdnAdapter adapter = AdnRegistry.getAdapter(platformId);
        networkAd = adapter == null ? null : adapter.createBannerAd(new AdConfig2(platformId, false));
        if (NetworkAdEvents.attach(this, networkAd)) {
            Object size = map.get(ARG_BANNER_SIZE);
            networkAd.load(adId, size instanceof Integer ? (Integer) size : 1001, map);
        }
    }

    /**
     * Puts the banner into the container; a network that has none to put fails the show at once,
     * otherwise the show times out unless the network reports it shown.
     */
    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        if (NetworkAdEvents.show(this, positionId, listener, () -> container != null && networkAd != null && networkAd.show(container))) {
            onRenderStart();
        }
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
