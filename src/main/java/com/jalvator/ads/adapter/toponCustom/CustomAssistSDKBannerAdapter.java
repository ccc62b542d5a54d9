/*
 * Plugs the app's own banner loaders into TopOn as a custom network that takes part only in
 * client-side bidding. startBiddingRequest looks up the AdLoader2 registered under the request's
 * unit_id in BannerLoaderManager. When that loader is ready, it attaches an AdDataSource whose
 * callbacks set isReady and bannerView and report the price to the bidding listener. isAdReady,
 * getBannerView and getNetworkPlacementId then read whatever state those callbacks left.
 * loadCustomNetworkAd and destory do nothing, so no ad is loaded through TopOn's load path.
 */
package com.jalvator.ads.adapter.toponCustom;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import banner.BannerLoaderManager;
import app.config.FeatureFlags;
import adloader.AdDataSource;
import adloader.AdLoader2;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Keep
public class CustomAssistSDKBannerAdapter extends CustomBannerAdapter {

    // Placement ID
    private String placementId = "";
    // 广告是否可用
    private boolean isReady = false;
    // 广告物料
    private View bannerView = null;
    /**
     * Holds one fixed entry, built in an instance initializer of an anonymous HashMap subclass.
     * Every getNetworkInfoMap call returns this same map instance.
     */
    private final HashMap<String, Object> customMap = new HashMap<String, Object>() {
        {
            put("custom", "admob");
        }
    };

    @Override
    public boolean isAdReady() {
        boolean ready = false;
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[ToponCustom] [Banner] isAdReady：" + isReady);
        }

        // Reflects the last callback from the data source or the last failed bid, and is false
        // before any bid.
        ready = isReady;
        return ready;
    }


    /**
     * The result goes through biddingListener, and the method always returns true. With no loader
     * for the unit, failure is reported at once. With a loader that is not ready, failure is
     * reported at once and no data source is added.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // Overwritten on every request, so getNetworkPlacementId reports the unit of the latest
        // bid. The value must be a String or the cast throws.
        placementId = (String) serverExtras.get("unit_id");
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[ToponCustom] [Banner] startBiddingRequest：" + placementId);
        }
        AdLoader2 adLoader2 = BannerLoaderManager.getInstance().getLoaderMap().get(placementId);

        if (adLoader2 != null && !adLoader2.isReady()) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [Banner] onC2SFailed000");
            }
            isReady = false;
            bannerView = null;
            if (biddingListener != null)
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
            return true;
        }
        if (adLoader2 != null) {
            adLoader2.addDataSource(new AdDataSource() {
                @Override
                public void onUnReady() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [Banner] onToponCustomUnReady");
                    }
                    // Clears readiness without telling the bidding listener anything.
                    isReady = false;
                    bannerView = null;
                }

                @Override
                public void onSuccess(double usdPrice) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [Banner] onC2SSuccess price：" + usdPrice);
                    }
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.USD;
                    // Example: onSuccess(1.25) sends a success bid of 1.25 USD with a fresh random
                    // UUID as request id and no cached ad object.
                    String requestId = UUID.randomUUID().toString();
                    isReady = true;
                    // A plain empty View built from the request's context, not rendered ad
                    // content. getBannerView returns it until the next unready or failed callback.
                    bannerView = new View(context);
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(usdPrice, requestId, null, currency), null);
                }

                @Override
                public void onFailed() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [Banner] onC2SSuccess onC2SFailed111");
                    }
                    isReady = false;
                    bannerView = null;
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
                }
            });
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [Banner] onC2SFailed222");
            }
            isReady = false;
            bannerView = null;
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
    public View getBannerView() {
        // Null before any successful bid and after any unready or failed callback.
        return bannerView;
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
