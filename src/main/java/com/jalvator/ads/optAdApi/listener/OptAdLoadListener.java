package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;

/**
 * Hears how a placement's load goes: the first ad filled, then the end of the load round.
 */
public interface OptAdLoadListener {
    /** A load was asked for while the placement's previous load was still running. */
    void cannotConcurrencyLoadByPlacementIsLoading();

    void onAdLoadEnd(OptStatus status, OptAdInfo info, OptAdError error);

    void onAdLoadFirst(OptAdInfo info);
}
