/*
 * Supplies the rewarded ad type to the lightweight cached flow: createActualAd wraps each result
 * in a RewardedAdInstance, and getAdCache returns the shared RewardedAdPool singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.placement.RewardedAdPool;
import adinstance.RewardedAdInstance;
import callback.AdLoadCallback;

/**
 * The rewarded MIX_LITE loader: fills RewardedAdPool.
 */
public class MixLiteAdLoader extends MixLiteFormatLoader<RewardedAdInstance, RewardedAdPool> {

    public MixLiteAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public RewardedAdInstance createActualAd(Context context, long requestTime, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback) {
        // Each instance carries this loader's inherited sessionId.
        return new RewardedAdInstance(context, requestTime, extraTag, placementId, info, sessionId, callback);
    }

    @Override
    public RewardedAdPool getAdCache() {
        return RewardedAdPool.getInstance();
    }
}
