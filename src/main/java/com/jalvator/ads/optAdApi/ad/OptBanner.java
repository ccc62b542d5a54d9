package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/**
 * Banner placement of one size; its ad is rendered into a container. The size and background
 * colour are the network view's; the stand-in source (AdSource) renders its own view.
 */
public class OptBanner extends OptPlacement {
    private final OptBannerType bannerType;

    public OptBanner(String placementId, OptBannerType bannerType) {
        super(placementId);
        this.bannerType = bannerType;
    }

    public IRenderView show(ViewGroup container, int color, String positionId, OptAdRenderShowListener listener) {
        return showAd(null, container, positionId, listener);
    }

    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return showAd(null, container, positionId, listener);
    }
}
