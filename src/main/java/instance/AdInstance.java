/*
 * Wraps one configured ad unit for a load round. load() asks the subclass for the format's
 * ActualAd, stamps it with the round's placement data and starts its load, and the inner
 * adCallback turns each ad event into the matching AdLoadCallback call. The callback can be
 * swapped at any time with setLoadCallback, and every forward is skipped while it is null. The
 * eCPM starts at the unit's weight eCPM and some ad callbacks change it later, which moves the
 * instance within the caches' order.
 */
package instance;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import model.AdInfo;

/**
 * One ad unit of a load round as the loaders and caches hold it: it makes the format's ActualAd for
 * the unit, loads it, and passes what the ad reports on to the loader's AdLoadCallback. The caches
 * sort instances by getEcpm().
 */
public abstract class AdInstance<A extends ActualAd> {
    private final Context context;
    private final long requestTime;
    private final String extraKey;
    private final String placementId;
    private final OptAdInfoInner innerInfo;
    /**
     * Not final: setLoadCallback can replace or clear it, and each forward reads it at the moment
     * of the event.
     */
    private AdLoadCallback loadCallback;
    private A actualAd;
    /**
     * Seeded from the config's weight eCPM; onAdmobEcpmUpdate overwrites it and onBidPriceUpdate
     * resets it.
     */
    private double ecpm;
    private boolean allowRetry;
    /**
     * Kept from the last load() so a retry can rebuild the same request params.
     */
    private Map<String, Object> extras;

    public AdInstance(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        this.context = context;
        this.requestTime = requestTime;
        this.extraKey = extraKey;
        this.placementId = placementId;
        this.innerInfo = innerInfo;
        this.loadCallback = loadCallback;
        this.ecpm = innerInfo.getWeightEcpm();
    }

    /**
     * The format's ActualAd for the unit's network, or null when the network cannot make one.
     */
    protected abstract A createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback);

    public void setLoadCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * With retry allowed, a failed load is tried once more before the loader hears of it.
     */
    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    /**
     * Each call makes a new ActualAd and overwrites the reference to any earlier one. If
     * createActualAd gives null, the loader hears a no-config failure with third-party code 0 and
     * nothing is loaded.
     */
    public void load(Map<String, Object> extras) {
        this.extras = extras;
        actualAd = createActualAd(context, innerInfo, adCallback);
        if (actualAd == null) {
            if (loadCallback != null) {
                loadCallback.onAdLoadFailed(innerInfo.getAdType(), OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                        OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg(), innerInfo.getAdId());
            }
            return;
        }
        // Placement info is set before loading so the ad already carries the round's request time
        // and keys when it starts reporting.
        actualAd.setPlacementInfo(requestTime, extraKey, placementId, innerInfo);
        // fillCpmParams works on a copy, so the saved extras stay as the caller gave them for a
        // later retry.
        actualAd.load(actualAd.fillCpmParams(new HashMap<>(extras)));
    }

    public A getActualAd() {
        return actualAd;
    }

    public OptAdInfoInner getInnerInfo() {
        return innerInfo;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * For example platform id 3 and instance id 12 give "3_12".
     */
    public String getInstanceName() {
        return innerInfo.getPlatformId() + "_" + innerInfo.getInstanceId();
    }

    /**
     * False before load(), when no ad could be made, and until the ad reports a successful load.
     */
    public boolean isReady() {
        return actualAd != null && actualAd.isLoadSuccess();
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setWeightEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    /**
     * Field initialisers run before the constructor body, so this exists when load() hands it to
     * every ActualAd it creates; each method relays the ad's event to whichever loadCallback is
     * set at that moment, adding the unit's innerInfo where the loader takes it.
     */
    private final AdCallback adCallback = new AdCallback() {
        @Override
        public void onLoadSuccess(int adType, int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdLoaded(adType, adId, innerInfo, ad);
        }

        @Override
        public void onReloadSuccess(int adType, int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdRestored();
        }

        @Override
        public void onLoadFailed(int adType, int platformId, String adId, int code, int codeThirdParty, String msg, ActualAd ad) {
            // The flag is cleared before reloading so only one retry happens: a second failure
            // falls through to the loader, and the loader never hears of the first.
            if (allowRetry) {
                allowRetry = false;
                // Retries on the ad that reported the failure, with a fresh copy of the extras
                // saved by load().
                ad.load(ad.fillCpmParams(new HashMap<>(extras)));
                return;
            }
            if (loadCallback != null) loadCallback.onAdLoadFailed(adType, code, codeThirdParty, msg, adId);
        }

        @Override
        public void onShowSuccess(int adType, int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdShow(adType, innerInfo, ad);
        }

        @Override
        public void onShowFailed(int adType, int platformId, String adId, int code, int codeThirdParty, String msg, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdShowFailed(adType, innerInfo, ad, code, codeThirdParty, msg);
        }

        @Override
        public void onClosed(int adType, int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdClosed(innerInfo, ad);
        }

        @Override
        public void onClicked(int adType, int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdClicked(adType, innerInfo, ad);
        }

        @Override
        public void onBidWin(int platformId, String adId, ActualAd ad) {
            if (loadCallback != null) loadCallback.onBidResult(platformId, innerInfo, ad);
        }

        @Override
        public void onPingBack(AdInfo pingBackData, ActualAd ad) {
            if (loadCallback != null) loadCallback.onAdRevenue(pingBackData, innerInfo, ad);
        }

        @Override
        public void onReady() {
            if (loadCallback != null) loadCallback.onLoadStart();
        }

        @Override
        public void onEcpm(double ecpm) {
            if (loadCallback != null) loadCallback.onPriceUpdated(ecpm);
        }

        @Override
        public void onCode(int code) {
            if (loadCallback != null) loadCallback.onLoadStateChanged(code);
        }

        @Override
        public void onValue(double value, int precision) {
            if (loadCallback != null) loadCallback.onBidPrice(value, precision);
        }

        @Override
        public void onAdmobEcpmUpdate(double ecpm) {
            // Changes the value getEcpm returns, and so where the caches rank this instance.
            AdInstance.this.ecpm = ecpm;
        }

        @Override
        public void onBidPriceUpdate(double ecpm) {
            // Puts the value back to the configured weight eCPM rather than taking the reported
            // one.
            AdInstance.this.ecpm = innerInfo.getWeightEcpm();
        }
    };
}
