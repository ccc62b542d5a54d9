package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.config.AppOpenAdPlacement;

/**
 * App-open ad placement: loads through the SDK's app-open stack (AppOpenAdPlacement, its loader
 * manager, the strategy loaders and AppOpenAdCache) and shows the cached ads.
 */
public class OptAppOpen {
    private final AppOpenAdPlacement placement;

    public OptAppOpen(String placementId) {
        placement = new AppOpenAdPlacement(placementId);
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        placement.loadAd(autoLoad, listener);
    }

    public boolean isLoadComplete() {
        return placement.isAdLoaded();
    }

    /** The info of the ad that would show next, or null when none is cached. */
    public OptAdInfo isReady() {
        return placement.fetchAdInfo("default");
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = placement.fetchAdInfo(positionId);
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return placement.showAd(activity, positionId, listener);
    }

    public void stopAutoLoad() {
        placement.stopAutoLoad();
    }

    /** A show opportunity at the position, to the placement's event reports. */
    public void shouldShow(String positionId) {
        placement.reportEvent(positionId);
    }

    public void destroy() {
        placement.destroy();
    }
}
