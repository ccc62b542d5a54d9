/*
 * Supplies the banner type to the lightweight cached flow: createActualAd wraps each result in a
 * BannerInstance, and getAdCache returns the shared BannerCache singleton.
 */
package strategy.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ads.banner.BannerCache;
import ads.banner.BannerInstance;
import callback.AdLoadCallback;
import strategy.MixLiteFormatLoader;

/**
 * The banner MIX_LITE loader: fills BannerCache.
 */
public class MixLiteAdLoader extends MixLiteFormatLoader<BannerInstance, BannerCache> {

    public MixLiteAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerInstance createActualAd(Context context, long requestTime, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback) {
        // Each banner carries this loader's inherited sessionId.
        return new BannerInstance(context, requestTime, extraTag, placementId, info, sessionId, callback);
    }

    @Override
    public BannerCache getAdCache() {
        return BannerCache.getInstance();
    }
}
