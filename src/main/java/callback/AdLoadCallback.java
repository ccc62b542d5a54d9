package callback;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAd;

import model.AdInfo;

/**
 * What an AdInstance tells the loader that started it (see AdInstance for which ActualAd event
 * each one passes on).
 */
public interface AdLoadCallback {
    void onLoadStart();

    void onLoadStateChanged(int code);

    void onPriceUpdated(double price);

    void onBidPrice(double price, int precision);

    void onAdLoaded(int adType, String adId, OptAdInfoInner adInfo, ActualAd ad);

    void onAdLoadFailed(int adType, int errorCode, int errorSub, String errorText, String adId);

    void onBidResult(int platformId, OptAdInfoInner adInfo, ActualAd ad);

    void onAdShow(int adType, OptAdInfoInner adInfo, ActualAd ad);

    void onAdClicked(int adType, OptAdInfoInner adInfo, ActualAd ad);

    void onAdShowFailed(int adType, OptAdInfoInner adInfo, ActualAd ad, int errorMain, int errorSub, String errorText);

    void onAdRewarded(int adType, OptAdInfoInner adInfo, ActualAd ad, int reason);

    void onAdImpression(OptAdInfoInner adInfo, ActualAd ad);

    void onAdClosed(OptAdInfoInner adInfo, ActualAd ad);

    void onAdRevenue(AdInfo adInfo, OptAdInfoInner optAdInfoInner, ActualAd ad);

    /**
     * The instance's ad was loaded again (a refresh): it goes back into the cache.
     */
    void onAdRestored();
}
