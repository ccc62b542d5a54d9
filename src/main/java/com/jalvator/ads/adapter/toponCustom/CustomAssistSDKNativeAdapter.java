/*
 * Plugs the app's native loaders into TopOn as a custom network that takes part only in
 * client-side bidding. startBiddingRequest finds the AdLoader2 for the request's unit_id and, when
 * it is ready, attaches an AdDataSource. Its success callback marks the adapter ready and hands
 * the bidding listener a price together with an empty CustomNativeAd carrying this adapter's
 * network info map. Unready and failed callbacks clear readiness, and a failure is also sent to
 * the listener. The load and destroy hooks are empty, so TopOn gets its ad object only from the
 * bid result.
 */
package com.jalvator.ads.adapter.toponCustom;

import android.content.Context;

import androidx.annotation.Keep;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.jalvator.ads.admanager.log.AdLog;

import app.ads.manager.AdLoaderManager;
import app.config.FeatureFlags;
import adloader.AdDataSource;
import adloader.AdLoader2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Keep
public class CustomAssistSDKNativeAdapter extends CustomNativeAdapter {
    // Placement ID
    private String placementId = "";
    // 广告是否可用
    private boolean isReady = false;
    /**
     * Holds one fixed entry. The same instance is returned by getNetworkInfoMap and attached to
     * every CustomNativeAd built on success, so a change to it shows up in both places.
     */
    private final HashMap<String, Object> customMap = new HashMap<String, Object>() {
        {
            put("custom", "admob");
        }
    };

    /**
     * The result goes through biddingListener, and the method always returns true. With no loader
     * for the unit, failure is reported at once. With a loader that is not ready, failure is
     * reported at once and no data source is added.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // Replaced on every request, so getNetworkPlacementId reports the latest unit. A
        // non-String value makes the cast throw.
        placementId = (String) serverExtras.get("unit_id");
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[ToponCustom] [原生] startBiddingRequest：" + placementId);
        }
        // Native loaders are looked up in the render AdLoaderManager, keyed by the unit id.
        AdLoader2 adLoader2 = AdLoaderManager.getInstance().getLoaders().get(placementId);

        if (adLoader2 != null && !adLoader2.isReady()) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [原生] onC2SFailed000");
            }
            isReady = false;
            if (biddingListener != null)
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
            return true;
        }
        if (adLoader2 != null) {
            adLoader2.addDataSource(new AdDataSource() {
                @Override
                public void onUnReady() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [原生] onToponCustomUnReady");
                    }
                    // Only the flag changes; the listener is not notified.
                    isReady = false;
                }

                @Override
                public void onSuccess(double usdPrice) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [原生] onC2SSuccess price：" + usdPrice);
                    }
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.USD;
                    // Example: onSuccess(2.0) sends a success bid of 2.0 USD under a fresh random
                    // UUID request id.
                    String requestId = UUID.randomUUID().toString();
                    isReady = true;
                    // A new object on each success, with no assets set here, only the network info
                    // map. It goes to the listener as the cached ad.
                    CustomNativeAd customNativeAd = new CustomNativeAd();
                    customNativeAd.setNetworkInfoMap(customMap);
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(usdPrice, requestId, null, currency), customNativeAd);
                }

                @Override
                public void onFailed() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [原生] onC2SSuccess onC2SFailed111");
                    }
                    // The listener gets a generic failure with no ad object.
                    isReady = false;
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
                }
            });
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [原生] onC2SFailed222");
            }
            isReady = false;
            if (biddingListener != null)
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
        }
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
    }

    @Override
    public void destory() {
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return customMap;
    }

    @Override
    public String getNetworkName() {
        return "custom";
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return "";
    }
}
