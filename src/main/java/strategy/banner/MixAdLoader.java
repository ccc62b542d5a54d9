/*
 * Supplies the banner type to the cached MIX flow by overriding its hooks: createCachedAd builds
 * each BannerInstance, and getCacheStore returns the shared BannerCache singleton.
 */
package strategy.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ads.banner.BannerCache;
import ads.banner.BannerInstance;
import callback.AdLoadCallback;
import strategy.MixFormatLoader;

/**
 * The banner MIX loader: fills BannerCache.
 */
public class MixAdLoader extends MixFormatLoader<BannerInstance, BannerCache> {

    public MixAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerInstance createCachedAd(Context context, long requestTime, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Each banner carries this loader's inherited sessionId.
        return new BannerInstance(context, requestTime, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public BannerCache getCacheStore() {
        return BannerCache.getInstance();
    }
}
