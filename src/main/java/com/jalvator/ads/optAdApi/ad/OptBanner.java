package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import banner.BannerPlacement;

/**
 * Banner placement of one size; its ad is shown into a container. Loads through the SDK's banner
 * stack (BannerPlacement, BannerLoaderManager, the strategy loaders and BannerCache). No network
 * banner takes a background colour, so the colour is unused.
 */
public class OptBanner {
    private final BannerPlacement placement;

    public OptBanner(String placementId, OptBannerType bannerType) {
        placement = new BannerPlacement(placementId, bannerType);
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        placement.load(autoLoad, listener);
    }

    /** Whether the last load round has ended (filled or not). */
    public boolean isLoadComplete() {
        return placement.isLoaded();
    }

    /** The info of the ad that would show next, or null when none is cached. */
    public OptAdInfo isReady() {
        return placement.getAdInfo("default");
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = placement.getAdInfo(positionId);
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    public IRenderView show(ViewGroup container, int color, String positionId, OptAdRenderShowListener listener) {
        return placement.show(container, positionId, listener);
    }

    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return placement.show(container, positionId, listener);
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
