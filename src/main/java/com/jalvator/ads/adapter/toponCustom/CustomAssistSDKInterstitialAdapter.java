/*
 * Plugs the app's interstitial loaders into TopOn as a custom network that takes part only in
 * client-side bidding; the loaders are looked up by unit_id in AdLoaderManager. When a ready
 * loader is found, startBiddingRequest attaches an AdDataSource whose callbacks set isReady and
 * report the USD price or a failure to the bidding listener. isAdReady then reflects whatever the
 * latest callback left. Load, destroy and show have empty bodies, so this adapter puts nothing on
 * screen through TopOn itself.
 */
package com.jalvator.ads.adapter.toponCustom;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import ads.placement.AdLoaderManager;
import app.config.FeatureFlags;
import adloader.AdDataSource;
import adloader.AdLoader2;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Keep
public class CustomAssistSDKInterstitialAdapter extends CustomInterstitialAdapter {
    // Placement ID
    private String placementId = "";
    // 广告是否可用
    private boolean isReady = false;
    /**
     * Holds one fixed entry in an anonymous HashMap subclass. getNetworkInfoMap hands out this
     * same mutable instance.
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
            AdLog.d("third", "[ToponCustom] [插页] isAdReady：" + isReady);
        }

        // False until a data source reports success. Any unready or failed callback, or a failed
        // bid, sets it back to false.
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
        // Replaced on each bid request, so getNetworkPlacementId gives the unit of the latest one.
        // A non-String value makes the cast throw.
        placementId = (String) serverExtras.get("unit_id");
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[ToponCustom] [插页] startBiddingRequest：" + placementId);
        }
        AdLoader2 adLoader2 = AdLoaderManager.getInstance().getLoaderMap().get(placementId);

        if (adLoader2 != null && !adLoader2.isReady()) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [插页] onC2SFailed000");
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
                        AdLog.d("third", "[ToponCustom] [插页] onToponCustomUnReady");
                    }
                    // Only the readiness flag changes; the bidding listener is not told.
                    isReady = false;
                }

                @Override
                public void onSuccess(double usdPrice) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [插页] onC2SSuccess price：" + usdPrice);
                    }
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.USD;
                    // Example: onSuccess(0.8) marks the ad ready and bids 0.8 USD under a new
                    // random UUID request id, with no cached ad object.
                    String requestId = UUID.randomUUID().toString();
                    isReady = true;
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(usdPrice, requestId, null, currency), null);
                }

                @Override
                public void onFailed() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[ToponCustom] [插页] onC2SSuccess onC2SFailed111");
                    }
                    // Sends the same generic failure text as the two early failure paths, so only
                    // the log tag tells them apart.
                    isReady = false;
                    if (biddingListener != null)
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
                }
            });
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[ToponCustom] [插页] onC2SFailed222");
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

    /**
     * Empty, so calling show after a won bid displays nothing from this adapter.
     */
    @Override
    public void show(Activity activity) {

    }
}
