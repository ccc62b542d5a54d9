package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

/**
 * Stand-in for the loader area (placement managers, strategy loaders, caches, ActualAd and the
 * network adapters), which is not in this build: where the front's placements get their ads.
 * One source is set with OptAdSdk.setAdSource; with none set, a load ends with
 * ERROR_LOAD_NO_CONFIG. Whoever plays the ad network sets one.
 */
public interface AdSource {

    /** Loads one ad for the placement and answers once through the callback. */
    void load(String placementId, LoadCallback callback);

    interface LoadCallback {
        void onLoaded(Ad ad);

        void onFailed(OptAdError error);
    }

    /** A loaded ad. */
    interface Ad extends IRenderView {
        OptAdInfo getInfo();

        /**
         * Shows the ad, full screen from the activity or into the container (one of them is null),
         * and tells the listener what happens.
         */
        void show(Activity activity, ViewGroup container, OptAdShowListener listener);
    }
}
