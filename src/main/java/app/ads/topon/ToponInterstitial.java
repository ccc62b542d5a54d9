/*
 * Wraps an interstitial from the AnyThink (TopOn) SDK as an AbstractAdPlatform and turns the SDK
 * callbacks into the base class's notify calls. load creates the ATInterstitial once, attaches a
 * source-status listener and an ad listener, then requests an ad. Later load calls reuse that
 * object and its listeners. Loaded ad ids are recorded in the ToponPlatform that AdPlatformManager
 * returns for id 26, and a loaded callback for an id that is still recorded is reported as a
 * failure; show and cancel remove the id again. For sources whose mapped firm id is 4, a bid eCPM
 * report is scheduled 30 ms after a bidding fill, a firm-4 loaded callback cancels it, and a paid
 * event is tracked on show.
 */
package app.ads.topon;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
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
import core.AppContextHolder;
import bid.BidInfo;
import adapter.AbstractAdPlatform;
import adapter.AdConfig2;
import base.AdPlatform;
import model.AdInfo;

/**
 * One instance holds at most one ATInterstitial, and that object lives until destroy.
 */
public class ToponInterstitial extends AbstractAdPlatform<ATInterstitial> {
    public final String TAG = ToponInterstitial.class.getSimpleName();
    public ATInterstitial interstitialAd;
    /**
     * Set on every load; the registry methods and the show/load logs read it.
     */
    public String adId = "";
    /**
     * Mapped network firm id of the last loaded top ad, or -1 if no load has set it; the click and
     * show callbacks use it to pick the firm-specific notify overload. No code shown here resets
     * it to -1.
     */
    public int firmId = -1;
    /**
     * Clicks since the last show call; compared against the configured per-network click limits.
     */
    public int clickCount = 0;
    /**
     * Pending bid-eCPM report scheduled by a firm-4 bidding fill; kept so a later loaded callback
     * can cancel it.
     */
    public RunnableScheduledFuture<?> timeoutTask;

    public ToponInterstitial(AdConfig2 config) {
        super(config);
    }


    /**
     * Clears the load state and removes the ad id from the platform registry, so a later loaded
     * callback for this id is not rejected as a duplicate.
     */
    @Override
    public void cancel() {
        resetLoadState();
        unregisterLoadedAdId();
    }

