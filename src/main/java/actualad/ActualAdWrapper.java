package actualad;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdInterstitial;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import instance.AdInstance;

/**
 * An interstitial unit of a load round (ActualAdCache holds these).
 */
public class ActualAdWrapper extends AdInstance<ActualAdInterstitial> {

    public ActualAdWrapper(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdInterstitial createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdInterstitial(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    /**
     * forceRefresh is the placement's cache-first choice; the cached ad is the one shown either way.
     */
    public IRenderView show(Activity activity, String scene, boolean forceRefresh, OptAdShowListener listener) {
        return getActualAd().show(activity, scene, listener);
    }
}
