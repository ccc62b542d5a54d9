/*
 * Takes part in TopOn client-side bidding for rewarded video by delegating to an AdLoader2 looked
 * up in AdLoaderRegistry under the server-supplied unit_id. startBiddingRequest either fails the
 * bid at once or registers an AdDataSource whose callbacks later set the shared isReady flag and
 * report a price or a failure to the bidding listener. isAdReady returns that flag, while loading,
 * showing and destroying do nothing.
 */
package com.jalvator.ads.adapter.toponCustom;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.jalvator.ads.admanager.log.AdLog;

import ad.placement.AdLoaderRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.config.FeatureFlags;

import adloader.AdDataSource;
import adloader.AdLoader2;

/**
 *  Topon Bidding接入
 */
@Keep
public class CustomAssistSDKRewardAdapter extends CustomRewardVideoAdapter {
    /**
     * Overwritten on every startBiddingRequest with serverExtra's unit_id, and empty until the
     * first bid.
     */
    private String placementId = "";
    /**
     * Written from the data-source callbacks, which may run after startBiddingRequest has
     * returned.
     */
    private boolean isReady = false;
    /**
     * One fixed entry, and getNetworkInfoMap returns this same map instance on every call.
     */
    private final HashMap<String, Object> customMap = new HashMap<String, Object>() {
        {
            put("custom", "admob");
        }
    };


    /**
     * Left empty, since this adapter gets its result only through startBiddingRequest and the
     * loader callbacks.
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

    }

    @Override
    public boolean isAdReady() {
        if (FeatureFlags.enabled){
            AdLog.d("third","[ToponCustom] [激励] isAdReady："+isReady);
        }
        // Reflects the last bid outcome. Only onSuccess sets it true; a failure, onUnReady or a
        // missing loader clears it.
        return isReady;
    }

    /**
     * Always returns true, and the outcome goes only through biddingListener: at once on the
     * failure paths, or later through the registered data source.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        placementId = (String) serverExtra.get("unit_id") ;
        if (FeatureFlags.enabled){
            AdLog.d("third","[ToponCustom] [激励] startBiddingRequest："+placementId);
        }
        Map<String, AdLoader2> loaders = AdLoaderRegistry.getInstance().getLoaders();
        AdLoader2 adLoader = loaders.get(placementId);
        // There are three cases. A missing loader fails in the else branch further down. A loader
        // that exists but is not ready fails here at once. Only a ready loader gets a data source
        // registered.
        if (adLoader == null || adLoader.isReady()){
            // 无加载器或已可用
        }else {
            if (FeatureFlags.enabled){
                AdLog.d("third","[ToponCustom] [激励] onC2SFailed000");
            }
            isReady = false;
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
            }
            // Returns early so that a loader which is not ready never gets a data source added.
            return true;
        }
        if (adLoader != null){
            // The result arrives later through this callback. onSuccess and onFailed notify the
            // listener, while onUnReady only clears the flag.
            adLoader.addDataSource(new AdDataSource() {
                @Override
                public void onSuccess(double price) {
                    if (FeatureFlags.enabled){
                        AdLog.d("third","[ToponCustom] [激励] onC2SSuccess price："+price);
                    }
                    // Each successful callback reports the loader's price as USD with a fresh
                    // random bid id.
                    ATAdConst.CURRENCY primaryCurrency = ATAdConst.CURRENCY.USD;
                    String bidId = UUID.randomUUID().toString();
                    // Set before the listener is notified, so an isAdReady call made from inside
                    // that notification already sees true.
                    isReady = true;
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, bidId, null, primaryCurrency), null);
                    }
                }

                @Override
                public void onFailed() {
                    if (FeatureFlags.enabled){
                        AdLog.d("third","[ToponCustom] [激励] onC2SSuccess onC2SFailed111");
                    }
                    isReady = false;
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
                    }
                }

                @Override
                public void onUnReady() {
                    if (FeatureFlags.enabled){
                        AdLog.d("third","[ToponCustom] [激励] onToponCustomUnReady");
                    }
                    isReady = false;
                }
            });
        }else {
            if (FeatureFlags.enabled){
                AdLog.d("third","[ToponCustom] [激励] onC2SFailed222");
            }
            isReady = false;
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("bid failed"), null);
            }
        }
        return true;
    }

    /**
     * Does nothing, so showing through this adapter displays nothing.
     */
    @Override
    public void show(Activity activity) {

    }

    @Override
    public void destory() {

    }

    /**
     * Returns the unit_id from the latest startBiddingRequest.
     */
    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkName() {
        return "custom";
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return customMap;
    }

    @Override
    public String getNetworkSDKVersion() {
        return "";
    }
}
