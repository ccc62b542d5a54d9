/*
 * Supplies the render type to the cached MIX flow by overriding its hooks: createCachedAd builds
 * each WrappedInstance, and getCacheStore returns the shared AdObjectCache singleton.
 */
package strategy.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import app.ads.manager.AdObjectCache;
import callback.AdLoadCallback;
import instance.WrappedInstance;
import strategy.MixFormatLoader;

/**
 * The render/native MIX loader: fills AdObjectCache.
 */
public class MixAdLoader extends MixFormatLoader<WrappedInstance, AdObjectCache> {

    public MixAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public WrappedInstance createCachedAd(Context context, long requestTime, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Each instance carries this loader's inherited sessionId with the request data.
        return new WrappedInstance(context, requestTime, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public AdObjectCache getCacheStore() {
        return AdObjectCache.getInstance();
    }
}
