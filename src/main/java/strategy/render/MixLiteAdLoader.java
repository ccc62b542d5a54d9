/*
 * Supplies the render type to the lightweight cached flow: createActualAd wraps each result in a
 * WrappedInstance, and getAdCache returns the shared AdObjectCache singleton.
 */
package strategy.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import app.ads.manager.AdObjectCache;
import callback.AdLoadCallback;
import instance.WrappedInstance;
import strategy.MixLiteFormatLoader;

/**
 * The render/native MIX_LITE loader: fills AdObjectCache.
 */
public class MixLiteAdLoader extends MixLiteFormatLoader<WrappedInstance, AdObjectCache> {

    public MixLiteAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public WrappedInstance createActualAd(Context context, long requestTime, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback) {
        // Each instance carries this loader's inherited sessionId with the request data.
        return new WrappedInstance(context, requestTime, extraTag, placementId, info, sessionId, callback);
    }

    @Override
    public AdObjectCache getAdCache() {
        return AdObjectCache.getInstance();
    }
}
