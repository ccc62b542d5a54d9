/*
 * Wraps one banner unit of a load round. createActualAd builds an ActualAdBanner for the
 * AdInstance base from the unit's platform id and ad id and the callback it is given. show places
 * that ad into a host container under a position id.
 */
package ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import instance.AdInstance;

/**
 * A banner unit of a load round (BannerCache holds these).
 */
public class BannerInstance extends AdInstance<ActualAdBanner> {

    public BannerInstance(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdBanner createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdBanner(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    /**
     * The container, position id and render listener go straight to the ad from getActualAd, and
     * the render view returned is that ad's own.
     */
    public IRenderView show(ViewGroup container, String positionId, OptAdRenderShowListener listener) {
        return getActualAd().show(container, positionId, listener);
    }
}
