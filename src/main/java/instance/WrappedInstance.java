package instance;

import android.content.Context;
import android.view.ViewGroup;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdNative;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

import callback.AdCallback;
import callback.AdLoadCallback;

/**
 * A render/native unit of a load round (AdObjectCache holds these).
 */
public class WrappedInstance extends AdInstance<ActualAdNative> {

    public WrappedInstance(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner innerInfo, UUID sessionId, AdLoadCallback loadCallback) {
        super(context, requestTime, extraKey, placementId, innerInfo, sessionId, loadCallback);
    }

    @Override
    protected ActualAdNative createActualAd(Context context, OptAdInfoInner innerInfo, AdCallback callback) {
        return new ActualAdNative(innerInfo.getPlatformId(), innerInfo.getAdId(), callback);
    }

    /**
     * renderType and styleType pick the host's layout for the ad; this build has no native
     * layouts, so every ad is bound into a bare NativeAdView2.
     */
    public IRenderView render(ViewGroup viewGroup, int renderType, int styleType, String extraJson, OptAdRenderShowListener listener) {
        return getActualAd().render(viewGroup, extraJson, listener);
    }
}
