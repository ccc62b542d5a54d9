/*
 * Wraps Google Mobile Ads native ads as an AdAdapter. load posts an AdLoader request to the main
 * thread with an optional floor and content URL, and the loader delivers native ads that are kept
 * or queued, priced and reported to the base class. The first ad delivered becomes nativeAd, which
 * show hands to AdmobNativeRenderer for the given view; later ads go into nativeAds, and a random
 * UUID is added to requestIds at the same time. One AdListener per load turns SDK click, open,
 * impression and close events into notifications, and the shared cachedPrice lets paid events skip
 * revenue reports that match the floor price.
 */
package ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import core.AppContextHolder;
import bid.BidInfo;
import util.CommonUtil;
import app.config.FeatureFlags;
import ecpm.EcpmReporter;
import ecpm.EcpmUtils;
import model.AdInfo;
import adapter.AdAdapter;
import adapter.NativeAdConfig;
import render.NativeAdView2;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class AdmobNativeAd extends AdAdapter<NativeAd> {
    public final String tag = AdmobNativeAd.class.getSimpleName();

    /**
     * Set by the first ad a load delivers while it is null; show renders it and destroy releases
     * it.
     */
    public NativeAd nativeAd;
    public String adId;

    /**
     * Ads delivered while nativeAd is already set, in arrival order. requestIds gets one UUID per
     * entry and both are cleared together, so the two lists stay the same length.
     */
    public final LinkedList<NativeAd> nativeAds = new LinkedList<>();
    public final LinkedList<UUID> requestIds = new LinkedList<>();
    /**
     * Filled from the kept ad's response info on load and show, and mapped by
     * AdmobAdUtils.getPlatformCode for the indexed notifications.
     */
    public String adSourceId = "";
    public String adSourceInstanceId = "";
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Normalized floor price of the last floor-priced delivery, or -1 before any; paid events with
     * the same normalized eCPM are not reported again.
     */
    public double cachedPrice = -1;

    public AdmobNativeAd(NativeAdConfig config) {
        super(config);
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }

    @Override
    public boolean show(NativeAdView2 adView) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [原生] 开始调用show，adId："+adId);
        }
        // Returns false without a view or context. Otherwise the result depends on AdmobNativeRenderer.
        if (adView == null || adView.getContext() == null) {
            return false;
        }
        // get adsource
        try {
              // Refreshes the ad source ids from the kept ad before rendering; a failure here is
              // printed and rendering still goes ahead.
              if(nativeAd.getResponseInfo() != null) {
                  AdapterResponseInfo loadedAdapterResponseInfo = nativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                  if (loadedAdapterResponseInfo != null) {
                      adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                      adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();
                  }
              }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [原生] 开始show，adId："+adId);
        }
        AdmobNativeRenderer shower = new AdmobNativeRenderer(nativeAd);
        if (shower.render(adView)) {
            return true;
        }
        return false;

    }

    /**
     * Sets the bid price for a positive floor price only when it beats the stored eCPM for key
     * adId_4, or beats the server bid when no positive eCPM is stored, and then always notifies
     * the load. With price 1.2, nothing stored and server bid 1.5, no bid price is set but
     * notifyLoaded still runs.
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
     * Same price rule as handleFloorPrice, reporting through notifyLoaded(index) with the ad
     * source's platform code.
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
        // Cancels a load runnable that has been posted but has not yet run.
        handler.removeCallbacksAndMessages(null);
        // Destroys and clears the kept ad and the queued ads in nativeAds.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            for (NativeAd queued : nativeAds) {
                queued.destroy();
            }
            nativeAds.clear();
            requestIds.clear();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void load(String adId_, Map<String, Object> ext) {
        if(CommonUtil.isTestMode(getConfig())){
            // Test mode replaces the given id with a fixed unit id.
            this.adId = "ca-app-pub-3940256099942544/2247696110";
        }else {
            this.adId = adId_;
        }

        String url = "";
        if (ext != null) {
            try {
                // The content URL is read before posting; a non-string value is ignored and leaves
                // the URL empty.
                url = (String) ext.get("arg_ad_content_url");
            } catch (Exception exception) {
            }
        }
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [原生] contentUrl："+url);
        }
        String finalUrl = url;
        // The request itself is built and sent on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getInstance().getContext();
                String floor = "";
                double price = -1f;
                double bid = -1f;
                try {
                    if (ext != null) {
                        floor = (String) ext.get("arg_cpm_for_floor");
                        if (!TextUtils.isEmpty(floor)) {
                            // The floor extra is divided by 100, so "180" becomes 1.8. A failure
                            // on the floor skips the server bid, and a missing server bid leaves
                            // bid at -1.
                            price = Double.parseDouble(floor) / 100f;
                        }
                        bid = (double) ext.get("arg_cpm_for_server");
                    }
                } catch (Exception e) {
                }
                final double finalPrice = price;
                final double finalServerBid = bid;
                AdLoader adLoader =
                        new AdLoader.Builder(context, adId)
                                .forNativeAd(nativeAd -> {
                                    // 此处已经加载成功
                                    if (AdmobNativeAd.this.nativeAd == null) {
                                        // Every delivered ad, kept or queued, goes through the
                                        // paid listener, pricing and load notification below.
                                        AdmobNativeAd.this.nativeAd = nativeAd;
                                    } else {
                                        // show only renders nativeAd, so queued ads wait here
                                        // until destroy releases them.
                                        nativeAds.add(nativeAd);
                                        requestIds.add(UUID.randomUUID());
                                    }
                                    // Each delivered ad gets its own paid listener that captures
                                    // this load's floor price. Floor-priced events are marked as
                                    // floor bids and report revenue only when the normalized eCPM
                                    // differs from cachedPrice.
                                    nativeAd.setOnPaidEventListener(adValue -> {
                                        AdInfo adInfo = AdmobAdUtils.buildPaidInfo(3, adValue, adSourceId, adSourceInstanceId);

                                        // 底价竞价
                                        if(finalPrice>0) {
                                            if (EcpmUtils.normalize(adInfo.getEcpm()) != cachedPrice) {
                                                EcpmReporter.getInstance().reportRevenue(adId, adInfo.getEcpm());
                                            }
                                            adInfo.setFloorBid(true);
                                        }

                                        notifyPaid(adInfo);
                                        trackPaid(adInfo);
                                    });
                                    if (FeatureFlags.enabled) {
                                        AdLog.d("third", "[Admob] [原生] 加载成功，adId："+adId);
                                    }

                                    //cpm 底价策略 上报底价
                                    if(finalPrice>0) {
                                        // Reported on every delivery of a floor-priced load, after
                                        // which cachedPrice holds its normalized value.
                                        EcpmReporter.getInstance().reportLoaded(adId, finalPrice);
                                        cachedPrice = EcpmUtils.normalize(finalPrice);
                                    }

                                    // get adsource
                                    try {
                                        // Source info comes from the kept nativeAd, not from the
                                        // ad just delivered. A platform code above -1 picks the
                                        // indexed notification; any other outcome, including an
                                        // exception, falls back to the plain one.
                                        AdapterResponseInfo loadedAdapterResponseInfo = AdmobNativeAd.this.nativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                                        if (loadedAdapterResponseInfo != null) {
                                            adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                                            adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();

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

                                })
                                .withAdListener(new AdListener() {

                                    // Tracks whether a click was reported since the last
                                    // impression, close or open, so onAdOpened does not report the
                                    // same click twice.
                                    public boolean clicked = false;
                                    @Override
                                    public void onAdClicked() {
                                        clicked = true;
                                        if (FeatureFlags.enabled) {
                                            AdLog.d("third", "[Admob] [原生] 点击，adId："+adId);
                                        }
                                        int p = AdmobAdUtils.getPlatformCode(adSourceId);
                                        if(p>-1){
                                            notifyClicked(p);
                                        } else{
                                            notifyClicked();
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        clicked = false;
                                        if (FeatureFlags.enabled) {
                                            AdLog.d("third", "[Admob] [原生] 关闭，adId："+adId);
                                        }
                                        notifyClosed();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        if(finalPrice>0) {
                                            EcpmReporter.getInstance().reportLoadFailed(adId, finalPrice);
                                        }
                                        if (FeatureFlags.enabled) {
                                            AdLog.d("third", "[Admob] [原生] 加载失败，adId："+adId+" code："+loadAdError.getCode()+" message："+loadAdError.toString());
                                        }
                                        // Load failures use code -1001, with the SDK error code as
                                        // the detail.
                                        notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // impression
                                        clicked = false;
                                        if (FeatureFlags.enabled) {
                                            AdLog.d("third", "[Admob] [原生] show成功，adId："+adId);
                                        }

                                        int p = AdmobAdUtils.getPlatformCode(adSourceId);
                                        if(p>-1){
                                            notifyShown(p);
                                        }else{
                                            notifyShown();
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        // an open without a preceding click is counted as a click
                                        if(!clicked) {
                                            int p = AdmobAdUtils.getPlatformCode(adSourceId);
                                            if (p > -1) {
                                                notifyClicked(p);
                                            } else {
                                                notifyClicked();
                                            }
                                        }
                                        clicked = false;
                                        notifyOpened();
                                    }

                                })
                                .build();

                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Admob] [原生] 开始加载，adId："+adId);
                }

                // The raw floor string, not the divided price, goes into the AdMobAdapter extras
                // as rusd; without a floor the bundle is sent empty.
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(floor)) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "设置Admob底价："+floor);
                    }
                    bundle.putString("rusd", floor);
                }
                // The content URL is attached only when it is non-null and non-empty.
                if(finalUrl!=null && !finalUrl.isEmpty()){
                    adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).setContentUrl(finalUrl).build());
                }else {
                    adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
                }
            }
        });
    }

}
