package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/**
 * Native ad placement: the render stack of OptMixBannerNative, rendered in the default style.
 */
public class OptNative extends OptMixBannerNative {

    public OptNative(String placementId) {
        super(placementId);
    }

    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return show(container, positionId, 0, listener);
    }
}
