/*
 * Wraps the SDK splash ad. load builds an ATSplashAd whose listener turns SDK events into the base
 * class's notify calls, and show places the ad into a container view of the given activity. A
 * platform object fetched under 26 keeps the set of loaded ad ids. A successful load adds this
 * adId, while show, cancelLoad and a load that starts without a ready ad remove it. Bid prices
 * come two ways: source-bidding callbacks schedule a delayed fallback report, and onAdLoaded
 * cancels it and computes a splash eCPM when the mapped network id is 4. Calls are expected in the
 * order load, show, destroy.
 */
package app.ads.topon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.jalvator.ads.adapter.topon.ToponPlatform;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.adloader.AdConfigManager2;
import app.adloader.AdPlatformManager;
import app.config.FeatureFlags;
import ads.lifecycle.ForegroundTracker;
import ads.lifecycle.TaskScheduler;
import adapter.AdConfig2;
import base.AdPlatform;
import adapter.AbstractSplashAd;
import bid.BidInfo;
import core.AppContextHolder;
import executor.TaskExecutor;
import model.AdInfo;

public class ToponSplashAd extends AbstractSplashAd<ATSplashAd> {
    private final String tag = ToponSplashAd.class.getSimpleName();

    private String adId = "";
    /**
     * -1 means no mapped network id is known yet, and the notify calls then use their form without
     * an id.
     */
    private int networkFirmId = -1;
    /**
     * Reset on each show and compared with the configured click limit in onAdClick.
     */
    private int clickCount = 0;
    private ATSplashAd splashAd;
    /**
     * Fallback bid report scheduled by onAdSourceBiddingFilled; each new schedule overwrites the
     * previous reference, and onAdLoaded cancels it for network 4.
     */
    private RunnableScheduledFuture<?> timeoutFuture;
    /**
     * Set to whatever view show used, whether created here or found by name in the activity.
     */
    private ViewGroup container;
    /**
     * Set only when show created the FrameLayout itself, so hideContainer knows whether to detach
     * it or only hide it.
     */
    private ViewGroup createdContainer;

    public ToponSplashAd(AdConfig2 config) {
        super(config);
    }

    @Override
    public boolean isInvalid() {
        // Before load has built an SDK object the ad counts as invalid; after that, validity
        // follows the SDK's ready flag.
        if (splashAd != null) {
            return !splashAd.isAdReady();
        }

        return true;
    }

