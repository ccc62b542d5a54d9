/*
 * Gives callers one interstitial placement to load, query and show. Loading goes through
 * AdLoaderManager, and ready ads are read from ActualAdCache. When hourly control is on, the app
 * is in the background and HandlerUtils reports the top of the hour, load defers a manual load by
 * a random 2 to 20 minutes. The show methods take an ad from the cache and refuse to show platform
 * 4 or 6 while the app is not in the foreground; otherwise they show the ad and remove it from the
 * cache. currentAd keeps the last ad taken for showing, so destroy can release it.
 */
package ads.placement;

import android.app.Activity;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Random;

import actualad.ActualAdWrapper;

import app.adloader.AdConfigManager2;
import app.ads.factory.HandlerUtils;
import app.config.FeatureFlags;
import ads.lifecycle.ForegroundTracker;
import util.CommonUtil;
import stats.AdStatsReporter;

public class InterstitialPlacement {
    public String placementId;

    public InterstitialPlacement(String placementId) {
        this.placementId = placementId;
    }


    public void load(boolean isAutoLoad, OptAdLoadListener loadListener) {
        // Only manual loads are subject to the hourly control; auto-loads go straight to the
        // manager.
        if (!isAutoLoad) {
            if (AdConfigManager2.getInstance().getConfig().isLoadHourlyControl()) {
                boolean isBackground = ForegroundTracker.getTracker().isInBackground();
                if (isBackground) {
                    boolean isTopOfHour = HandlerUtils.isTopOfHour();
                    if (isTopOfHour) {
                        int cutTime = 60 * 1000;
                        int minTime = 2 * cutTime;
                        Random random = new Random();
                        //最小2分钟起，2加上0~18分钟内随机数，实现2~20分钟随机时长延迟
                        int randomTime = random.nextInt(19);
                        // Example: nextInt(19) returning 5 gives 120000 + 5 * 60000 = 420000 ms,
                        // which is seven minutes. The largest result, 18, gives twenty minutes.
                        long delayTime = minTime + randomTime * cutTime;
                        if (CommonUtil.isDebug()) {
                            //调试模式下固定20秒
                            delayTime = 20 * 1000;
                        }
                        if (FeatureFlags.debug) {
                            AdLog.d("framework", "后台整点加载控制，开始，delayTime: " + delayTime);
                        }
                        // The delayed task makes the same manager call later with the same
                        // arguments. The return below stops the placement from also loading now.
                        HandlerUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (FeatureFlags.debug) {
                                    AdLog.d("framework", "后台整点加载控制，结束");
                                }
                                AdLoaderManager.getInstance().loadAd(placementId, isAutoLoad, loadListener);
                            }
                        }, delayTime);
                        return;
                    }
                }
            }
        }
        AdLoaderManager.getInstance().loadAd(placementId, isAutoLoad, loadListener);
    }

    /**
     * True only once the placement's loader exists and reports that its load is complete.
     */
    public boolean isLoaded() {
        return AdLoaderManager.getInstance().isLoadComplete(placementId);
    }

    public void stopAutoLoad() {
        AdLoaderManager.getInstance().stopAutoLoad(placementId);
    }

    /**
     * Removes the loader and clears this placement's cached ads. It then destroys the ad last
     * taken for showing and forgets it.
     */
    public void destroy() {
        AdLoaderManager.getInstance().destroyLoader(placementId);
        ActualAdCache.getInstance().clear(placementId);
        if (currentAd != null && currentAd.getActualAd() != null) {
            currentAd.getActualAd().destroy();
        }
        currentAd = null;
    }


    public String getPlacementId() {
        return placementId;
    }

    /**
     * Passes 2 as the third value to the stats reporter, as the query reports below also do.
     */
    public void reportResult(String result) {
        AdStatsReporter.reportResult(placementId, result,
                2);
    }

    /**
     * Reports the query and then whether it found an ad. Returns the info of the available cached
     * ad, or null when the cache has none or the wrapper holds no ad.
     */
    public OptAdInfo getCachedAdInfo(String mediation) {

        AdStatsReporter.reportQuery(placementId,
                2, mediation);

        ActualAdWrapper cachedAd = ActualAdCache.getInstance().getAvailable(placementId);
        if (cachedAd == null || cachedAd.getActualAd() == null) {
            AdStatsReporter.reportQueryResult(placementId, 2,
                    mediation, false);
            return null;
        }

        AdStatsReporter.reportQueryResult(placementId, 2,
                mediation, true);
        return cachedAd.getActualAd().getInfo();
    }

    /**
     * Works like getCachedAdInfo but only considers ads for the given platform priority, and
     * reports "default" as the mediation.
     */
    public OptAdInfo getCachedAdInfoAtPosition(int showPlatformPriority) {

        AdStatsReporter.reportQuery(placementId,
                2, "default");

        ActualAdWrapper cachedAd = ActualAdCache.getInstance().getAvailableForPlatform(placementId, showPlatformPriority);
        if (cachedAd == null || cachedAd.getActualAd() == null) {
            AdStatsReporter.reportQueryResult(placementId, 2,
                    "default", false);
            return null;
        }

        AdStatsReporter.reportQueryResult(placementId, 2,
                "default", true);
        return cachedAd.getActualAd().getInfo();
    }


    //下面是处理展示
    public ActualAdWrapper currentAd;

    /**
     * Fails through the listener with a no-ad error when nothing is cached, or with a background
     * error for platform 4 or 6 while the app is not in the foreground. Otherwise it shows the ad
     * and takes it out of the cache.
     */
    public IRenderView show(Activity activity, String scene, boolean forceRefresh, OptAdShowListener showListener) {
        currentAd = ActualAdCache.getInstance().getAvailable(placementId);
        if (currentAd == null) {
            if (showListener != null) {
                showListener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
            return null;
        } else {
            // The background check needs the wrapper's inner info; without it, the ad is shown
            // regardless of foreground state.
            if (currentAd.getInnerInfo() != null) {
                int platformId = currentAd.getInnerInfo().getPlatformId();
                if (platformId == 4 || platformId == 6) {
                    boolean isInBg = !ForegroundTracker.getTracker().isForeground();
                    if (isInBg) {
                        //全面拦截
                        if (showListener != null) {
                            showListener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                        }
                        return null;
                    }
                }
            }
            IRenderView expressAdView = currentAd.show(activity, scene, forceRefresh, showListener);
            // Removed right after show so the same wrapper is not handed out again; currentAd
            // still holds it for destroy.
            ActualAdCache.getInstance().removeAd(currentAd);
            return expressAdView;
        }
    }

    public IRenderView showAtPosition(Activity activity, String scene, boolean forceRefresh, int showPlatformPriority, OptAdShowListener showListener) {
        currentAd = ActualAdCache.getInstance().getAvailableForPlatform(placementId, showPlatformPriority);
        if (currentAd == null) {
            if (showListener != null) {
                showListener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
            return null;
        } else {
            if (currentAd.getInnerInfo() != null) {
                // Here the requested priority decides the background block rather than the ad's
                // own platform id, although inner info must still be present.
                if (showPlatformPriority == 4 || showPlatformPriority == 6) {
                    boolean isInBg = !ForegroundTracker.getTracker().isForeground();
                    if (isInBg) {
                        //全面拦截
                        if (showListener != null) {
                            showListener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                        }
                        return null;
                    }
                }
            }
            IRenderView expressAdView = currentAd.show(activity, scene, forceRefresh, showListener);
            ActualAdCache.getInstance().removeAd(currentAd);
            return expressAdView;
        }
    }
}
