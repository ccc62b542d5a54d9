/*
 * Supplies the rewarded ad type to the cached MIX loading flow by overriding its two hooks:
 * createCachedAd builds each RewardedAdInstance, and getCacheStore returns the shared pool
 * singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.placement.RewardedAdPool;
import adinstance.RewardedAdInstance;
import callback.AdLoadCallback;

/**
 * The rewarded MIX loader: fills RewardedAdPool.
 */
public class MixAdLoader extends MixFormatLoader<RewardedAdInstance, RewardedAdPool> {

    public MixAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public RewardedAdInstance createCachedAd(Context context, long requestTime, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Every instance gets this loader's inherited sessionId along with the request data.
        return new RewardedAdInstance(context, requestTime, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public RewardedAdPool getCacheStore() {
        return RewardedAdPool.getInstance();
    }
}
