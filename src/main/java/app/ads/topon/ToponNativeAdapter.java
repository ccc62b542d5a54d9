/*
 * Adapts an ATNative placement to the AdAdapter lifecycle. load creates the ATNative with load and
 * ad-source listeners and sends a request. show takes the cached NativeAd, wires impression, click
 * and close callbacks, and hands view binding to NativeAdRenderer. destroy cancels the pending
 * timer and releases the ad. A loaded-slot registry on the ToponPlatform registered as platform 26
 * is shared across these calls. A successful load adds adId to it, while show, refreshAd and a
 * load with nothing ready remove it. A load completing for an adId already present is reported as
 * a failure.
 */
package app.ads.topon;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.jalvator.ads.adapter.topon.ToponPlatform;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import ads.lifecycle.TaskScheduler;

import app.adloader.AdPlatformManager;
import app.config.FeatureFlags;

import core.AppContextHolder;

import bid.BidInfo;

import adapter.AdAdapter;
import base.AdPlatform;
import adapter.NativeAdConfig;

import render.NativeAdView2;

import model.AdInfo;

public class ToponNativeAdapter extends AdAdapter<ATNative> {
    public final String TAG = ToponNativeAdapter.class.getSimpleName();

    /**
     * Created by each load and nulled by destroy; every other use checks it for null first.
     */
    public ATNative atNative;
    /**
     * Set by show from the ATNative cache, and destroyed and cleared by destroy.
     */
    public NativeAd nativeAd;
    /**
     * Slot id from the latest load, and the key into the platform's loaded-slot registry; it is
     * empty before the first load.
     */
    public String adId = "";
    /**
     * Stays at -1 until a load maps the winning source. The notify calls use their network-id
     * overloads only when it is above -1, and 4 switches on the bid-eCPM and trackPaid paths.
     */
    public int networkFirmId = -1;
    /**
     * Reset to 0 by each load. It is filled either by estimateBidEcpm after a bid fill or by the
     * estimateEcpm fallback when loading completes first.
     */
    public double ecpm = 0;
    /**
     * Pending estimateBidEcpm run; it is cancelled by destroy and by a completed load whose source
     * maps to 4.
     */
    public RunnableScheduledFuture<?> timeoutTask;

