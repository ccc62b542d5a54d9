package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/** Native ad placement; its ad is rendered into a container. */
public class OptNative extends OptPlacement {

    public OptNative(String placementId) {
        super(placementId);
    }

    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return showAd(null, container, positionId, listener);
    }
}
