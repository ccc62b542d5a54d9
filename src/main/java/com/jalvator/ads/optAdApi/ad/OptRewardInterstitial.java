package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import app.ads.loader.RewardInterstitialLoaders;
import app.volume.LoadableAd;
import cache.AppOpenCache;
import stats.AdStatsReporter;

/**
 * Rewarded interstitial placement (adType 6): loads through RewardInterstitialLoaders and the
 * app/ads/loader loaders into AppOpenCache, and shows the cached ads.
 */
public class OptRewardInterstitial {
    private final String placementId;
    /** The ad last taken for show; destroy releases it. */
    private LoadableAd shownAd;

    public OptRewardInterstitial(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        RewardInterstitialLoaders.getInstance().load(placementId, autoLoad, listener);
    }

    public boolean isLoadComplete() {
        return RewardInterstitialLoaders.getInstance().isLoaded(placementId);
    }

    /** The info of the ad that would show next, or null when none is cached. */
    public OptAdInfo isReady() {
        LoadableAd ad = AppOpenCache.getInstance().getAvailable(placementId);
        return ad == null || ad.getActualAd() == null ? null : ad.getActualAd().getInfo();
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = isReady();
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    /**
     * Shows the next cached ad over the activity and takes it out of the cache; with none the
     * listener hears ERROR_SHOW_ERROR_NO_AD and null is returned.
     */
    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        shownAd = AppOpenCache.getInstance().getAvailable(placementId);
        if (shownAd == null) {
            if (listener != null) {
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0,
                        OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
            return null;
        }
        IRenderView view = shownAd.show(activity, positionId, listener);
        AppOpenCache.getInstance().removeAd(shownAd);
        return view;
    }

    public void stopAutoLoad() {
        RewardInterstitialLoaders.getInstance().stopAutoLoad(placementId);
    }

    /** A show opportunity at the position, to the placement's event reports. */
    public void shouldShow(String positionId) {
        AdStatsReporter.reportEvent(placementId, positionId, 6);
    }

    public void destroy() {
        RewardInterstitialLoaders.getInstance().destroyLoader(placementId);
        AppOpenCache.getInstance().removeWaitingListeners(placementId);
        if (shownAd != null && shownAd.getActualAd() != null) {
            shownAd.getActualAd().destroy();
        }
        shownAd = null;
    }
}
