package com.jalvator.ads.optActualAd.ad;

import adapter.AdEventListener;
import model.AdInfo;

/**
 * What a network's full-screen ad reports, fed into its ActualAd's dispatch methods.
 */
class ActualAdEvents {

    static AdEventListener of(ActualAd ad) {
        return new AdEventListener() {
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
            public void onPaid(AdInfo info) {
                ad.handlePingBack(info);
            }

            @Override
            public void onRevenue(AdInfo info) {
                ad.reportRevenue(info);
            }
        };
    }
}
