/*
 * Handles one app-open ad placement by id. Loading is handed to the shared loader manager, while
 * ready ads are read from, and removed from, the shared app-open cache. Showing takes an available
 * entry, refuses entries from certain platforms while the app is not in the foreground, and
 * removes a shown entry from the cache. The fetch methods report an attempt and its outcome to
 * stats before returning the ad's info or null. The last looked-up entry is kept so that destroy
 * can release it.
 */
package ads.config;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Random;

import ads.lifecycle.ForegroundTracker;
import entry.AdEntry;
import app.adloader.AdConfigManager2;
import app.ads.factory.HandlerUtils;
import stats.AdStatsReporter;

/**
 * 开屏广告位操作对象
 */
public class AppOpenAdPlacement {
    public String placementId;

    public AppOpenAdPlacement(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return  this.placementId;
    }

    /**
     * Tears down both sides of the placement. The manager's loader is removed and destroyed, the
     * cache drops listeners still waiting on this id, and the entry last taken by a show call has
     * its underlying ad destroyed.
     */
    public void destroy() {
        AdLoaderManager.getInstance().destroyLoader(getPlacementId());
        AppOpenAdCache.getInstance().removeWaitingListeners(getPlacementId());

        if (loadedAd != null) {
            if (loadedAd.getActualAd() != null) {
                loadedAd.getActualAd().destroy();
            }
        }
        loadedAd = null;
    }

    public boolean isAdLoaded() {
        return AdLoaderManager.getInstance().isAdLoaded(getPlacementId());
    }

    /**
     * Only reads the cache; unlike the show methods it never calls removeAd, so the entry stays
     * available. A success event is reported only when both the entry and its underlying ad exist.
     */
    public OptAdInfo fetchAdInfo(String scene) {
        // 上报获取广告数据准换漏斗
        AdStatsReporter.trackFetch(getPlacementId(), 5, scene);

        AdEntry adInstance = AppOpenAdCache.getInstance().getAvailable(getPlacementId());
        if (adInstance != null && adInstance.getActualAd() != null) {

            // 上报成功获取广告漏斗
            AdStatsReporter.trackFetchResult(getPlacementId(),
                    5, scene, true);

            return adInstance.getActualAd().getInfo();
        }

        // 上报失败获取广告漏斗
        AdStatsReporter.trackFetchResult(getPlacementId(),
                5, scene, false);

        return null;
    }

    /**
     * Same flow as fetchAdInfo, but it looks up an entry for the given platform id and reports
     * under the scene name default.
     */
    public OptAdInfo fetchAdInfoAt(int platformPid) {
        // 上报获取广告数据准换漏斗
        AdStatsReporter.trackFetch(getPlacementId(),
                5,
                "default");

        AdEntry adInstance = AppOpenAdCache.getInstance().getAvailableForPlatform(getPlacementId(), platformPid);
        if (adInstance != null && adInstance.getActualAd() != null) {

            // 上报成功获取广告漏斗
            AdStatsReporter.trackFetchResult(getPlacementId(),
                    5,
                    "default", true);

            return adInstance.getActualAd().getInfo();
        }

        // 上报失败获取广告漏斗
        AdStatsReporter.trackFetchResult(getPlacementId(),
                5,
                "default", false);

        return null;
    }

    // 加载广告
    public void loadAd(final boolean autoRefresh, final OptAdLoadListener listener) {

        // 开屏广告内部频控: 满足条件时随机延迟后再加载
        if(!autoRefresh && AdConfigManager2.getInstance().getConfig() != null
                && AdConfigManager2.getInstance().getConfig().isLoadHourlyControl()
                && ForegroundTracker.getTracker().isInBackground() && HandlerUtils.isTopOfHour()) {

            // 随机延迟 2 到 20 分钟
            long delayDate = (new Random().nextInt(19) + 2) * 60 * 1000 ;

            // nextInt(19) gives 0 to 18, so the delay is 2 to 20 whole minutes. A draw of 0 gives
            // 2 * 60 * 1000 = 120000 ms, and a draw of 18 gives 1200000 ms. The delayed path
            // applies only to non-auto-refresh loads made in the background at the top of the hour
            // with hourly control on. The return below keeps it from also loading at once.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AdLoaderManager.getInstance().loadAd(getPlacementId(), autoRefresh, listener);

                }
            }, delayDate);
            return;
        }

        // 直接加载
        AdLoaderManager.getInstance().loadAd(getPlacementId(), autoRefresh, listener);
    }

    /**
     * Returns the render view from a successful show, or null when no entry is available or the
     * show is refused. In both failure cases the listener, if present, gets onAdShowFailed.
     */
    public IRenderView showAd(final Activity activity, final String scene,
            final OptAdShowListener listener) {
        IRenderView renderView = null;
        // The ad is kept in a field so destroy can release the last shown ad. A failed lookup
        // sets it to null.
        loadedAd = AppOpenAdCache.getInstance().getAvailable(getPlacementId());
        if (loadedAd != null) {

            if (loadedAd.getInnerInfo() != null) {

                int platformId = loadedAd.getInnerInfo().getPlatformId();
                // For these two platform ids the show is refused unless the app is in the
                // foreground; entries without inner info skip this check.
                if(platformId == 4
                        || platformId == 6) {

                    // 需要检查当前广告Show时刻是否在前台
                    if(!ForegroundTracker.getTracker().isForeground()) {
                        // 返回show 失败回调
                        if (listener != null) {
                            listener.onAdShowFailed(null,
                                    new OptAdError(
                                            OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(),
                                            0,
                                            OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg())
                            );
                        }
                        return null;
                    }

                }
            }

            renderView = loadedAd.show(activity, scene, listener);
            // Removing the entry after showing keeps the same ad from being handed out by a later
            // lookup.
            AppOpenAdCache.getInstance().removeAd(loadedAd);

        } else {
            if (listener != null) {
                listener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(),
                                0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }
        return renderView;
    }

    /**
     * Unlike showAd, the foreground check uses the platformPid argument rather than the entry's
     * own platform id, and no render view is returned.
     */
    public void showAdAt(final Activity activity, final String scene, int platformPid,
            final OptAdShowListener listener) {
        loadedAd = AppOpenAdCache.getInstance().getAvailableForPlatform(getPlacementId(), platformPid);
        if (loadedAd != null) {

            if (loadedAd.getInnerInfo() != null) {

                if (platformPid == 4
                        || platformPid == 6) {

                    // 需要检查当前广告Show时刻是否在前台
                    if(!ForegroundTracker.getTracker().isForeground()) {
                        // 返回show 失败回调
                        if (listener != null) {
                            listener.onAdShowFailed(null,
                                    new OptAdError(
                                            OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(),
                                            0,
                                            OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg())
                            );
                        }
                        return;
                    }

                }
            }

            loadedAd.show(activity, scene, listener);
            AppOpenAdCache.getInstance().removeAd(loadedAd);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(),
                                0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }
    }

    public AdEntry loadedAd;

    public void reportEvent(String behavior) {
        AdStatsReporter.trackBehavior(
                getPlacementId(),
                behavior,
                5);
    }

    public void stopAutoLoad() {
        AdLoaderManager.getInstance().stopAutoLoad(getPlacementId());
    }
}
