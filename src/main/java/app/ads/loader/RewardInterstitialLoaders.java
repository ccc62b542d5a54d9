package app.ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.placement.AdLoaderRegistry;
import adloader.AdLoader2;
import app.adloader.AdConfigManager;
import core.AppContextHolder;

/**
 * The rewarded interstitials' loader map: AdLoaderRegistry's per-placement loading, with this
 * format's loaders (FullScreenAdLoader, BannerAdLoader2, RewardAdLoader) filling AppOpenCache.
 */
public class RewardInterstitialLoaders extends AdLoaderRegistry {
    public static volatile RewardInterstitialLoaders instance;

    public static RewardInterstitialLoaders getInstance() {
        if (instance == null) {
            synchronized (RewardInterstitialLoaders.class) {
                if (instance == null) {
                    instance = new RewardInterstitialLoaders();
                }
            }
        }
        return instance;
    }

    /** As the rewarded registry's: null without a rule or setting, an unknown mode is MIX. */
    @Override
    public AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, placementId);
        if (rule == null || rule.getSetting() == null) {
            return null;
        }
        int mode = rule.getSetting().getStrategyMode();
        if (mode == ControllerData.STRATEGY_MODE_WATERFALL) {
            return new FullScreenAdLoader(placementId);
        } else if (mode == ControllerData.STRATEGY_MODE_MIX_LITE) {
            return new RewardAdLoader(placementId);
        }
        return new BannerAdLoader2(placementId);
    }
}
