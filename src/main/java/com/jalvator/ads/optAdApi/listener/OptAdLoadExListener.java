package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;

/**
 * A load listener that also hears how each ad unit of the round ended.
 */
public interface OptAdLoadExListener extends OptAdLoadListener {
    void onInstanceLoadEnd(OptStatus status, OptAdInfo info, OptAdError error);
}
