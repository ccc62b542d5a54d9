/*
 * Supplies the banner type to the waterfall flow: createAd builds each BannerInstance, and
 * getCacheManager returns the shared BannerCache singleton for loaded banners.
 */
package strategy.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ads.banner.BannerCache;
import ads.banner.BannerInstance;
import callback.AdLoadCallback;
import strategy.WaterfallFormatLoader;

/**
 * The banner WATERFALL loader: fills BannerCache.
 */
public class WaterfallAdLoader extends WaterfallFormatLoader<BannerInstance, BannerCache> {

    public WaterfallAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerInstance createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // The inherited instanceId is passed where the MIX banner loaders pass sessionId.
        return new BannerInstance(context, requestTime, extraKey, placementId, adInfo, instanceId, callback);
    }

    @Override
    public BannerCache getCacheManager() {
        return BannerCache.getInstance();
    }
}
