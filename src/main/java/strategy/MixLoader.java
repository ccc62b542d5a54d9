/*
 * Supplies the interstitial type to the cached MIX flow by overriding its hooks: createCachedAd
 * builds each ActualAdWrapper, and getCacheStore returns the shared cache singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import actualad.ActualAdWrapper;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;

/**
 * The interstitial MIX loader: fills ActualAdCache.
 */
public class MixLoader extends MixFormatLoader<ActualAdWrapper, ActualAdCache> {

    public MixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public ActualAdWrapper createCachedAd(Context context, long requestTime, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Each wrapper carries this loader's inherited sessionId.
        return new ActualAdWrapper(context, requestTime, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public ActualAdCache getCacheStore() {
        return ActualAdCache.getInstance();
    }
}