    @Override
    public void load(final int orientation, final String adId, final Map<String, Object> localInfo) {
        // Stored first because every callback and registry call below reads the field, not the
        // parameter.
        this.adId = adId;
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [开屏] 开始加载，adId：" + adId);
        }
        final Context context = AppContextHolder.getInstance().getContext();
        splashAd = new ATSplashAd(context, adId, new ATSplashExListener() {
            @Override
            public void onAdLoaded(boolean isTimeOut) {
                // ecpm stays 0.0 unless the mapped network id is 4. For another network the loaded
                // eCPM becomes 0.0, and reportEcpm later picks between this value and the SDK's
                // own eCPM.
                double ecpm = 0.0;
                if (splashAd != null && splashAd.checkAdStatus() != null && splashAd.checkAdStatus().getATTopAdInfo() != null) {
                    ATAdInfo atTopAdInfo = splashAd.checkAdStatus().getATTopAdInfo();
                    if (atTopAdInfo != null) {
                        networkFirmId = EcpmHelper.mapNetworkFirmId(atTopAdInfo.getNetworkFirmId());
                        if (networkFirmId == 4) {
                            // For network 4 the pending fallback report from
                            // onAdSourceBiddingFilled is cancelled, so it does not also run if it
                            // has not fired yet.
                            if (timeoutFuture != null) {
                                TaskScheduler.cancelTask(timeoutFuture);
                            }
                            ecpm = EcpmHelper.getSplashEcpm(atTopAdInfo);
                        }
                    }
                }

                setLoadedEcpm(ecpm);

                // The loaded-id registry lives on this platform object; if it is missing or of
                // another type, the load is reported as failed with -2006.
                AdPlatform toponPlatform = AdPlatformManager.getInstance().getPlatform(26);
                if (!(toponPlatform instanceof ToponPlatform)) {
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 26"
                            + "error : adPlatform error adId : " + adId);
                    return;
                }
                // An adId still registered by an earlier load that was never shown or cancelled
                // makes this load fail with -2009, so the same id is not reported loaded twice.
                if (((ToponPlatform) toponPlatform).hasLoadedAdId(adId)) {
                    notifyLoadFailed(-2009,
                            0, "load interstitial exception, platformId = 26"
                                    + "error : ad has loaded adId : " + adId);
                    return;
                }

                if (splashAd != null && splashAd.checkAdStatus() != null && splashAd.checkAdStatus().getATTopAdInfo() != null){
                    ATAdInfo atTopAdInfo = splashAd.checkAdStatus().getATTopAdInfo();
                    // Ads flagged by EcpmHelper.isCustomAdmob are rejected before the id is
                    // registered: load state is reset and failure code 3 is reported.
                    if (atTopAdInfo != null && EcpmHelper.isCustomAdmob(atTopAdInfo.getExtInfoMap())) {
                        resetLoadState();
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [开屏] 加载到自定义Adapter，强制失败，adId：" + adId);
                        }
                        notifyLoadFailed(3, 0, "load failed custom");
                        return;
                    }
                    // Registering only after every rejection check is what makes a later load of
                    // this id fail at the duplicate check until show or cancelLoad removes it.
                    registerLoadedAd();
                    if (atTopAdInfo != null) {
                        networkFirmId = EcpmHelper.mapNetworkFirmId(atTopAdInfo.getNetworkFirmId());
                    }
                    reportEcpm(atTopAdInfo, ecpm);
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [开屏] 加载成功，adId：" + adId);
                    }
                    // A mapped id of 0 or more is passed with the loaded event; -1 uses the plain
                    // notify.
                    if (networkFirmId > -1) {
                        notifyLoaded(networkFirmId);
                    } else {
                        notifyLoaded();
                    }
                } else {
                    // No top ad info after a load callback is treated as failure -9999.
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [开屏] 加载失败，adId：" + adId +
                                " code：-9999 message：failedToReceiveAd");
                    }
                    notifyLoadFailed(-9999, 0, "failedToReceiveAd");
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                setLoadedEcpm(0);
                // The SDK error code is a string. A null or non-numeric code leaves -100 because
                // the parse exception is swallowed. For example, "4001" gives 4001 and "x" gives
                // -100. The outer code passed on is always -1001.
                int errorCode = -100;
                String message;
                if (adError != null) {
                    String code = adError.getCode();
                    message = adError.getDesc();
                    try {
                        errorCode = Integer.parseInt(code);
                    } catch (Exception e) {
                    }
                } else {
                    message = "failedToReceiveAd";
                }

                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [开屏] 加载失败，adId：" + adId +
                            " code：" + errorCode + " message：" + message);
                }
                notifyLoadFailed(-1001, errorCode, message);
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [开屏] show成功，adId：" + adId);
                }
                // Paid tracking is sent only for mapped network 4, using a bid result that
                // EcpmHelper builds from the shown ad's info.
                if (networkFirmId > -1) {
                    notifyShown(networkFirmId);
                    if (networkFirmId == 4) {
                        AdInfo adInfo_ = EcpmHelper.createBidResult(adInfo, 5);
                        trackPaid(adInfo_);
                    }
                } else {
                    notifyShown();
                }
            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [开屏] 点击，adId：" + adId);
                }
                if (networkFirmId > -1) {
                    notifyClicked(networkFirmId);
                } else {
                    notifyClicked();
                }
                // Clicks are counted per show. When the configured limit is positive and reached,
                // for example on the second click with a limit of 2, finishAdActivity runs. A
                // limit of 0 or less turns this off.
                clickCount++;
                int maxClickCount = AdConfigManager2.getInstance().getAdmobClickLimit();
                if (maxClickCount > 0 && clickCount >= maxClickCount) {
                    finishAdActivity();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [开屏] 关闭，adId：" + adId);
                }
                // The container is hidden, and detached if show created it, before closing is
                // reported.
                hideContainer();
                notifyClosed();
            }

            @Override
            public void onAdLoadTimeout() {
                // A load timeout only clears the loaded eCPM; no failure is reported from here.
                setLoadedEcpm(0);
            }
            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {}
        }, 20 * 1000, "");
        splashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            // Reports a network-4 bid priced from the load manager's eCPM, or a bid of 0 when
            // destroy has cleared splashAd or no ad info was given.
            private void reportFallbackEcpm(ATAdInfo atAdInfo) {
                if (splashAd != null && atAdInfo != null) {
                    double price = EcpmHelper.getLoadManagerEcpm(splashAd, atAdInfo, "c");
                    notifyBidEcpm(price, 4);
                } else {
                    notifyBidEcpm(0, 4);
                }
            }

            public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                if (atAdInfo != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [开屏] Source开始竞价，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId());
                    }
                }
            }

            public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                if (atAdInfo != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [开屏] Source竞价成功，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        // The fallback report runs 30 ms later unless onAdLoaded cancels it first;
                        // only the most recently scheduled future can be cancelled.
                        timeoutFuture = TaskScheduler.scheduleTask(() -> {
                            reportFallbackEcpm(atAdInfo);
                        }, 30L, TimeUnit.MILLISECONDS);
                    }
                }
            }

            public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                if (atAdInfo != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [开屏] Source竞价失败，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        // A failed source bid is passed on only for mapped network 4; other
                        // networks only log.
                        notifyBidFailed(4);
                    }
                }
            }

            public void onAdSourceAttempt(ATAdInfo atAdInfo) {
            }

            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
            }

            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
            }
        });
        // splashAd is already the new SDK object here. If it reports no ready ad, the adId is
        // cleared from the registry so the duplicate check in onAdLoaded does not reject this
        // load. If it reports ready, the earlier registration stays.
        if (!splashAd.isAdReady()) {
            unregisterLoadedAd();
        }
        splashAd.loadAd();
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Reset and unregister happen first, so the id is freed for a new load even when show then
        // returns false.
        resetLoadState();
        unregisterLoadedAd();
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [开屏] 开始调用show，adId：" + adId);
        }
        clickCount = 0;
        if (splashAd != null && splashAd.isAdReady()) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [开屏] 开始show，adId：" + adId);
            }
            if (activity == null) {
                return false;
            }
            Intent intent = activity.getIntent();
            if (null == intent) {
                intent = new Intent();
            }

            // An optional container view id can be passed by name through the launching intent
            String containerIdStr = intent.getStringExtra("mintegral_intent_key_splash_ad_container");
            if (TextUtils.isEmpty(containerIdStr)) {
                // Without a named container, a new FrameLayout of full width and wrap-content
                // height is added to the first child of the content view. show returns false if
                // any part of that hierarchy is missing.
                View rootView = activity.findViewById(android.R.id.content);
                if (rootView == null) {
                    return false;
                }
                ViewGroup root = (ViewGroup) rootView;
                if (root.getChildCount() <= 0) {
                    return false;
                }
                ViewGroup decorView = (ViewGroup) root.getChildAt(0);
                if (decorView == null) {
                    return false;
                }
                container = new FrameLayout(decorView.getContext());
                createdContainer = container;
                container.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                decorView.addView(container, layoutParams);
                // The SDK show is posted through TaskExecutor, so show returns true before the ad
                // appears. The task reads splashAd and container when it runs and skips if destroy
                // has cleared splashAd.
                TaskExecutor.getInstance().post(() -> {
                    if (splashAd != null) {
                        splashAd.show(activity, container);
                    }
                });
            } else {
                // The extra holds a view id name resolved in the activity's package; an unknown
                // name resolves to 0 and show returns false.
                int containerId = activity.getResources().getIdentifier(containerIdStr, "id", activity.getPackageName());
                if (containerId <= 0) {
                    return false;
                }
                container = activity.findViewById(containerId);
                container.setVisibility(View.VISIBLE);
                TaskExecutor.getInstance().post(()->{
                    if (splashAd != null) {
                        splashAd.show(activity, container);
                    }
                });
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void cancelLoad() {
        // Only the local load state and the registry entry are cleared; no SDK call is made.
        resetLoadState();
        unregisterLoadedAd();
    }

    /**
     * Adds adId to the platform's loaded set, and does nothing when the platform under 26 is
     * absent or of another type.
     */
    private void registerLoadedAd() {
        AdPlatform toponPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (toponPlatform instanceof ToponPlatform) {
            ((ToponPlatform) toponPlatform).addLoadedAdId(adId);
        }
    }


    @Override
    public void destroy() {
        // Clearing splashAd makes pending show tasks skip and a still-scheduled fallback report a
        // bid of 0; nothing further is called on the SDK object.
        hideContainer();
        splashAd = null;
    }

    /**
     * Called from onAdDismiss and destroy. Repeating it is harmless: a detached view has no
     * parent, and createdContainer is cleared after removal.
     */
    private void hideContainer() {
        if (container != null) {
            container.setVisibility(View.GONE);
            // Only the FrameLayout that show added is taken out again; a named container stays.
            if (container == createdContainer && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
                createdContainer = null;
            }
        }
    }

    private void unregisterLoadedAd() {
        AdPlatform toponPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (toponPlatform instanceof ToponPlatform) {
            ((ToponPlatform) toponPlatform).removeLoadedAdId(adId);
        }
    }

    /**
     * Used by the click limit: it finishes the tracked top ad activity only when its class name
     * contains the checked name and it is not already finishing.
     */
    private void finishAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity == null) {
            return;
        }
        final String clz = topActivity.getClass().getName();
        if (clz.contains("com.google.android.gms.ads.AdActivity") && !topActivity.isFinishing()) {
            topActivity.finish();
        }
    }

    /**
     * For networks that EcpmHelper.isAdmobNetwork accepts, the bid price is the eCPM from
     * onAdLoaded, which is 0.0 unless the mapped id was 4. For other networks the SDK's own eCPM
     * is used.
     */
    private void reportEcpm(ATAdInfo atAdInfo, double ecpm) {
        if (atAdInfo == null) {
            return;
        }

        if (EcpmHelper.isAdmobNetwork(atAdInfo.getNetworkFirmId())) {
            setBidPrice(ecpm);
        } else {
            setBidPrice(atAdInfo.getEcpm());
        }
    }

    @Override
    public boolean closeAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity == null) {
            return false;
        }
        final String clz = topActivity.getClass().getName();
        if ((clz.contains("com.google.android.gms.ads.AdActivity") || clz.contains("sg.bigo.ads."))
                && !topActivity.isFinishing()) {
            topActivity.finish();
            return true;
        }
        return false;
    }


    @Override
    public void loadSplashWithBid(int orientation, String adUnitId, BidInfo bidInfo) {

    }
}
