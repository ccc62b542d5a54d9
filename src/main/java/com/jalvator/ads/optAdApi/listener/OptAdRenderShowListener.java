package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * Show listener of an ad rendered into a container (banner, native, mix), which can be filled
 * late and refresh in place.
 */
public interface OptAdRenderShowListener extends OptAdShowListener {
    /** The container's ad became ready after the show was asked for. */
    void onAdDelayReady();

    void onAdRefresh(OptAdInfo info);
}
