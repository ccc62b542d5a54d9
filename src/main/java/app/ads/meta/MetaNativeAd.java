/*
 * Loads a single native ad through the com.facebook.ads SDK, with or without a bid payload, and
 * passes rendering to MetaNativeBinder when show gets a target view. Both load paths create a new
 * NativeAd with a NativeAdListener2. That listener turns SDK callbacks into the base class notify
 * calls, so the same load, failure, click and impression events reach the framework whichever path
 * started the load.
 */
package app.ads.meta;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import bid.BidInfo;
import core.AppContextHolder;
import adapter.AdAdapter;
import adapter.NativeAdConfig;
import render.NativeAdView2;
import app.config.FeatureFlags;

/**
 * Holds one NativeAd at a time. Each load replaces it, and show binds whatever is held.
 */
public class MetaNativeAd extends AdAdapter<NativeAd> {
    public final String tag = MetaNativeAd.class.getSimpleName();
    public NativeAd nativeAd;
    
    /**
     * Placement id from the last load, used only in log messages.
     */
    public String adId = "";
    public MetaNativeAd(NativeAdConfig cfg) {
        super(cfg);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        // Replaces any held NativeAd with a new one; the earlier instance is not destroyed here.
        nativeAd = new NativeAd(context, adId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener2()).build());
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
        this.adId = adId;
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        nativeAd = new NativeAd(context, adId);
        // getAdString supplies the bid payload. A null bidInfo throws at this call.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withBid(bidInfo.getAdString())
                .withAdListener(new NativeAdListener2())
                .build());
    }


    /**
     * An inner class, so each callback reaches this adapter's notify methods and current adId.
     */
    public class NativeAdListener2 implements NativeAdListener {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 加载失败，adId：" + adId
                    + " code：" + adError.getErrorCode()
                    + " message：" + adError.getErrorMessage());
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 加载成功，adId：" + adId);
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 点击，adId：" + adId);
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Unlike the other callbacks this one logs nothing. One SDK impression reports both
            // shown and impression.
            notifyShown();
            notifyImpression();
        }
    }


    @Override
    public boolean show(NativeAdView2 adView) {
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 开始调用show，adId：" + adId);
        // A view without a Context cannot host the SDK MediaViews the binder creates, so it is
        // rejected before any binding.
        if (adView == null || adView.getContext() == null) {
            return false;
        }

        if (nativeAd != null) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [原生] 开始show，直接回调show成功，adId：" + adId);
            // A new binder is made for each show, and its render result, true for a non-null ad,
            // is returned.
            return new MetaNativeBinder(nativeAd, this).render(adView);
        }
        return false;
    }

    @Override
    public void destroy() {
        // Nulled after destroy so a later show returns false.
        if (nativeAd != null){
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
