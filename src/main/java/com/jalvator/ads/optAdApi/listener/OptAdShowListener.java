package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * Hears what happens to a shown ad.
 */
public interface OptAdShowListener {
    void onAdClicked(OptAdInfo info);

    void onAdClose(OptAdInfo info);

    void onAdReward(OptAdInfo info, int reward);

    void onAdShowFailed(OptAdInfo info, OptAdError error);

    void onAdShowSuccess(OptAdInfo info);

    /** AdMob reported the ad's paid value. */
    void onAdmobPingBack(OptAdInfo info);
}
