/*
 * Keeps one ad loader per placement id in a shared map and picks the loader type from the
 * placement's configured strategy mode. A load first asks the config manager for the placement's
 * configuration. It then reuses the mapped loader, or creates and stores a new one, before
 * starting it. When rules change, refreshStrategies replaces each loader whose mode no longer
 * matches, and restarts the replacement with the old listener if the old loader was auto-loading.
 * An auto-refresh load that starts while the app is not in the foreground is paused right away
 * when the global config disables background auto-loading.
 */
package ads.config;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.HashMap;
import java.util.Map;

import ads.lifecycle.ForegroundTracker;
import ads.loader.AdLoaderPrimary;
import ads.loader.AdLoaderSecondary;
import ads.loader.AdLoaderTertiary;
import adloader.AdLoader2;
import app.adloader.AdConfigManager;
import app.adloader.AdConfigManager2;
import core.AppContextHolder;

public class AdLoaderManager {
    /**
     * Volatile, so that the double-checked lock in getInstance sees a fully built manager from any
     * thread.
     */
    public static volatile AdLoaderManager instance;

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

    public Map<String, AdLoader2> getLoaders() {
        return loaders;
    }

    /**
     * Returns null when the placement has no rule or no setting, and callers turn that into a
     * no-config failure. The mix mode and any unrecognised mode both give AdLoaderTertiary,
     * waterfall gives AdLoaderPrimary and mix-lite gives AdLoaderSecondary. The new loader is not
     * put into the map here.
     */
    public final AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        // Determine strategy mode from placement config
        AdPlacementData.AdPlacementRule rule =
            AdConfigManager.getInstance().getPlacementRule(context, placementId);
        if (rule == null || rule.getSetting() == null) {
            return null;
        }

        if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            return new AdLoaderTertiary(placementId);
        } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
            return new AdLoaderPrimary(placementId);
        } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            return new AdLoaderSecondary(placementId);
        } else {
            return new AdLoaderTertiary(placementId);
        }
    }

    /**
     * Removing first means later lookups miss this loader, which is then paused before it is
     * destroyed.
     */
    public void destroyLoader(String placementId) {
        AdLoader2 loader = loaders.remove(placementId);
        if (loader != null) {
            loader.pauseLoad();
            loader.destroy();
        }
    }

    public boolean isAdLoaded(String placementId) {
        AdLoader2 loader = loaders.get(placementId);
        if (loader == null) {
            return false;
        }
        return loader.isLoadComplete();
    }

    // 加载广告
    public void loadAd(final String placementId, final boolean autoRefresh, final OptAdLoadListener listener) {
        Context context = AppContextHolder.getInstance().getContext();

        // Everything below runs in the config callback, so the loader is looked up or built only
        // after the placement's rule is available. A failed request and a rule that yields no
        // loader both reach the listener as the same no-config error.
        AdConfigManager.getInstance().requestConfig(context, placementId, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                // 配置加载成功后，获取或创建loader
                AdLoader2 loader = loaders.get(placementId);
                if (loader == null) {
                    loader = createLoader(placementId);
                    if (loader == null) {
                        if (listener != null) {
                            listener.onAdLoadEnd(
                                    OptStatus.STATUS_FAILED,
                                    null,
                                    new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(),
                                            0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                            );
                        }
                        return;
                    }

                    // Stored only after a successful build, so a later loadAd for the same id
                    // reuses this loader instead of making another.
                    loaders.put(placementId, loader);
                }

                loader.load(autoRefresh, listener);

                // Pausing right after load keeps an auto-refresh loader idle while the app is in
                // the background and the config forbids background auto-loading. The getConfig
                // null check means a missing config gives no pause.
                if (autoRefresh && AdConfigManager2.getInstance().getConfig() != null
                    && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                    && !ForegroundTracker.getTracker().isForeground()) {
                    loader.pauseLoad();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onAdLoadEnd(
                            OptStatus.STATUS_FAILED,
                            null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(),
                                    0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                    );
                }
            }
        });
    }

    /**
     * Meant to run after placement rules change. Each mapped loader whose strategy mode differs
     * from its rule is stopped and replaced by one built through createLoader, carrying over its
     * auto-load flag and listener. Loaders with no rule, no setting or an unchanged mode are left
     * as they are.
     */
    public void refreshStrategies() {
        Context context = AppContextHolder.getInstance().getContext();

        for (Map.Entry<String, AdLoader2> entry : getLoaders().entrySet()) {
            AdLoader2 oldLoader = entry.getValue();
            if (oldLoader == null) {
                continue;
            }

            // Read before the swap, because the replacement must resume with the same auto-load
            // choice and listener as the loader it replaces.
            boolean autoLoad = oldLoader.isAutoLoad();
            String placementId = entry.getKey();
            OptAdLoadListener optAdLoadListener = oldLoader.getLoadListener();

            AdPlacementData.AdPlacementRule rule =
                AdConfigManager.getInstance().getPlacementRule(context, placementId);
            if (rule != null) {
                if (rule.getSetting() == null) {
                    continue;
                }

                if (rule.getSetting().getStrategyMode() == oldLoader.getStrategyMode()) {
                    continue;
                }

                oldLoader.stopAutoLoad();

                AdLoader2 newLoader = createLoader(placementId);
                if (newLoader == null) {
                    if (optAdLoadListener != null) {
                        optAdLoadListener.onAdLoadEnd(
                                OptStatus.STATUS_FAILED,
                                null,
                                new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(),
                                        0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                        );
                    }
                    continue;
                }

                // Replacing the value of an existing key is not a structural change to the
                // HashMap, so the entry-set iteration goes on.
                loaders.put(placementId, newLoader);

                // A loader that was not auto-loading is only swapped, not started; its next loadAd
                // call starts it.
                if (autoLoad) {
                    newLoader.load(true, optAdLoadListener);

                    if (AdConfigManager2.getInstance().getConfig() != null
                        && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()
                        && !ForegroundTracker.getTracker().isForeground()) {
                        newLoader.pauseLoad();
                    }
                }
            }
        }
    }

    /**
     * Unlike destroyLoader, this only stops auto-loading and does not destroy the loader. Because
     * the loader leaves the map, the next loadAd builds a fresh one.
     */
    public void stopAutoLoad(String placementId) {
        AdLoader2 loader = loaders.remove(placementId);
        if (loader != null) {
            loader.stopAutoLoad();
        }
    }

    /**
     * Keyed by placement id with one entry per placement; filled by loadAd and replaced by
     * refreshStrategies.
     */
    public Map<String, AdLoader2> loaders = new HashMap<>();
}
