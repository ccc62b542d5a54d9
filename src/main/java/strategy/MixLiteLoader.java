/*
 * Supplies the interstitial type to the lightweight cached flow: createActualAd wraps each result
 * in an ActualAdWrapper, and getAdCache returns the shared ActualAdCache singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import actualad.ActualAdWrapper;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;

/**
 * The interstitial MIX_LITE loader: fills ActualAdCache.
 */
public class MixLiteLoader extends MixLiteFormatLoader<ActualAdWrapper, ActualAdCache> {

    public MixLiteLoader(String placementId) {
        super(placementId);
    }

    @Override
    public ActualAdWrapper createActualAd(Context context, long requestTime, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback) {
        // Each wrapper carries this loader's inherited sessionId.
        return new ActualAdWrapper(context, requestTime, extraTag, placementId, info, sessionId, callback);
    }

    @Override
    public ActualAdCache getAdCache() {
        return ActualAdCache.getInstance();
    }
}
