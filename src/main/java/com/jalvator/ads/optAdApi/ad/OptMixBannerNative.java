package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/**
 * Placement that fills a container with a banner or a native ad. The colour and the native
 * layout id style the network's view; the stand-in source (AdSource) renders its own view.
 */
public class OptMixBannerNative extends OptPlacement {

    public OptMixBannerNative(String placementId) {
        super(placementId);
    }

    public IRenderView show(ViewGroup container, String positionId, int color, int layoutId,
            OptAdRenderShowListener listener) {
        return showAd(null, container, positionId, listener);
    }

    public IRenderView show(ViewGroup container, String positionId, int layoutId, OptAdRenderShowListener listener) {
        return showAd(null, container, positionId, listener);
    }
}
