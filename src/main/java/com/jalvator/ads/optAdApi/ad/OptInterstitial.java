package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.placement.InterstitialPlacement;

/**
 * Interstitial placement: loads through the SDK's interstitial stack (InterstitialPlacement, its
 * loader manager, the strategy loaders and ActualAdCache) and shows the cached ads.
 */
public class OptInterstitial {
    private final InterstitialPlacement placement;

    public OptInterstitial(String placementId) {
        placement = new InterstitialPlacement(placementId);
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        placement.load(autoLoad, listener);
    }

    public boolean isLoadComplete() {
        return placement.isLoaded();
    }

    /** The info of the ad that would show next, or null when none is cached. */
    public OptAdInfo isReady() {
        return placement.getCachedAdInfo("default");
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = placement.getCachedAdInfo(positionId);
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return placement.show(activity, positionId, false, listener);
    }

    public IRenderView show(Activity activity, String positionId, boolean cacheFirst, OptAdShowListener listener) {
        return placement.show(activity, positionId, cacheFirst, listener);
    }

    public void stopAutoLoad() {
        placement.stopAutoLoad();
    }

    /** A show opportunity at the position, to the placement's event reports. */
    public void shouldShow(String positionId) {
        placement.reportResult(positionId);
    }

    public void destroy() {
        placement.destroy();
    }
}
