/*
 * Loads one full-screen interstitial through the com.facebook.ads SDK and shows it on request.
 * onBidResult loads with a bid payload and load loads without one. Both create a fresh
 * InterstitialAd and an InterstitialListener that maps SDK callbacks to the base class notify
 * methods. Clicks are counted from each show; when the configured click limit is reached, the
 * SDK's foreground ad activity is finished and reported as closed.
 */
package app.ads.meta;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import bid.BidInfo;
import app.adloader.AdConfigManager2;
import core.AppContextHolder;
import ads.lifecycle.ForegroundTracker;
import adapter.AbstractAdPlatform;
import adapter.AdConfig2;
import app.config.FeatureFlags;

public class MetaInterstitialAd extends AbstractAdPlatform<InterstitialAd> {

    public InterstitialAd interstitialAd;

    /**
     * Placement id from the last load, used only in log messages.
     */
    public String adId = "";
    /**
     * Counts clicks since the last show call. show resets it and onAdClicked compares it with the
     * click limit.
     */
    public int showCount;
    public MetaInterstitialAd(AdConfig2 cfg) {
        super(cfg);
        showCount = 0;
    }

    @Override
    public void onBidResult(String adId, BidInfo bidInfo) {
        this.adId = adId;
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        // Each load replaces the held ad with a new instance, so show targets the most recent
        // request.
        interstitialAd = new InterstitialAd(context, adId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withBid(bidInfo.getAdString())
                .withAdListener(new InterstitialListener())
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        interstitialAd = new InterstitialAd(context, adId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(new InterstitialListener())
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 开始调用show，adId：" + adId);
        // False before any load or after destroy. Otherwise the SDK's own show result is returned
        // unchanged.
        if(interstitialAd == null) {
            return false;
        }
        // Resetting here makes the click limit apply to each display, not to the whole ad object.
        showCount = 0;
        if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 开始show，adId：" + adId);
        return interstitialAd.show();
    }

    public final void finishAdActivity() {
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        // Only an activity whose class name contains com.facebook.ads and is not already finishing
        // is closed, so an app screen at the top is left alone.
        if (activity != null && activity.getClass().getName().contains("com.facebook.ads") && !activity.isFinishing()) {
            activity.finish();
            notifyClosed();
        }
    }

    @Override
    public boolean closeAdActivity() {
        // Same check as finishAdActivity, but it reports whether an activity was actually closed.
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        if (activity != null && activity.getClass().getName().contains("com.facebook.ads") && !activity.isFinishing()) {
            activity.finish();
            notifyClosed();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Nulled after destroy so a later show returns false.
            interstitialAd = null;
        }
    }

    public class InterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 关闭，adId：" + adId);
            notifyClosed();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 加载失败，adId：" + adId
                    + " code：" + adError.getErrorCode()
                    + " message：" + adError.getErrorMessage());
            // Interstitial load failed
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 加载成功，adId：" + adId);
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] 点击：" + adId);
            notifyClicked();

            // Example: with a limit of 2, the first click is only counted and the second finishes
            // the ad activity. A limit of 0 or less never closes it.
            ++showCount;
            int maxShow = AdConfigManager2.getInstance().getFacebookClickLimit();
            if (maxShow > 0 && showCount >= maxShow) {
                finishAdActivity();
            }
        }


        @Override
        public void onLoggingImpression(Ad ad) {
            if(FeatureFlags.enabled) AdLog.d("third","[Meta] [插页] show成功，adId：" + adId);
            // One SDK impression fires both the shown and the impression notifications.
            notifyShown();
            notifyImpression();
        }
    }

}
