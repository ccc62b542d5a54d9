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
    public BannerInstance createCachedAd(Context context, long requestTimeout, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        return new BannerInstance(context, requestTimeout, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public BannerCache getCacheStore() {
        return BannerCache.getInstance();
    }
}
