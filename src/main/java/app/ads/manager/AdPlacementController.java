/*
 * Each controller handles one placement id, passes loading to AdLoaderManager and draws ready ads
 * from AdObjectCache. load may postpone a non-forced background load by two to twenty minutes.
 * renderView takes an available ad, renders it and removes it from the cache. If none is
 * available, it reports a show failure and leaves the listener waiting. destroy releases the
 * loader, the waiting listeners and the ad last taken for rendering.
 */
package app.ads.manager;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.Random;

import instance.AdInstance;
import instance.WrappedInstance;

import app.adloader.AdConfigManager2;

import ads.lifecycle.ForegroundTracker;
import app.ads.factory.HandlerUtils;

import core.RenderConstants;

import stats.AdStatsReporter;

public class AdPlacementController {
    public String placementId;
    /**
     * The instance last taken by renderView, kept so destroy can release the ad being shown.
     */
    public WrappedInstance ad;

    public AdPlacementController(String placementId) {
        this.placementId = placementId;
    }

    public void destroy() {
        //释放Loader
        AdLoaderManager.getInstance().destroyLoader(placementId);

        AdObjectCache.getInstance().removeWaitingListeners(placementId);

        //释放正在show的广告
        if (null != ad && null != ad.getActualAd()) {
            ad.getActualAd().destroy();
        }

        ad = null;
    }


    public String getPlacementId() {
        return placementId;
    }

    public OptAdInfo getAdInfo(String extraJsonStr) {
        // A request event is logged, then a result event that is true only if a cached ad with an
        // actual ad exists.
        AdStatsReporter.reportRequest(placementId, 7, extraJsonStr);

        // Info is read without removing the ad from the cache.
        AdInstance adInstance = AdObjectCache.getInstance().getAvailable(getPlacementId());
        if (adInstance != null && adInstance.getActualAd() != null) {
            AdStatsReporter.reportResult(placementId, 7, extraJsonStr, true);
            return adInstance.getActualAd().getInfo();
        } else {
            AdStatsReporter.reportResult(placementId, 7, extraJsonStr, false);
        }

        return null;
    }

    /**
     * 初始化Loader并开始自动加载
     *
     * @param isForceLoad 是否强制加载
     */
    public void load(boolean isForceLoad, OptAdLoadListener listener) {
        //如果未强制加载，且开启了整点加载控制，且当前在后台，且当前时刻属于整点，则随机延迟2至20分钟后加载
        if (!isForceLoad
                && AdConfigManager2.getInstance().getConfig() != null
                && AdConfigManager2.getInstance().getConfig().isLoadHourlyControl()
                && ForegroundTracker.getTracker().isInBackground()
                && HandlerUtils.isTopOfHour()) {
            // nextInt(19) yields 0 to 18, so the delay is 2 to 20 minutes: 0 gives 120000 ms and
            // 18 gives 1200000 ms.
            long delay = (new Random().nextInt(19) + 2) * 60 * 1000;
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed call goes straight to the manager without checking the
                    // conditions again.
                    AdLoaderManager.getInstance().load(
                            placementId,
                            isForceLoad,
                            listener);
                }
            }, delay);
            return;
        }
        AdLoaderManager.getInstance().load(placementId, isForceLoad, listener);
    }

    public boolean isLoaded() {
        return AdLoaderManager.getInstance().isLoaded(placementId);
    }

    public void reportEvent(String extraInfo) {
        AdStatsReporter.reportTrigger(placementId, extraInfo, 7);
    }

    public IRenderView renderView(ViewGroup viewGroup, String extraJsonStr, int renderType, int styleType, OptAdRenderShowListener listener) {
        // The field is overwritten even with null, so destroy only sees the latest render attempt.
        ad = AdObjectCache.getInstance().getAvailable(getPlacementId());
        IRenderView adView = null;
        if (null != ad) {
            adView = ad.render(viewGroup, renderType, styleType, extraJsonStr, listener);
            // Removed after rendering so the same instance is not handed out again.
            AdObjectCache.getInstance().removeAd(ad);
        } else if (null != listener) {
            listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            // After the immediate failure, the listener is also kept in the cache's waiting list
            // for this placement.
            AdObjectCache.getInstance().addWaitingListener(getPlacementId(), listener);
            return adView;
        }

        return adView;
    }

    public IRenderView renderViewDefault(ViewGroup viewGroup, String extraJsonStr, int styleType, OptAdRenderShowListener listener) {
        // Same as renderView with the default render type.
        return renderView(viewGroup, extraJsonStr, RenderConstants.RENDER_TYPE_DEFAULT, styleType, listener);
    }

    /**
     * 停止自动加载
     */
    public void stopAutoLoad() {
        //停止对应的广告位加载器
        AdLoaderManager.getInstance().stopLoader(placementId);
    }
}