    /**
     * Returns true only when the SDK object exists and reports a ready ad; otherwise returns false
     * without showing.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        // This runs before the readiness check, so even a failed show clears the load state and
        // frees the ad id in the registry.
        resetLoadState();
        unregisterLoadedAdId();
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [插页] 开始调用show，adId：" + adId);
        }
        // Resetting here means click limits count per show, e.g. with a limit of 2 the second
        // click after this show closes the activity.
        clickCount = 0;
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [插页] 开始show，adId：" + adId);
            }
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * Records adId in the ToponPlatform registry; does nothing if platform 26 is missing or of
     * another type.
     */
    public final void registerLoadedAdId() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (!(adPlatform instanceof ToponPlatform)) {
            return;
        }
        ToponPlatform toponPlatform = (ToponPlatform) adPlatform;
        toponPlatform.addLoadedAdId(adId);
    }

    /**
     * Counterpart of registerLoadedAdId, with the same silent return when platform 26 is not a
     * ToponPlatform.
     */
    public final void unregisterLoadedAdId() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (!(adPlatform instanceof ToponPlatform)) {
            return;
        }
        ToponPlatform toponPlatform = (ToponPlatform) adPlatform;
        toponPlatform.removeLoadedAdId(adId);
    }


    /**
     * Finishes the top ad activity only if its class name contains the listed activity name and it
     * is not already finishing.
     */
    public final void finishGoogleAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null) {
            if (topActivity.getClass().getName().contains("com.google.android.gms.ads.AdActivity")
                    && !topActivity.isFinishing()) {
                topActivity.finish();
            }
        }
    }

    /**
     * Same check as finishGoogleAdActivity, matching a class-name prefix instead of a full class
     * name.
     */
    public final void finishFacebookAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null) {
            if (topActivity.getClass().getName().contains("com.facebook.ads")
                    && !topActivity.isFinishing()) {
                topActivity.finish();
            }
        }
    }

    /**
     * Chooses the bid price: when EcpmHelper.isAdmobNetwork accepts the network, the passed
     * biddingEcpm is used, otherwise the SDK's own atAdInfo.getEcpm(). Null info sets nothing.
     */
    public final void reportEcpm(ATAdInfo atAdInfo, double biddingEcpm) {
        if (atAdInfo == null) return;
        if (EcpmHelper.isAdmobNetwork(atAdInfo.getNetworkFirmId())) {
            setBidPrice(biddingEcpm);
        } else {
            setBidPrice(atAdInfo.getEcpm());
        }
    }

    /**
     * Matches the top ad activity against four class-name fragments; returns true only when it
     * finished one.
     */
    @Override
    public boolean closeAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null) {
            if ((topActivity.getClass().getName().contains("com.google.android.gms.ads.AdActivity")
                    || topActivity.getClass().getName().contains("com.facebook.ads")
                    || topActivity.getClass().getName().contains("com.mbridge.msdk")
                    || topActivity.getClass().getName().contains("sg.bigo.ads."))
                    && !topActivity.isFinishing()) {
                topActivity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * A missing SDK object counts as not ready.
     */
    @Override
    public boolean isNotReady() {
        if (interstitialAd != null) {
            return !interstitialAd.isAdReady();
        }
        return true;
    }

    /**
     * The anonymous listeners below refer to the adId parameter captured when they were created,
     * not to the field, so later loads with another id still log and check the first id.
     */
    @Override
    public void load(String adId, Map<String, Object> parameters) {
        this.adId = adId;
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [插页] 开始加载，adId：" + adId);
        }
        Context context = AppContextHolder.getInstance().getContext();

        // Listeners are attached only when the SDK object is created; after destroy a fresh object
        // and fresh listeners are built.
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(context, adId);
            // Freeing the id when nothing is ready keeps the loaded callback's duplicate check
            // from failing this load.
            if (!interstitialAd.isAdReady()) {
                unregisterLoadedAdId();
            }
            // Tracks per-source bidding; only firm id 4 drives notifyBidEcpm and notifyBidFailed.
            interstitialAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceAttempt(ATAdInfo p0) {
                }

                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    if (atAdInfo != null && FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] Source开始竞价，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId());
                    }
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    if (atAdInfo != null) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [插页] Source竞价成功，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                        }
                        // Local firmId shadows the field; the field is not changed here.
                        int firmId = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                        if (firmId == 4) {
                            // The report runs 30 ms later unless onInterstitialAdLoaded cancels it
                            // first.
                            timeoutTask = TaskScheduler.scheduleTask(() -> reportBidEcpm(atAdInfo), 30L, TimeUnit.MILLISECONDS);
                        }
                    }
                }

                // Reads the eCPM through the load manager and sends it with firm 4; if the SDK
                // object was dropped, 0 is sent instead.
                private void reportBidEcpm(ATAdInfo atAdInfo) {
                    if (interstitialAd != null && atAdInfo != null) {
                        double bidEcpm = EcpmHelper.getLoadManagerEcpm(interstitialAd, atAdInfo, "f");
                        notifyBidEcpm(bidEcpm, 4);
                    } else {
                        notifyBidEcpm(0, 4);
                    }
                }


                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    if (atAdInfo != null) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [插页] Source竞价失败，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                        }
                        // Only firm 4 failures are forwarded, again via a local that shadows the
                        // field.
                        int firmId = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                        if (firmId == 4) {
                            notifyBidFailed(4);
                        }
                    }
                }

                @Override
                public void onAdSourceLoadFilled(ATAdInfo p0) {
                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                }
            });


            // Ad listener that reports load, click, show, close and video errors through the base
            // class.
            interstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    // Stays 0 unless the top ad maps to firm 4, in which case
                    // EcpmHelper.getInterstitialEcpm supplies it.
                    double ecpm = 0;
                    if (interstitialAd != null && interstitialAd.checkAdStatus() != null && interstitialAd.checkAdStatus().getATTopAdInfo() != null) {
                        ATAdInfo atAdInfo = interstitialAd.checkAdStatus().getATTopAdInfo();
                        if (atAdInfo != null) {
                            firmId = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                            if (firmId == 4) {
                                // A firm-4 load cancels the pending delayed bid report.
                                if (timeoutTask != null) {
                                    TaskScheduler.cancelTask(timeoutTask);
                                }
                                ecpm = EcpmHelper.getInterstitialEcpm(atAdInfo);
                            }
                        }
                    }
                    // The loaded eCPM is set before any of the failure checks below, so it stays
                    // set even when the load is rejected.
                    setLoadedEcpm(ecpm);
                    AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
                    if (!(adPlatform instanceof ToponPlatform)) {
                        notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 26error : adPlatform error adId : " + adId);
                        return;
                    }
                    ToponPlatform toponPlatform = (ToponPlatform) adPlatform;
                    // An id still in the registry is treated as already loaded and fails with
                    // -2009; show, cancel and load free it.
                    if (toponPlatform.hasLoadedAdId(adId)) {
                        notifyLoadFailed(-2009, 0, "load interstitial exception, platformId = 26error : ad has loaded adId : " + adId);
                        return;
                    }
                    // No top ad info means no usable ad, reported as -9999.
                    if (interstitialAd == null || interstitialAd.checkAdStatus() == null || interstitialAd.checkAdStatus().getATTopAdInfo() == null) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [插页] 加载失败，adId：" + adId +
                                            " code：-9999 message：failedToReceiveAd");
                        }
                        notifyLoadFailed(-9999, 0, "failedToReceiveAd");
                        return;
                    }
                    ATAdInfo atAdInfo = interstitialAd.checkAdStatus().getATTopAdInfo();
                    // Ads served through a custom adapter are rejected with code 3 after clearing
                    // the load state, and their id is not registered.
                    if (atAdInfo != null && EcpmHelper.isCustomAdmob(atAdInfo.getExtInfoMap())) {
                        resetLoadState();
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [插页] 加载到自定义Adapter，强制失败，adId：" + adId);
                        }
                        notifyLoadFailed(3, 0, "load failed custom");
                        return;
                    }

                    // Registration happens only on a successful load, so the next loaded callback
                    // for the same id fails until the id is freed.
                    registerLoadedAdId();
                    if (atAdInfo != null) {
                        firmId = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                    }
                    // ecpm here is 0 for non-firm-4 ads, so reportEcpm only uses that 0 when
                    // isAdmobNetwork accepts the network.
                    reportEcpm(atAdInfo, ecpm);
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] 加载成功，adId：" + adId);
                    }
                    // firmId -1 means no mapped network, so the overloads without a firm id are
                    // used.
                    if (firmId > -1) {
                        notifyLoaded(firmId);
                    } else {
                        notifyLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    setLoadedEcpm(0);
                    // Defaults used when adError is null; a non-numeric or null code string makes
                    // parseInt throw and also gives -100.
                    int code = -100;
                    String message = "failedToReceiveAd";
                    if (adError != null) {
                        String errorCode = adError.getCode();
                        message = adError.getDesc();
                        try {
                            code = Integer.parseInt(errorCode);
                        } catch (Exception ignored) {
                            code = -100;
                        }
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] 加载失败，adId：" + adId +
                                " code：" + code +
                                " message：" + message
                        );
                    }
                    // The parsed SDK code goes in the second argument, while -1001 always marks
                    // the failure type.
                    notifyLoadFailed(-1001, code, message);
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] 点击，adId：" + adId);
                    }
                    if (firmId > -1) {
                        notifyClicked(firmId);
                    } else {
                        notifyClicked();
                    }
                    // Counted after the click is reported; a limit of 0 or below disables each
                    // close check.
                    clickCount += 1;
                    // Close the Google / Facebook ad activity once the configured click count is reached
                    int googleClickCount = AdConfigManager2.getInstance().getAdmobClickLimit();
                    if (googleClickCount > 0 && clickCount >= googleClickCount) {
                        finishGoogleAdActivity();
                    }
                    int facebookClickCount = AdConfigManager2.getInstance().getFacebookClickLimit();
                    if (facebookClickCount > 0 && clickCount >= facebookClickCount) {
                        finishFacebookAdActivity();
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] show成功，adId：" + adId);
                    }
                    if (firmId > -1) {
                        notifyShown(firmId);
                        // Firm-4 shows also track a paid event built from the shown ad info.
                        if (firmId == 4) {
                            AdInfo adInfo = EcpmHelper.createBidResult(atAdInfo, 2);
                            trackPaid(adInfo);
                        }
                    } else {
                        notifyShown();
                    }

                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] 关闭，adId：" + adId);
                    }
                    // No cleanup runs on close; the ad id was already freed in show.
                    notifyClosed();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                }

                // Video errors are reported as show failures with -4002, parsing the code the same
                // way as load failures.
                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    int code = -100;
                    String message = "";
                    if (adError != null) {
                        message = adError.getDesc();
                        String errorCode = adError.getCode();
                        try {
                            code = Integer.parseInt(errorCode);
                        } catch (Exception ignored) {
                            code = -100;
                        }
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [插页] show失败，adId：" + adId +
                                " code：" + code +
                                " message：" + message);
                    }
                    notifyShowFailed(-4002, code, message);
                }
            });
        } else {
            // For a reused object, the id is freed only when no ad is ready; if one is ready the
            // id stays registered and the next loaded callback fails with -2009.
            if (!interstitialAd.isAdReady()) {
                unregisterLoadedAdId();
            }
        }
        // Requests an ad on every call, whether the object is new or reused.
        interstitialAd.load();
    }

    @Override
    public void onBidResult(String adId, BidInfo bidInfo) {

    }

    /**
     * Only drops the reference, so the next load builds a new SDK object.
     */
    @Override
    public void destroy() {
        interstitialAd = null;
    }
}
