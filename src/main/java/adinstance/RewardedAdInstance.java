/*
 * Wraps one rewarded unit of a load round. createActualAd builds the ActualAdRewarded for the
 * AdInstance base from the unit's platform id and ad id, along with the callback the base hands
 * it. show then passes the activity, scene and listener to that ad.
 */
package adinstance;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdRewarded;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import instance.AdInstance;

/**
 * A rewarded unit of a load round (RewardedAdPool holds these).
 */
public class RewardedAdInstance extends AdInstance<ActualAdRewarded> {

    public RewardedAdInstance(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdRewarded createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdRewarded(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    /**
     * Delegates straight to the ad from getActualAd, so both the returned render view and the show
     * callbacks come from that ad.
     */
    public IRenderView show(Activity activity, String scene, OptAdShowListener listener) {
        return getActualAd().show(activity, scene, listener);
    }
}
