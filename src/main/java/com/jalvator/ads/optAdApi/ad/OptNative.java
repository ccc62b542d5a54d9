package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import app.ads.manager.AdPlacementController;

/**
 * Native ad placement: loads through the SDK's render stack (AdPlacementController, its loader
 * manager, the strategy loaders and AdObjectCache) and renders the cached ads into a container.
 */
public class OptNative {
    private final AdPlacementController controller;

    public OptNative(String placementId) {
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
    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return controller.renderViewDefault(container, positionId, 0, listener);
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
