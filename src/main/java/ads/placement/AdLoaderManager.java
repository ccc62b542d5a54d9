/*
 * Keeps one process-wide map from placement id to the loader serving that placement, and creates
 * loaders on demand once placement config is fetched. loadAd asks AdConfigManager for config, then
 * reuses or builds a loader whose type follows the placement's strategy mode, and starts it. If
 * auto-loading in the background is disabled, an auto-load started while the app is in the
 * background is paused at once. stopAutoLoad and destroyLoader take the loader out of the map, so
 * the next loadAd builds a fresh one. refreshStrategy swaps in new loaders for placements whose
 * strategy mode changed, carrying over the old listener and auto-load flag.
 */
package ads.placement;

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
import strategy.WaterfallLoader;
import strategy.MixLiteLoader;
import strategy.MixLoader;

public class AdLoaderManager {

    public volatile static AdLoaderManager instance;

    public static AdLoaderManager getInstance() {
        if (instance == null) {
            synchronized (AdLoaderManager.class) {
                if (instance == null) {
                    instance = new AdLoaderManager();
                }
            }
        }
        return instance;
    }

    //维护一个 placementid --》 AdLoader的键值对
    public Map<String, AdLoader2> loaderMap = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so changes made by callers affect the manager.
     */
    public Map<String, AdLoader2> getLoaderMap() {
        return loaderMap;
    }

    /**
     * Returns false for an unknown placement as well as for one still loading.
     */
    public boolean isLoadComplete(String pid) {
        AdLoader2 adLoader = loaderMap.get(pid);
        if (adLoader == null) {
            return false;
        }
        return adLoader.isLoadComplete();
    }

    public void loadAd(String pid, boolean isAutoLoad, OptAdLoadListener loadListener) {
        Context context = AppContextHolder.getInstance().getContext();
        AdConfigManager.getInstance().requestConfig(context, pid, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                // An existing loader for the pid is reused, so repeated loadAd calls share it. A
                // new one is created and stored only if none exists.
                AdLoader2 adLoader = loaderMap.get(pid);
                if (adLoader == null) {
                    adLoader = createLoader(pid);
                    // A null loader means the placement has no usable rule. The caller gets a
                    // no-config load failure and nothing is stored, so the next call tries again.
                    if (adLoader == null) {
                        if (loadListener != null) {
                            loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    } else {
                        loaderMap.put(pid, adLoader);
                    }
                }
                adLoader.load(isAutoLoad, loadListener);

                // The pause is applied after load starts and only to auto-loads; a manual load
                // runs even in the background.
                if (isAutoLoad) {
                    if (AdConfigManager2.getInstance().getConfig() != null) {
                        if (AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()) {
                            if (!ForegroundTracker.getTracker().isForeground()) {
                                adLoader.pauseLoad();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // A config failure is reported with the same no-config error as a missing loader.
                if (loadListener != null) {
                    loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    /**
     * Picks the loader type from the placement's strategy mode, and an unrecognised mode falls
     * back to MixLoader. Null is returned only when there is no rule or no setting.
     */
    public final AdLoader2 createLoader(String pid) {
        AdLoader2 adLoader = null;
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance().getPlacementRule(context, pid);
        if (placementRule != null && placementRule.getSetting() != null) {
            if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                adLoader = new MixLoader(pid);
            } else if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
                adLoader = new WaterfallLoader(pid);
            } else if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                adLoader = new MixLiteLoader(pid);
            } else {
                adLoader = new MixLoader(pid);
            }
        }
        return adLoader;
    }

    public void stopAutoLoad(String pid) {
        // The loader is removed as well as stopped, so isLoadComplete returns false for the
        // placement and a later loadAd builds a new loader.
        AdLoader2 adLoader = loaderMap.remove(pid);
        if (adLoader != null) {
            adLoader.stopAutoLoad();
        }
    }

    public void destroyLoader(String pid) {
        AdLoader2 adLoader = loaderMap.remove(pid);
        if (adLoader != null) {
            // The loader is paused before it is destroyed, after it has been taken out of the map.
            adLoader.pauseLoad();
            adLoader.destroy();
        }
    }

    /**
     * 策略改变时重建loader
     */
    public void refreshStrategy() {

        Context context = AppContextHolder.getInstance().getContext();

        for (Map.Entry<String, AdLoader2> entry : loaderMap.entrySet()) {
            AdLoader2 value = entry.getValue();
            if (value == null) {
                continue;
            }
            // The auto-load flag and listener are read from the old loader before it is replaced,
            // so the new loader inherits them.
            boolean canAutoLoadHere = value.isAutoLoad();
            String pid = entry.getKey();
            OptAdLoadListener loadListener = value.getLoadListener();

            AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance()
                    .getPlacementRule(context, pid);
            if (placementRule == null || placementRule.getSetting() == null) {
                continue;
            }

            //只在策略改变时创建新的loader
            if (placementRule.getSetting().getStrategyMode() == value.getStrategyMode()) {
                continue;
            }

            //先停止老的loader自动加载
            value.stopAutoLoad();

            // The old loader is only stopped from auto-loading, not destroyed. If no new loader
            // can be built, the old one stays in the map and the listener gets a no-config
            // failure.
            AdLoader2 adLoader = createLoader(pid);
            if (adLoader == null) {
                if (loadListener != null) {
                    loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
                continue;
            } else {
                // Replacing the value for an existing key is not a structural change to a HashMap,
                // so the loop over entrySet carries on.
                loaderMap.put(pid, adLoader);
            }

            // Only loaders that were auto-loading are restarted; the others are swapped in idle
            // until the next loadAd.
            if (canAutoLoadHere) {
                adLoader.load(true, loadListener);

                if (AdConfigManager2.getInstance().getConfig() != null) {
                    if (AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()) {
                        if (!ForegroundTracker.getTracker().isForeground()) {
                            adLoader.pauseLoad();
                        }
                    }
                }
            }
        }
    }
}
