/*
 * Keeps one loader per placement id in a map and creates each loader lazily, only after the
 * placement's config request succeeds. The loader type follows the placement rule's strategy mode:
 * mix, waterfall or mix-lite, with mix used for any other mode. isLoaded, destroyLoader and
 * stopAutoLoad act only on loaders already in the map. reloadAll swaps out loaders whose strategy
 * mode no longer matches the current rule, and restarts auto-load on the new loader when the old
 * one was auto-loading.
 */
package ad.placement;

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

import strategy.MixAdLoader;
import strategy.MixLiteAdLoader;
import strategy.WaterfallAdLoader;

/**
 * 广告加载器注册中心
 * <p>
 * 管理每个广告位ID对应的加载器实例 
 */
public class AdLoaderRegistry {
    /**
     * Created lazily as a singleton; volatile so the double-checked lock in getInstance publishes
     * a fully built object.
     */
    public static volatile AdLoaderRegistry instance;

    // placementId -> AdLoader
    public Map<String, AdLoader2> loaders = new HashMap<>();

    public static AdLoaderRegistry getInstance() {
        if (instance == null) {
            synchronized (AdLoaderRegistry.class) {
                if (instance == null) {
                    instance = new AdLoaderRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the placement has no rule or the rule has no setting, and callers report
     * that as a no-config load failure. It does not touch the map; the caller stores the result.
     */
    public AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance().getPlacementRule(context, placementId);

        if (placementRule == null || placementRule.getSetting() == null) {
            return null;
        }

        if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            return new MixAdLoader(placementId);
        } else if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
            return new WaterfallAdLoader(placementId);
        } else if (placementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            return new MixLiteAdLoader(placementId);
        } else {
            // A mode that matches none of the three constants still gets a MixAdLoader.
            return new MixAdLoader(placementId);
        }
    }

    public void destroyLoader(String placementId) {
        // The entry is removed first, so no lookup finds a loader that is being torn down; it is
        // then paused before it is destroyed.
        AdLoader2 adLoader = loaders.remove(placementId);

        if (adLoader != null) {
            adLoader.pauseLoad();
            adLoader.destroy();
        }
    }

    public boolean isLoaded(String placementId) {
        // An unknown placement returns false instead of throwing.
        AdLoader2 adLoader = loaders.get(placementId);
        if (adLoader == null) return false;
        return adLoader.isLoadComplete();
    }

    // 加载或预加载广告
    public void load(String placementId, boolean autoLoad, OptAdLoadListener loadListener) {
        // The loader is looked up only after the config request succeeds, so a placement seen for
        // the first time is built from fresh config. Both a failed request and a missing rule end
        // with the listener getting STATUS_FAILED and the no-config error.
        Context context = AppContextHolder.getInstance().getContext();
        AdConfigManager.getInstance().requestConfig(context, placementId, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                AdLoader2 adLoader = loaders.get(placementId);

                // 首次创建
                if (adLoader == null) {
                    adLoader = createLoader(placementId);

                    if (adLoader == null) {
                        if (loadListener != null) {
                            loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }

                    // Stored only on first creation, so later loads reuse the same loader and its
                    // state.
                    loaders.put(placementId, adLoader);
                }

                // The pause comes after load, so the listener is still attached when loading
                // is held in the background. A null global config counts as not disabling
                // background loads.
                adLoader.load(autoLoad, loadListener);
                // 配置禁止后台自动加载且当前不在前台时，暂停自动加载
                if (autoLoad
                        && AdConfigManager2.getInstance().getConfig() != null
                        && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                        && !ForegroundTracker.getTracker().isForeground()) {
                    adLoader.pauseLoad();
                }
            }

            @Override
            public void onFailure() {
                if (loadListener != null) {
                    loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    // 全局切换加载模式后，重新加载
    public void reloadAll() {
        // Placements with no current rule or setting keep their existing loader untouched.
        Context context = AppContextHolder.getInstance().getContext();

        for (Map.Entry<String, AdLoader2> entry : loaders.entrySet()) {
            AdLoader2 adLoader = entry.getValue();

            if (adLoader == null) {
                continue;
            }

            // Read from the old loader together with its listener before it is stopped, so both
            // carry over to the replacement.
            boolean isLoaded = adLoader.isAutoLoad();
            String placementId = entry.getKey();
            OptAdLoadListener loadListener = adLoader.getLoadListener();
            AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance().getPlacementRule(context, placementId);

            if (placementRule == null || placementRule.getSetting() == null) {
                continue;
            }

            if (placementRule.getSetting().getStrategyMode() != adLoader.getStrategyMode()) {
                // The old loader is stopped but is neither destroyed nor removed. If createLoader
                // then returns null, the old entry stays in the map.
                adLoader.stopAutoLoad();

                adLoader = createLoader(placementId);

                if (adLoader == null) {
                    if (loadListener != null) {
                        loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                    }
                    continue;
                }

                // This replaces the value of an existing key, so it does not change the map's
                // structure during the iteration.
                loaders.put(placementId, adLoader);

                // 如果已经在自动加载，需要重新加载
                if (isLoaded) {
                    // This repeats the background pause check from load, with autoLoad already
                    // known to be true.
                    adLoader.load(true, loadListener);
                    if (AdConfigManager2.getInstance().getConfig() != null
                            && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                            && !ForegroundTracker.getTracker().isForeground()) {
                        adLoader.pauseLoad();
                    }
                }
            }
        }
    }

    public void stopAutoLoad(String placementId) {
        // Unlike destroyLoader, the loader is stopped instead of paused and destroyed. It is also
        // dropped from the map, so the next load creates a new one.
        AdLoader2 adLoader = loaders.remove(placementId);
        if (adLoader != null) {
            adLoader.stopAutoLoad();
        }
    }

    public Map<String, AdLoader2> getLoaders() {
        // Returns the live map, not a copy, so changes made by callers affect the registry.
        return loaders;
    }
}
