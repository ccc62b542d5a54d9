package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/** Rewarded interstitial placement. */
public class OptRewardInterstitial extends OptPlacement {

    public OptRewardInterstitial(String placementId) {
        super(placementId);
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return showAd(activity, null, positionId, listener);
    }
}
