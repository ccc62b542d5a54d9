/*
 * Wraps a Google Mobile Ads interstitial as an AbstractAdPlatform. load posts a request to the
 * main thread with an optional floor price taken from the ext map. The load callback stores the
 * ad, attaches paid and full-screen callbacks, and decides the bid price before notifying the base
 * class. show copies the loaded adapter's source ids and shows the stored ad; those ids later
 * choose between the indexed and plain click and shown notifications. The floor price is cached
 * after load so paid events only report revenue that differs from it, and a click counter reset on
 * each show can finish the ad activity once a configured limit is reached.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import core.AppContextHolder;
import bid.BidInfo;
import util.CommonUtil;
import app.adloader.AdConfigManager2;
import app.config.FeatureFlags;
import ecpm.EcpmReporter;
import ecpm.EcpmUtils;
import ads.lifecycle.ForegroundTracker;
import model.AdInfo;
import adapter.AbstractAdPlatform;
import adapter.AdConfig2;

import java.util.Map;
import java.util.Random;

public class AdmobInterstitialAd extends AbstractAdPlatform<InterstitialAd> {
    /**
     * Prefixes the message passed to notifyShowFailed when the ad cannot be shown.
     */
    public final String tag = AdmobInterstitialAd.class.getSimpleName();

    /**
     * Null until onAdLoaded stores the loaded ad; show returns false while it is null, and destroy
     * sets it back to null.
     */
    public InterstitialAd interstitialAd;
    public String adId = "";
    /**
     * Bound to the main looper, so the runnable posted by load, including the InterstitialAd.load
     * call, runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts clicks since the last show; show resets it to 0, and InterstitialCallback.onAdClicked
     * compares it against the configured click limits.
     */
    public int clickCount = 0;

    /**
     * Filled from the loaded adapter response in onAdLoaded and again in show;
     * AdmobAdUtils.getPlatformCode maps it to the index used by the indexed notify calls, and it
     * stays empty when no response info was read.
     */
    public String adSourceId = "";

    public String adSourceInstanceId = "";

    /**
     * Normalized floor price of the last load that had one, or -1 before any such load;
     * onPaidEvent skips the revenue report when the paid eCPM normalizes to this same value.
     */
    public double cachedPrice = -1;

    /**
     * Copied from the arg_transparent_for_admob extra during load.
     */
    public boolean transparent = false;

    public AdmobInterstitialAd(AdConfig2 config) {
        super(config);
    }

    @Override
    public void onBidResult(String eventName, BidInfo bidInfo) {

    }

    /**
     * Returns false when nothing is loaded or no activity is given. Otherwise it refreshes the ad
     * source ids and hands the ad to the SDK, returning true before the SDK reports success or
     * failure through InterstitialCallback.
     */
    @Override
    public boolean show(@Nullable Activity page) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [插页] 开始调用show，adId："+adId);
        }

        if (this.interstitialAd == null) {
            return false;
        }

        if (page == null) {
            return false;
        }

        // get adsource
        try {
            AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null) {
                adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();
            }
        } catch (Exception e) {
            // A missing response info throws here and is only printed, leaving the ids from the
            // load callback in place.
            e.printStackTrace();
        }

        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [插页] 开始show，adId："+adId);
        }
        // Resetting here makes the click limits count per showing rather than per loaded ad.
        clickCount = 0;
        interstitialAd.show(page);
        return true;
    }

    /**
     * Finishes the top ad activity only when its class name contains the Google AdActivity name
     * and it is not already finishing; called when the AdMob click limit is reached.
     */
    public final void finishAdActivity() {
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        if (activity != null && activity.getClass().getName().contains("com.google.android.gms.ads.AdActivity") && !activity.isFinishing()) {
            activity.finish();
        }
    }


    /**
     * Finishes the top ad activity only when its class name contains the Facebook ads package and
     * it is not already finishing; called when the Facebook click limit is reached.
     */
    public final void finishFacebookActivity() {
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        if (activity != null && activity.getClass().getName().contains("com.facebook.ads") && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Sets the bid price only for a positive floor price that beats the stored floor eCPM for key
     * adId_4, or, when no positive eCPM is stored, beats the server bid; it then always calls
     * notifyLoaded. For example, price 2.5 with a stored 3.0 sets nothing, while with nothing
     * stored and server bid -1 it sets 2.5.
     */
    public final void handleFloorPrice(double price, double serverBid) {
        if (price > 1e-12) {
            String key = adId + "_" + String.valueOf(4);
            double floorEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if(floorEcpm > 1e-12){
                if (price > floorEcpm) {
                    setBidPrice(price);
                }
            }else {
                if (price > serverBid) {
                    setBidPrice(price);
                }
            }
        }
        notifyLoaded();
    }

    /**
     * Same price rule as handleFloorPrice, but reports the load through notifyLoaded(index) with
     * the platform code of the ad source.
     */
    public final void handleFloorPriceIndexed(double price, int index, double serverBid) {
        if (price > 1e-12) {
            String key = adId + "_" + String.valueOf(4);
            double floorEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if(floorEcpm > 1e-12){
                if (price > floorEcpm) {
                    setBidPrice(price);
                }
            }else {
                if (price > serverBid) {
                    setBidPrice(price);
                }
            }
        }
        notifyLoaded(index);
    }

    @Override
    public void destroy() {
        // Only drops the reference, after which show returns false until another load completes.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Finishes the top ad activity if its class name matches any of four ad SDK package names and
     * it is not already finishing, returning true only in that case.
     */
    @Override
    public boolean closeAdActivity() {
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        if (activity != null && (activity.getClass().getName().contains("com.google.android.gms.ads.AdActivity") || activity.getClass().getName().contains("com.facebook.ads") || activity.getClass().getName().contains("com.mbridge.msdk") || activity.getClass().getName().contains("sg.bigo.ads."))
                && !activity.isFinishing()) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void load(String adId_, Map<String, Object> ext) {
        if(CommonUtil.isTestMode(getConfig())){
            this.adId = adId_;
        }else {
            this.adId = adId_;
        }
        // The whole load runs later on the main thread; any exception inside it is reported as
        // load failure -2006 instead of escaping.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Admob] [插页] 开始加载，adId："+adId);
                    }

                    Context context = AppContextHolder.getInstance().getContext();
                    String floor = "";
                    double price = -1;
                    double bid = -1;
                    boolean isTransparent = false;
                    try {
                        if (ext != null) {
                            floor = (String) ext.get("arg_cpm_for_floor");
                            if(!TextUtils.isEmpty(floor)){
                                // The floor extra is divided by 100, so "250" gives a price of
                                // 2.5; a cast or parse failure leaves price at -1 and also skips
                                // the server bid.
                                price = Double.parseDouble(floor) / 100.0f;
                            }
                            // the server bid is only read once the floor was read without error
                            try {
                                // A missing server bid throws on unboxing, leaving bid at -1 and
                                // skipping the transparent flag.
                                bid = (double) ext.get("arg_cpm_for_server");
                                isTransparent = (boolean) ext.get("arg_transparent_for_admob");
                                transparent = isTransparent;
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Final copies are needed for the anonymous callback; -1 means no floor or
                    // server bid was given.
                    final double finalPrice = price;
                    final double finalServerBid = bid;
                    // The raw floor string, not the divided price, goes to createRequestWithBid.
                    InterstitialAd.load(context, adId, AdmobAdUtils.createRequestWithBid(context, floor).build(), new InterstitialAdLoadCallback() {

                        // Builds the paid AdInfo from the SDK value and the current ad source ids.
                        // When the load carried a floor, it marks the info as a floor bid and
                        // reports revenue only if the normalized eCPM differs from cachedPrice;
                        // notifyPaid and trackPaid run in every case.
                        private void onPaidEvent(double floorCpm, AdValue adValue) {
                            AdInfo adInfo = AdmobAdUtils.buildPaidInfo(2, adValue, adSourceId, adSourceInstanceId);

                            if(CommonUtil.isTestMode(getConfig())){
                                // Test mode attaches a random value from 0 to 99.
                                adInfo.setTestValue(new Random().nextInt(100));
                            }

                            // 底价竞价
                            if(floorCpm>0){
                                if(EcpmUtils.normalize(adInfo.getEcpm())!=cachedPrice){
                                    EcpmReporter.getInstance().reportRevenue(adId, adInfo.getEcpm());
                                }
                                adInfo.setFloorBid(true);
                            }

                            notifyPaid(adInfo);
                            trackPaid(adInfo);
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Only floor-priced loads report the failure, with the divided price.
                            if(finalPrice>0){
                                EcpmReporter.getInstance().reportLoadFailed(adId, finalPrice);
                            }
                            if (FeatureFlags.enabled) {
                                AdLog.d("third", "[Admob] [插页] 加载失败，adId："+adId+" code："+loadAdError.getCode()+" message："+loadAdError.toString());
                            }
                            // SDK failures use code -1001, with the SDK error code as the detail.
                            notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            if (FeatureFlags.enabled) {
                                AdLog.d("third", "[Admob] [插页] 加载成功，adId："+adId);
                            }
                            // Stored first so show works and the response info below can be read
                            // from it.
                            interstitialAd = ad;
                            // The listener captures this load's floor price, so later paid events
                            // are judged against it.
                            ad.setOnPaidEventListener(adValue -> onPaidEvent(finalPrice, adValue));

                            InterstitialCallback callback = new InterstitialCallback();
                            ad.setFullScreenContentCallback(callback);

                            // cachedPrice is updated only for floor-priced loads, so a load
                            // without a floor keeps the previous value.
                            if(finalPrice>0) {
                                //cpm 底价策略 上报底价
                                EcpmReporter.getInstance().reportLoaded(adId, finalPrice);
                                cachedPrice = EcpmUtils.normalize(finalPrice);
                            }

                            // get adsource
                            try {
                                AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
                                if (loadedAdapterResponseInfo != null) {
                                    adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                                    adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();

                                    // A platform code above -1 selects the indexed load
                                    // notification; otherwise, and also when adapter info is
                                    // missing or an exception occurs, the plain one is used, so
                                    // every path shown reaches a load notification.
                                    int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
                                    if(platformCode>-1){
                                        handleFloorPriceIndexed(finalPrice, platformCode, finalServerBid);
                                    }else {
                                        handleFloorPrice(finalPrice, finalServerBid);
                                    }
                                }else {
                                    handleFloorPrice(finalPrice, finalServerBid);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                handleFloorPrice(finalPrice, finalServerBid);
                            }
                        }
                    });


                } catch (Exception e) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Admob] [插页] 加载失败，adId："+adId+" code："+ -2006 +" message："+ ThrowableLogHelper.exception(e));
                    }
                    // The message embeds the exception text, and the SDK detail code is 0 because
                    // no SDK error exists here.
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 4error : " + ThrowableLogHelper.exception(e));
                }

            }
        });
    }

    /**
     * Relays full-screen events to the base notifications, using the platform code of adSourceId
     * when it is above -1.
     */
    class InterstitialCallback extends FullScreenContentCallback {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Admob] [插页] 点击，adId："+adId);
            }
            int p = AdmobAdUtils.getPlatformCode(adSourceId);
            if(p>-1){
                notifyClicked(p);
            } else{
                notifyClicked();
            }

            // With an AdMob limit of 2, the second click since show finishes the Google ad
            // activity. The Facebook limit is checked separately against the same counter, and a
            // limit of 0 or less disables each check.
            clickCount++;
            int num = AdConfigManager2.getInstance().getAdmobClickLimit();
            if (num > 0 && clickCount >= num) {
                finishAdActivity();
            }

            int fbClickNum = AdConfigManager2.getInstance().getFacebookClickLimit();
            if (fbClickNum > 0 && clickCount >= fbClickNum) {
                finishFacebookActivity();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Admob] [插页] 关闭，adId："+adId);
            }

            notifyClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Admob] [插页] show失败，adId："+adId+" code："+adError.getCode()+" message："+adError.toString());
            }
            // Show failures use code -4001, with the SDK error code and a message naming this
            // class and adId.
            notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adId + " | " + adError.toString());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Admob] [插页] show成功，adId："+adId);
            }

            int p = AdmobAdUtils.getPlatformCode(adSourceId);
            if(p>-1){
                notifyShown(p);
            }else{
                notifyShown();
            }
        }
    }
}
