/*
 * Supplies the render type to the waterfall flow: createAd builds each WrappedInstance, and
 * getCacheManager returns the shared AdObjectCache singleton that loaded ads go into.
 */
package strategy.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import app.ads.manager.AdObjectCache;
import callback.AdLoadCallback;
import instance.WrappedInstance;
import strategy.WaterfallFormatLoader;

/**
 * The render/native WATERFALL loader: fills AdObjectCache.
 */
public class WaterfallAdLoader extends WaterfallFormatLoader<WrappedInstance, AdObjectCache> {

    public WaterfallAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public WrappedInstance createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // The inherited instanceId is passed where the MIX render loaders pass sessionId.
        return new WrappedInstance(context, requestTime, extraKey, placementId, adInfo, instanceId, callback);
    }

    @Override
    public AdObjectCache getCacheManager() {
        return AdObjectCache.getInstance();
    }
}
