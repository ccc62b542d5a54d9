/*
 * Supplies the interstitial type to the waterfall flow: createAd builds each ActualAdWrapper, and
 * getCacheManager returns the shared ActualAdCache singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import actualad.ActualAdWrapper;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;

/**
 * The interstitial WATERFALL loader: fills ActualAdCache.
 */
public class WaterfallLoader extends WaterfallFormatLoader<ActualAdWrapper, ActualAdCache> {

    public WaterfallLoader(String placementId) {
        super(placementId);
    }

    @Override
    public ActualAdWrapper createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // The inherited instanceId is passed where the MIX loaders pass sessionId.
        return new ActualAdWrapper(context, requestTime, extraKey, placementId, adInfo, instanceId, callback);
    }

    @Override
    public ActualAdCache getCacheManager() {
        return ActualAdCache.getInstance();
    }
}
