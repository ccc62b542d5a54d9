package com.jalvator.ads.optActualAd.ad;

import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import adapter.AdEventListener;
import adapter.NetworkAd;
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

    /**
     * Hands the network's ad (null when its adapter makes none) the ActualAd's events; without one
     * the load fails at once and false is returned.
     */
    static boolean attach(ActualAd ad, NetworkAd<?> networkAd) {
        if (networkAd == null) {
            ad.onLoadFail(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg());
            return false;
        }
        networkAd.setListener(new NetworkAdEvents(ad));
        return true;
    }

    /**
     * Starts a show: the listener and position are set and the show times out unless the network
     * reports it shown; a network that could not show it (the call answers false) fails the show
     * at once. Returns what the call answered.
     */
    static boolean show(ActualAd ad, String positionId, OptAdShowListener listener, ShowCall call) {
        ad.showListener = listener;
        ad.setPositionId(positionId);
        ad.scheduleShowTimeout();
        if (!call.show()) {
            ad.dispatchShowFailed(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg());
            return false;
        }
        return true;
    }

    /** The network's show, true when it could show the ad. */
    interface ShowCall {
        boolean show();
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