    public ToponNativeAdapter(NativeAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void refreshAd() {
        // Clears the load state, discards a custom-adapter ad at the top of the cache, and drops
        // adId from the registry. This keeps the next load from being rejected as a duplicate.
        resetLoadState();
        if(atNative != null) {
            ATAdStatusInfo adStatusInfo = atNative.checkAdStatus();
            if(adStatusInfo != null) {
                ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                if(atTopAdInfo != null && EcpmHelper.isCustomAdmob(atTopAdInfo.getExtInfoMap())) {
                    // take the custom adapter's ad out of the cache and drop it
                    atNative.getNativeAd();
                }
            }
        }
        unregisterLoadedAd();
    }

    @Override
    public boolean show(NativeAdView2 nativeAdView) {
        // The slot is unregistered before the ad is taken, so once this ad is consumed the slot
        // can load again.
        resetLoadState();
        unregisterLoadedAd();
        if(FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [原生] 开始调用show，adId：" + adId);
        }
        if (atNative != null) {
            nativeAd = atNative.getNativeAd();
            if (nativeAd == null && FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [原生] 展示失败33 nativeAd 为空");
            }
            // The status is read after nativeAd was already taken, so the discard below never
            // replaces the ad that is about to be shown.
            ATAdStatusInfo adStatusInfo = atNative.checkAdStatus();
            if (adStatusInfo != null) {
                ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                if(atTopAdInfo != null && EcpmHelper.isCustomAdmob(atTopAdInfo.getExtInfoMap())) {
                    // take the custom adapter's ad out of the cache and drop it
                    atNative.getNativeAd();
                }
            }
        }
        // Fails when the cache gave no ad or no view was passed.
        if (nativeAd == null || nativeAdView == null) {
            if(FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [原生] 展示失败3 nativeAd 为空");
            }
            return false;
        }
        if(FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [原生] 开始show，adId：" + adId);
        }
        nativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                if(FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [原生] show成功，adId：" + adId);
                }
                // Impressions use the network-id overload when the source is known. For network 4,
                // the impression entity is also turned into an AdInfo by createBidResult with 3
                // and passed to trackPaid.
                if (networkFirmId > -1) {
                    notifyShown(networkFirmId);
                    if (networkFirmId == 4) {
                        AdInfo adInfo = EcpmHelper.createBidResult(entity, 3) ;
                        trackPaid(adInfo);
                    }
                } else {
                    notifyShown();
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                if(FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [原生] 点击，adId：" + adId);
                }
                if (networkFirmId > -1) {
                    notifyClicked(networkFirmId);
                } else {
                    notifyClicked();
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
            }

            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean b) {
            }
        });
        // The SDK's close button is forwarded as an ordinary close.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo entity) {
                notifyClosed();
            }
        });
        // A new renderer is built per show, and its result is the result of show.
        NativeAdRenderer renderer = new NativeAdRenderer(nativeAd);
        return renderer.render(nativeAdView);
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }

    @Override
    public void destroy() {
        // Cancels the timer first so estimateBidEcpm cannot run against a destroyed adapter. A
        // second call finds everything null and only logs.
        if(FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [原生] 调用destroy");
        }
        if(timeoutTask != null) {
            TaskScheduler.cancelTask(timeoutTask);
            timeoutTask = null;
        }
        if(nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        atNative = null;
    }

    @Override
    public boolean isAdUnavailable() {
        // Unavailable when there is no ATNative, no status, or the status is not ready.
        return atNative == null || atNative.checkAdStatus() == null || (!atNative.checkAdStatus().isReady());
    }

    @Override
    public void load(String slotId, Map<String, Object> extraData) {
        // adId and ecpm are reset before the new ATNative exists, so callbacks from this request
        // read the new slot and a zero eCPM.
        adId = slotId;
        ecpm = 0;
        if(FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [原生] 开始加载，adId：" + slotId);
        }
        Context context = AppContextHolder.getInstance().getContext();
        atNative = new ATNative(context, slotId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // This local ecpm shadows the field and stays 0 unless the top source maps to 4.
                // In that case the timer is cancelled, and the field is used or, if not positive,
                // filled by estimateEcpm(2.5, 20.5, placementId). For example, if estimateBidEcpm
                // already stored 3.2, the loaded eCPM is 3.2; if it has not run, the fallback
                // supplies it.
                double ecpm = 0;
                if (atNative != null && atNative.checkAdStatus() != null) {
                    ATAdStatusInfo adStatusInfo = atNative.checkAdStatus();
                    ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        networkFirmId = EcpmHelper.mapNetworkFirmId(atTopAdInfo.getNetworkFirmId());
                        if(networkFirmId == 4) {
                            if(timeoutTask != null) {
                                TaskScheduler.cancelTask(timeoutTask);
                            }
                            if(!(ToponNativeAdapter.this.ecpm > 0)) {
                                ToponNativeAdapter.this.ecpm = EcpmHelper.estimateEcpm(2.5, 20.5, atTopAdInfo.getPlacementId());
                            }
                            ecpm = ToponNativeAdapter.this.ecpm;
                        }
                    }
                }
                // Set before the checks below, so the loaded eCPM is recorded even when those
                // checks turn the load into a failure.
                setLoadedEcpm(ecpm);

                // Platform 26 must be a ToponPlatform, or the load fails with -2006. An adId
                // already in its registry fails with -2009.
                AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
                if(!(adPlatform instanceof ToponPlatform)) {
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 26error : adPlatform error adId : " + slotId);
                    return;
                }
                if(((ToponPlatform)adPlatform).hasLoadedAdId(slotId)) {
                    notifyLoadFailed(-2009, 0, "load interstitial exception, platformId = 26error : ad has loaded adId : " + slotId);
                    return;
                }
                // A load callback with no top ad info is reported as -9999 rather than as a
                // success.
                if(!(atNative != null && atNative.checkAdStatus() != null && atNative.checkAdStatus().getATTopAdInfo() != null)) {
                    if(FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [原生] 加载失败，adId：" + slotId + " code：" + (-9999) + " message：" + "failedToReceiveAd");
                    }
                    notifyLoadFailed(-9999, 0, "failedToReceiveAd");
                } else {
                    ATAdStatusInfo adStatusInfo = atNative.checkAdStatus();
                    ATAdInfo atTopAdInfo = adStatusInfo.getATTopAdInfo();
                    // An ad reported by EcpmHelper.isCustomAdmob is discarded and fails with code
                    // 3, and is never registered.
                    if(atTopAdInfo != null && EcpmHelper.isCustomAdmob(atTopAdInfo.getExtInfoMap())) {
                        resetLoadState();
                        // take the custom adapter's ad out of the cache and drop it
                        atNative.getNativeAd();
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [原生] 加载到自定义Adapter，强制失败，adId：" + slotId);
                        }
                        notifyLoadFailed(3, 0, "load failed custom");
                    } else {
                        // Registers the slot before notifying success, so a second completion for
                        // the same adId hits the -2009 check above.
                        registerLoadedAd();

                        if(atTopAdInfo != null) {
                            networkFirmId = EcpmHelper.mapNetworkFirmId(atTopAdInfo.getNetworkFirmId());
                        }
                        // The bid price is set before notifyLoaded, so listeners of the load see
                        // it.
                        updateEcpm(atTopAdInfo);

                        if(FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [原生] 加载成功，adId：" + slotId);
                        }
                        if (networkFirmId > -1) {
                            notifyLoaded(networkFirmId);
                        } else {
                            notifyLoaded();
                        }
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                setLoadedEcpm(0);

                // The SDK error code is parsed into the secondary code and stays -100 when the
                // error is null or its code is not numeric. For example, "2001" gives 2001 and
                // "abc" gives -100; the primary code is always -1001.
                int code = -100;
                String message;
                if(adError != null) {
                    String adCode = adError.getCode();
                    message = adError.getDesc();
                    try {
                        code = Integer.parseInt(adCode);
                    } catch (Exception e) {
                        // keep the default code
                    }
                } else {
                    message = "failedToReceiveAd";
                }
                if(FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [原生] 加载失败，adId：" + slotId + " code：" + code + " message：" + message);
                }
                notifyLoadFailed(-1001, code, message);
            }
        });
        atNative.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceAttempt(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                if(atAdInfo != null) {
                    if(FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [原生] Source开始竞价，adId：" + slotId + " atAdInfo:" + atAdInfo.getAdsourceId());
                    }
                }
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                if(atAdInfo != null) {
                    if(FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [原生] Source竞价成功，adId：" + slotId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    // A bid fill mapping to 4 schedules estimateBidEcpm 30 ms later. Each such
                    // fill replaces timeoutTask, and a load completing first cancels the latest
                    // one.
                    int domain = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                    if(domain == 4) {
                        timeoutTask = TaskScheduler.scheduleTask(()-> estimateBidEcpm(atAdInfo), 30L, TimeUnit.MILLISECONDS);
                    }
                }
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                if(atAdInfo != null) {
                    if(FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [原生] Source竞价失败，adId：" + slotId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    int domain = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                    // Only bid failures mapping to 4 are reported, always with network id 4.
                    if(domain == 4) {
                        notifyBidFailed(4);
                    }
                }
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {

            }

            // Writes the field ecpm, so a later load completion reuses it instead of the fallback
            // estimate. If the ATNative is gone or the entity is null, 0 is reported.
            private void estimateBidEcpm(ATAdInfo entity) {
                if(atNative != null && entity != null) {
                    ecpm = EcpmHelper.getLoadManagerEcpm(atNative, entity, "d");
                    if(FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [原生] 计算" + "ecpm" + 1 + "：" + ecpm);
                    }
                    notifyBidEcpm(ecpm, 4);
                } else {
                    notifyBidEcpm(0, 4);
                }
            }
        });
        // When an ad is still ready, the registry entry is kept. The resulting load completion for
        // the same adId then fails with -2009.
        if(!(atNative.checkAdStatus() != null && atNative.checkAdStatus().isReady())) {
            unregisterLoadedAd();
        }
        atNative.makeAdRequest();
    }

    /**
     * Both registry helpers do nothing when platform 26 is not a ToponPlatform.
     */
    public final void registerLoadedAd() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if(adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).addLoadedAdId(adId);
        }
    }

    public final void unregisterLoadedAd() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if(adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).removeLoadedAdId(adId);
        }
    }

    /**
     * For sources that EcpmHelper.isAdmobNetwork reports true, the bid price is the adapter's own
     * ecpm field. All others use the SDK's entity eCPM. A null entity leaves the bid price
     * unchanged.
     */
    public final void updateEcpm(ATAdInfo entity) {
        if(entity != null) {
            if(EcpmHelper.isAdmobNetwork(entity.getNetworkFirmId())) {
                if(FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [原生] 计算" + "ecpm" + 2 + "：" + ecpm);
                }
                double ecpmF = ecpm;

                setBidPrice(ecpmF);
            } else {
                setBidPrice(entity.getEcpm());
            }
        }
    }

}
