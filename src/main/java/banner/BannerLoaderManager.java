package banner;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.HashMap;
import java.util.Map;

import adloader.AdLoader2;
import ads.lifecycle.ForegroundTracker;
import app.adloader.AdConfigManager;
import app.adloader.AdConfigManager2;
import core.AppContextHolder;
import strategy.banner.MixAdLoader;
import strategy.banner.MixLiteAdLoader;
import strategy.banner.WaterfallAdLoader;

/**
 * Keeps one banner loader per placement id, built on demand from that placement's strategy mode.
 */
public class BannerLoaderManager {

    public static volatile BannerLoaderManager instance;

    public static BannerLoaderManager getInstance() {
        if (null == instance) {
            synchronized (BannerLoaderManager.class) {
                if (null == instance) {
                    instance = new BannerLoaderManager();
                }
            }
        }
        return instance;
    }

    public Map<String, AdLoader2> loaderMap = new HashMap<>();

    public Map<String, AdLoader2> getLoaderMap() {
        return loaderMap;
    }

    /**
     * Returns null when the placement has no rule or the rule has no setting. An unknown strategy
     * mode falls back to MixAdLoader.
     */
    public final AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, placementId);
        if (null == rule || null == rule.getSetting()) {
            return null;
        }
        if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
            return new WaterfallAdLoader(placementId);
        } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            return new MixLiteAdLoader(placementId);
        } else {
            return new MixAdLoader(placementId);
        }
    }

    /**
     * Loads the placement's banners in the size given (1001 for 320x50, 1002 for 300x250); the
     * placement's one loader loads in the size of its latest load.
     */
    public void load(String placementId, int sizeType, boolean isForceLoad, OptAdLoadListener listener) {
        Context context = AppContextHolder.getInstance().getContext();
        AdConfigManager.getInstance().requestConfig(context, placementId, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                AdLoader2 loader = loaderMap.get(placementId);
                if (null == loader) {
                    loader = createLoader(placementId);
                    if (null == loader) {
                        if (null != listener) {
                            listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }
                    loaderMap.put(placementId, loader);
                }
                loader.putExtra(ActualAdBanner.ARG_BANNER_SIZE, sizeType);
                loader.load(isForceLoad, listener);

                // A forced load in the background with background auto load disabled still
                // starts, but the timer is stopped right after.
                if (isForceLoad
                        && AdConfigManager2.getInstance().getConfig() != null
                        && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                        && !ForegroundTracker.getTracker().isForeground()) {
                    loader.pauseLoad();
                }
            }

            @Override
            public void onFailure() {
                if (null != listener) {
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    public boolean isLoaded(String placementId) {
        AdLoader2 loader = loaderMap.get(placementId);
        return null != loader && loader.isLoadComplete();
    }

    /** Removes the loader and stops its auto load without destroying it. */
    public void stopLoader(String placementId) {
        AdLoader2 loader = loaderMap.remove(placementId);
        if (null != loader) {
            loader.stopAutoLoad();
        }
    }

    /** Removes the loader, stops its timer and destroys it. */
    public void destroyLoader(String placementId) {
        AdLoader2 loader = loaderMap.remove(placementId);
        if (null != loader) {
            loader.pauseLoad();
            loader.destroy();
        }
    }
}
