package banner;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.HashMap;
import java.util.Map;

import adloader.AdLoader2;
import app.adloader.AdConfigManager;
import app.ads.manager.AdLoaderManager;
import core.AppContextHolder;
import strategy.banner.MixAdLoader;
import strategy.banner.MixLiteAdLoader;
import strategy.banner.WaterfallAdLoader;

/**
 * The banners' loader map: the render manager's per-placement loading, with the banner loaders
 * (strategy/banner) filling BannerCache in the size of the placement's latest load.
 */
public class BannerLoaderManager extends AdLoaderManager {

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

    /** The size of each placement's latest load: 1001 for 320x50, 1002 for 300x250. */
    private final Map<String, Integer> sizeTypes = new HashMap<>();

    public Map<String, AdLoader2> getLoaderMap() {
        return getLoaders();
    }

    /** As the render manager's: null without a rule or setting, an unknown mode is MIX. */
    @Override
    public AdLoader2 createLoader(String placementId) {
        Context context = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, placementId);
        if (null == rule || null == rule.getSetting()) {
            return null;
        }
        AdLoader2 loader;
        if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
            loader = new WaterfallAdLoader(placementId);
        } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            loader = new MixLiteAdLoader(placementId);
        } else {
            loader = new MixAdLoader(placementId);
        }
        loader.putExtra(ActualAdBanner.ARG_BANNER_SIZE, sizeTypes.get(placementId));
        return loader;
    }

    /** Loads the placement's banners in the size given; its one loader loads in the latest size. */
    public void load(String placementId, int sizeType, boolean isForceLoad, OptAdLoadListener listener) {
        sizeTypes.put(placementId, sizeType);
        AdLoader2 loader = getLoaders().get(placementId);
        if (null != loader) {
            loader.putExtra(ActualAdBanner.ARG_BANNER_SIZE, sizeType);
        }
        load(placementId, isForceLoad, listener);
    }
}
