package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/** Interstitial placement. */
public class OptInterstitial extends OptPlacement {

    public OptInterstitial(String placementId) {
        super(placementId);
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return showAd(activity, null, positionId, listener);
    }

    /**
     * cacheFirst picks between the loader's cached ads and a fresh round in the SDK's loaders; the
     * stand-in placement shows its ready ad either way.
     */
    public IRenderView show(Activity activity, String positionId, boolean cacheFirst, OptAdShowListener listener) {
        return showAd(activity, null, positionId, listener);
    }
}
