/*
 * Declares what an ActualAd reports to its owner: load, reload, show, close and click outcomes,
 * each keyed by adType, platform id and adId, then bid and ping-back results, and bare price, code
 * and readiness signals.
 */
package callback;

import com.jalvator.ads.optActualAd.ad.ActualAd;

import model.AdInfo;

/**
 * What an ActualAd tells its owner (the AdInstance that holds it) about its load, show and prices.
 */
public interface AdCallback {
    void onLoadSuccess(int adType, int platformId, String adId, ActualAd ad);

    void onReloadSuccess(int adType, int platformId, String adId, ActualAd ad);

    void onLoadFailed(int adType, int platformId, String adId, int code, int codeThirdParty, String msg, ActualAd ad);

    void onShowSuccess(int adType, int platformId, String adId, ActualAd ad);

    void onShowFailed(int adType, int platformId, String adId, int code, int codeThirdParty, String msg, ActualAd ad);

    void onClosed(int adType, int platformId, String adId, ActualAd ad);

    void onClicked(int adType, int platformId, String adId, ActualAd ad);

    void onBidWin(int platformId, String adId, ActualAd ad);

    void onPingBack(AdInfo pingBackData, ActualAd ad);

    /**
     * From here down the methods carry no ActualAd and no ad keys, only a value or nothing.
     */
    void onReady();

    void onEcpm(double ecpm);

    void onCode(int code);

    void onValue(double value, int precision);

    void onAdmobEcpmUpdate(double ecpm);

    void onBidPriceUpdate(double ecpm);
}
