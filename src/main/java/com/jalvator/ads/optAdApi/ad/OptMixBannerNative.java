package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import app.ads.manager.AdPlacementController;

/**
 * Placement that fills a container with a rendered ad: loads through the SDK's render stack
 * (AdPlacementController, its loader manager, the strategy loaders and AdObjectCache). The colour
 * and layout id are the render and style types the controller hands the ad.
 */
public class OptMixBannerNative {
    private final AdPlacementController controller;

    public OptMixBannerNative(String placementId) {
        controller = new AdPlacementController(placementId);
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        controller.load(autoLoad, listener);
    }

    public boolean isLoadComplete() {
        return controller.isLoaded();
    }

    /** The info of the ad that would render next, or null when none is cached. */
    public OptAdInfo isReady() {
        return controller.getAdInfo("default");
    }

    /** As isReady, with the info marked for the position it would render at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = controller.getAdInfo(positionId);
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    /**
     * Renders the next cached ad into the container; with none cached the listener hears the
     * failure and then onAdDelayReady once an ad arrives.
     */
    public IRenderView show(ViewGroup container, String positionId, int color, int layoutId,
            OptAdRenderShowListener listener) {
        return controller.renderView(container, positionId, color, layoutId, listener);
    }

    public IRenderView show(ViewGroup container, String positionId, int layoutId, OptAdRenderShowListener listener) {
        return controller.renderViewDefault(container, positionId, layoutId, listener);
    }

    public void stopAutoLoad() {
        controller.stopAutoLoad();
    }

    /** A show opportunity at the position, to the placement's event reports. */
    public void shouldShow(String positionId) {
        controller.reportEvent(positionId);
    }

    public void destroy() {
        controller.destroy();
    }
}
