package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/** Rewarded ad placement. */
public class OptReward extends OptPlacement {

    public OptReward(String placementId) {
        super(placementId);
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return showAd(activity, null, positionId, listener);
    }
}
