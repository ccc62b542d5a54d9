package com.jalvator.ads.optActualAd.ad;

import adapter.AdEventListener;
import model.AdInfo;

/**
 * Feeds what a network's ad object reports into its ActualAd's dispatch methods. A platform id of
 * 0 or more is the network that filled the ad inside a mediated load (TopOn).
 */
class NetworkAdEvents implements AdEventListener {
    private final ActualAd ad;

    NetworkAdEvents(ActualAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoaded(int subPlatform) {
        if (subPlatform >= 0) {
            ad.dispatchLoadSuccessWithSubPlatform(subPlatform);
        } else {
            ad.dispatchLoadSuccess();
        }
    }

    @Override
    public void onLoadFailed(int code, int sdkCode, String message) {
        ad.onLoadFail(code, sdkCode, message);
    }

    @Override
    public void onShown(int subPlatform) {
        if (subPlatform >= 0) {
            ad.onShowSuccessWithInstance(subPlatform);
        } else {
            ad.onShowSuccess();
        }
    }

    @Override
    public void onShowFailed(int code, int sdkCode, String message) {
        ad.dispatchShowFailed(code, sdkCode, message);
    }

    @Override
    public void onClicked(int subPlatform) {
        if (subPlatform >= 0) {
            ad.dispatchAdClickWithInstance(subPlatform);
        } else {
            ad.dispatchAdClick();
        }
    }

    @Override
    public void onClosed() {
        ad.dispatchAdClose();
    }

    @Override
    public void onRewarded(int amount, int subPlatform) {
        if (subPlatform >= 0) {
            ad.dispatchAdRewardWithInstance(amount, subPlatform);
        } else {
            ad.dispatchAdReward(amount);
        }
    }

    @Override
    public void onPaid(AdInfo info) {
        ad.handlePingBack(info);
    }

    @Override
    public void onRevenue(AdInfo info) {
        ad.reportRevenue(info);
    }
}
