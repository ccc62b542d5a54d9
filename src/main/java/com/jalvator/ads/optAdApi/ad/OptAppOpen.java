package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/** App-open ad placement. */
public class OptAppOpen extends OptPlacement {

    public OptAppOpen(String placementId) {
        super(placementId);
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return showAd(activity, null, positionId, listener);
    }
}
