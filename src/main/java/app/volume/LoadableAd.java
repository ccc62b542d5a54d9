/*
 * Wraps one rewarded-interstitial network ad in the shared AdInstance type. createActualAd builds
 * the network ad from the platform id and ad id in innerInfo and hands it the callback unchanged.
 * show passes the activity, scene and listener straight to that ad and returns its render view.
 */
package app.volume;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdRewardedInterstitial;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import instance.AdInstance;

/**
 * A rewarded-interstitial unit of a load round (cache.AppOpenCache, adType 6, holds these).
 */
public class LoadableAd extends AdInstance<ActualAdRewardedInterstitial> {

    public LoadableAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdRewardedInterstitial createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdRewardedInterstitial(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    /**
     * Expects the actual ad to exist already, since getActualAd() is not checked here.
     */
    public IRenderView show(Activity activity, String scene, OptAdShowListener listener) {
        return getActualAd().show(activity, scene, listener);
    }
}
