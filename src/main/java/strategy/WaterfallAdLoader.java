/*
 * Supplies the rewarded type to the waterfall flow: createAd builds each RewardedAdInstance, and
 * getCacheManager returns the shared RewardedAdPool singleton.
 */
package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.placement.RewardedAdPool;
import adinstance.RewardedAdInstance;
import callback.AdLoadCallback;

/**
 * The rewarded WATERFALL loader: fills RewardedAdPool.
 */
public class WaterfallAdLoader extends WaterfallFormatLoader<RewardedAdInstance, RewardedAdPool> {

    public WaterfallAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public RewardedAdInstance createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Unlike the MIX loaders, the inherited instanceId is passed where they pass sessionId.
        return new RewardedAdInstance(context, requestTime, extraKey, placementId, adInfo, instanceId, callback);
    }

    @Override
    public RewardedAdPool getCacheManager() {
        return RewardedAdPool.getInstance();
    }
}
