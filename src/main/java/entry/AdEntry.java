/*
 * Specializes the generic unit instance for app-open ads. createActualAd builds the app-open ad
 * from the unit info's platform id and ad id, wired to the callback it is given. show() passes the
 * activity, scene and listener to the ad the base class holds (getActualAd) and returns the render
 * view that ad gives back.
 */
package entry;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdAppOpen;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;
import instance.AdInstance;

/**
 * An app-open unit of a load round (AppOpenAdCache holds these).
 */
public class AdEntry extends AdInstance<ActualAdAppOpen> {

    public AdEntry(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdAppOpen createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdAppOpen(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    public IRenderView show(Activity activity, String scene, OptAdShowListener listener) {
        return getActualAd().show(activity, scene, listener);
    }
}
