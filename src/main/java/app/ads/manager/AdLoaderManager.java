/*
 * Keeps one loader per placement id and picks its kind from the placement's strategy mode. load
 * first requests the placement config, then reuses the cached loader or creates one, starts it,
 * and may pause it at once in the background. refreshStrategies swaps out loaders whose configured
 * mode no longer matches, carrying over the listener and restarting only those that were
 * auto-loading. destroyLoader and stopLoader both drop the map entry, but only destroyLoader also
 * pauses and destroys the loader.
 */
package app.ads.manager;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.HashMap;
import java.util.Map;

import adloader.AdLoader2;

import app.adloader.AdConfigManager;
import app.adloader.AdConfigManager2;

import ads.lifecycle.ForegroundTracker;

import core.AppContextHolder;

import strategy.render.MixAdLoader;
import strategy.render.MixLiteAdLoader;
import strategy.render.WaterfallAdLoader;

public class AdLoaderManager {

    public static volatile AdLoaderManager instance;

    /**
     * Double-checked locking on a volatile field creates the manager once, even when several
     * threads call this at the same time.
     */
    public static AdLoaderManager getInstance() {
        if (null == instance) {
            synchronized (AdLoaderManager.class) {
                if (null == instance) {
                    instance = new AdLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by placement id; entries are added on the first successful load, replaced by
     * refreshStrategies and removed by destroyLoader or stopLoader.
     */
    public Map<String, AdLoader2> loaders = new HashMap<>();

    /**
     * Returns null when the placement has no rule or setting; an unknown strategy mode falls back
     * to MixAdLoader, the same as the mix mode.
     */
    public AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule adPlacementRule = AdConfigManager.getInstance().getPlacementRule(context, placementId);
        if (null == adPlacementRule
                || null == adPlacementRule.getSetting()) {
            return null;
        }

        if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            return new MixAdLoader(placementId);
        } else if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
            return new WaterfallAdLoader(placementId);
        } else if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            return new MixLiteAdLoader(placementId);
        } else {
            return new MixAdLoader(placementId);
        }
    }

    public void load(String placementId, boolean isForceLoad, OptAdLoadListener listener) {
        Context context = AppContextHolder.getInstance().getContext();
        // Loaders are looked up only after the config request succeeds, so createLoader can read
        // the placement rule.
        AdConfigManager.getInstance().requestConfig(context, placementId, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                AdLoader2 loader = loaders.get(placementId);
                if (null == loader) {
                    // Only the first load creates a loader; later loads reuse it even if the mode
                    // has changed, until refreshStrategies replaces it.
                    loader = createLoader(placementId);
                    if (null == loader) {
                        if (null != listener) {
                            listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }
                    loaders.put(placementId, loader);
                }

                loader.load(isForceLoad, listener);

                //如果后台不加载，加载完停止定时
                if (isForceLoad
                        && AdConfigManager2.getInstance().getConfig() != null
                        && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                        && !ForegroundTracker.getTracker().isForeground()) {
                    // Only when a force load starts in the background with background auto-load
                    // disabled is the loader paused right after starting, so the request goes out
                    // but the timer stops.
                    loader.pauseLoad();
                }

            }

            @Override
            public void onFailure() {
                if (null != listener) {
                    // A failed config request is reported with the same no-config error as a
                    // missing rule.
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    public void destroyLoader(String placementId) {
        AdLoader2 loader = loaders.remove(placementId);
        if (null != loader) {
            // Pausing comes before destroy, and the entry is already gone, so a later load builds
            // a new loader.
            loader.pauseLoad();
            loader.destroy();
        }
    }


    //停止自动加载并移除加载器
    public void stopLoader(String placementId) {
        AdLoader2 loader = loaders.remove(placementId);
        if (null != loader) {
            // The removed loader is stopped but not destroyed.
            loader.stopAutoLoad();
        }
    }

    //刷新所有加载器的策略
    public void refreshStrategies() {
        Context context = AppContextHolder.getInstance().getContext();

        // Placing a new value under a key that already exists does not add an entry, so the map
        // can be updated while this loop runs.
        for (Map.Entry<String, AdLoader2> entry : loaders.entrySet()) {
            AdLoader2 loader = entry.getValue();

            if (null == loader) {
                continue;
            }

            // Captured before the old loader is stopped, so the new loader starts only if the old
            // one was auto-loading.
            boolean isLoading = loader.isAutoLoad();
            String placementId = entry.getKey();
            // The old loader's listener is reused, so callers keep getting results after the swap.
            OptAdLoadListener listener = loader.getLoadListener();


            AdPlacementData.AdPlacementRule adPlacementRule = AdConfigManager.getInstance().getPlacementRule(context, placementId);
            if (null == adPlacementRule
                    || null == adPlacementRule.getSetting()) {
                // Placements with no rule keep their current loader untouched.
                continue;
            }

            //策略不一致才进行重新创建
            if (adPlacementRule.getSetting().getStrategyMode() != loader.getStrategyMode()) {
                loader.stopAutoLoad();
                AdLoader2 adLoader = createLoader(placementId);
                if (null == adLoader) {
                    if (null != listener) {
                        listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                    }
                    // If no new loader can be built, the stopped old loader stays in the map.
                    continue;
                }
                loaders.put(placementId, adLoader);

                if (isLoading) {
                    // The restart is a forced load, so the hourly delay in AdPlacementController
                    // does not apply here.
                    adLoader.load(true, listener);

                    //如果后台不加载，加载完停止定时
                    if (AdConfigManager2.getInstance().getConfig() != null
                            && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                            && !ForegroundTracker.getTracker().isForeground()) {
                        adLoader.pauseLoad();
                    }
                }
            }
        }
    }


    public boolean isLoaded(String placementId) {
        AdLoader2 loader = loaders.get(placementId);
        if (null == loader) {
            return false;
        }
        // A placement with no loader counts as not loaded.
        return loader.isLoadComplete();
    }

    /**
     * just a getter
     *
     * @return Map of AdLoader
     */
    public Map<String, AdLoader2> getLoaders() {
        return loaders;
    }
}
