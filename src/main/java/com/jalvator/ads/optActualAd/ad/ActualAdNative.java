package com.jalvator.ads.optActualAd.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Map;

import adapter.AdAdapter;
import adapter.AdnAdapter;
import adapter.NativeAdConfig;
import adn.AdnRegistry;
import callback.AdCallback;
import render.NativeAdView2;

/**
 * A native ad: the network's native ad (made by the network's adapter in AdnRegistry) behind the
 * ActualAd state machine, rendered by binding it into a NativeAdView2 put in the host's container.
 */
public class ActualAdNative extends ActualAd {
    private AdAdapter<?> networkAd;

    public ActualAdNative(int platform, String adId, AdCallback callback) {
        super(7, platform, adId, callback);
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> map) {
        AdnAdapter adapter = AdnRegistry.getAdapter(platformId);
        networkAd = adapter == null ? null : adapter.createNativeAd(new NativeAdConfig(platformId, false));
        if (NetworkAdEvents.attach(this, networkAd)) {
            networkAd.load(adId, map);
        }
    }

    /**
     * Binds the ad into a new NativeAdView2 that replaces the container's views; a network that
     * binds nothing fails the show at once, otherwise the show times out unless the network reports
     * it shown.
     */
    public IRenderView render(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        NativeAdView2 adView = container == null ? null : new NativeAdView2(container.getContext());
        if (NetworkAdEvents.show(this, positionId, listener, () -> adView != null && networkAd != null && networkAd.show(adView))) {
            container.removeAllViews();
            container.addView(adView);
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
