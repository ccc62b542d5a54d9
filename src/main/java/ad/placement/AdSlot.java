package ad.placement;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Random;

import adinstance.RewardedAdInstance;

import app.adloader.AdConfigManager2;

import stats.AdStatsReporter;

import ads.lifecycle.ForegroundTracker;

import app.ads.factory.HandlerUtils;

/**
 * 广告位封装类
 * <p>
 * 级联调用 AdLoader/RewardedAdPool，提供加载/展示能力。
 */
public class AdSlot {
    public String placementId;
    /**
     * Holds the instance last taken for show; destroy releases its underlying ad.
     */
    public RewardedAdInstance ad;

    public AdSlot(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The loader and the waiting listeners for this id are cleared before the last shown ad is
     * destroyed.
     */
    public void destroy() {
        AdLoaderRegistry.getInstance().destroyLoader(placementId);
        RewardedAdPool.getInstance().removeWaitingListeners(placementId);

        if (ad != null && ad.getActualAd() != null) {
            ad.getActualAd().destroy();
        }

        ad = null;
    }

    /**
     * Reports the query and then its result. The instance is not removed from the pool here,
     * unlike in show.
     */
    public OptAdInfo getAdInfo(String sceneId) {
        AdStatsReporter.reportHasAd(placementId, 4, sceneId);

        RewardedAdInstance adInstance = RewardedAdPool.getInstance().getAvailable(placementId);
        if (adInstance != null && adInstance.getActualAd() != null) {
            AdStatsReporter.reportHasAdResult(placementId, 4, sceneId, true);
            return adInstance.getActualAd().getInfo();
        }

        AdStatsReporter.reportHasAdResult(placementId, 4, sceneId, false);
        return null;
    }

    /**
     * Same as getAdInfo, but restricted to one platform and reported under the "default" scene.
     */
    public OptAdInfo getAdInfoByPlatform(int platformId) {
        AdStatsReporter.reportHasAd(placementId, 4, "default");

        RewardedAdInstance adInstance = RewardedAdPool.getInstance().getAvailableForPlatform(placementId, platformId);
        if (adInstance != null && adInstance.getActualAd() != null) {
            AdStatsReporter.reportHasAdResult(placementId, 4, "default", true);
            return adInstance.getActualAd().getInfo();
        }

        AdStatsReporter.reportHasAdResult(placementId, 4, "default", false);
        return null;
    }

    public void load(boolean autoLoad, OptAdLoadListener optAdLoadListener) {
        // 非自动加载且命中整点加载控制时，随机延迟 2~20 分钟后再加载
        if (!autoLoad
                && AdConfigManager2.getInstance().getConfig().isLoadHourlyControl()
                && ForegroundTracker.getTracker().isInBackground()
                && HandlerUtils.isTopOfHour()) {
            // nextInt(19) gives 0 to 18, so the delay is 2 to 20 minutes. For example, 0 gives
            // 120,000 ms and 18 gives 1,200,000 ms.
            long delay = (new Random().nextInt(19) + 2) * 60 * 1000L;

            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed call keeps the same autoLoad (false) and listener. Nothing
                    // cancels it if the slot is destroyed first.
                    AdLoaderRegistry.getInstance().load(placementId, autoLoad, optAdLoadListener);
                }
            }, delay);
        } else {
            AdLoaderRegistry.getInstance().load(placementId, autoLoad, optAdLoadListener);
        }
    }

    /**
     * Returns null when there is no ad or the show is refused, and the listener gets the reason.
     * An ad refused for background leaves this method before removeAd, so it stays in the pool.
     */
    public IRenderView show(Activity activity, String sceneId, OptAdShowListener listener) {
        IRenderView renderView = null;

        ad = RewardedAdPool.getInstance().getAvailable(placementId);

        if (ad != null) {
            if (ad.getInnerInfo() != null) {
                int targetPlatformId = ad.getInnerInfo().getPlatformId();

                // Platform ids 4 and 6 may not show unless the app is in the foreground. An ad
                // with a null platform skips this check.
                if (targetPlatformId == 4 || targetPlatformId == 6) {
                    if (!ForegroundTracker.getTracker().isForeground()) {
                        // 后台出激励/插屏前台展示，显示失败回调
                        if (listener != null) {
                            listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                        }
                        return null;
                    }
                }
            }

            // removeAd runs right after show, whatever show returns, so a shown instance is never
            // offered again.
            renderView = ad.show(activity, sceneId, listener);
            // 展示后移除
            RewardedAdPool.getInstance().removeAd(ad);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }

        return renderView;
    }

    public IRenderView showWithPlatform(Activity activity, String sceneId, int platformId, OptAdShowListener listener) {
        IRenderView renderView = null;

        ad = RewardedAdPool.getInstance().getAvailableForPlatform(placementId, platformId);

        if (ad != null) {
            if (ad.getInnerInfo() != null) {
                // This checks the requested platformId rather than reading the ad's own platform
                // id.
                if (platformId == 4 || platformId == 6) {
                    if (!ForegroundTracker.getTracker().isForeground()) {
                        // 后台出激励/插屏前台展示，显示失败回调
                        if (listener != null) {
                            listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                        }
                        return null;
                    }
                }
            }

            renderView = ad.show(activity, sceneId, listener);
            // 展示后移除
            RewardedAdPool.getInstance().removeAd(ad);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }

        return renderView;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Answers from the loader registry, not from the pool of ready instances.
     */
    public boolean isLoaded() {
        return AdLoaderRegistry.getInstance().isLoaded(placementId);
    }

    /**
     * 上报广告事件
     */
    public void reportAdEvent(String adEventCode) {
        AdStatsReporter.reportEvent(placementId, adEventCode, 4);
    }

    /**
     * 关闭自动加载
     */
    public void stopAutoLoad() {
        // Also removes the loader from the registry, so isLoaded then returns false.
        AdLoaderRegistry.getInstance().stopAutoLoad(placementId);
    }
}
