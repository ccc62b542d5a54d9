/*
 * Wraps ATRewardVideoAd behind AdAdapter2 and turns the SDK's callbacks into notify calls. The
 * first load creates the ad and attaches both listeners; later loads reuse them and only request
 * again. For mapped network 4, a bidding fill schedules a reflective ecpm report 30 ms later,
 * while the load callback tries to cancel that task and reads the ecpm through
 * EcpmHelper.getRewardedEcpm. A set of loaded ad ids kept on platform 26 rejects duplicate loads.
 * An id is added on a successful load and removed on show, on cancel, or when a load starts with
 * no ready ad. networkType from the last load is reused by the show, click and reward
 * notifications.
 */
package app.ads.topon;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.jalvator.ads.adapter.topon.ToponPlatform;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import adapter.AdAdapter2;
import adapter.AdConfig2;
import base.AdPlatform;
import model.AdInfo;
import app.adloader.AdPlatformManager;
import core.AppContextHolder;
import bid.BidInfo;
import app.config.FeatureFlags;
import ads.lifecycle.TaskScheduler;

public class ToponRewardVideoAdapter extends AdAdapter2<ATRewardVideoAd> {
    public final String tag = ToponRewardVideoAdapter.class.getSimpleName();

    /**
     * Null until the first load and again after release, which makes the next load build a fresh
     * ad and fresh listeners.
     */
    public ATRewardVideoAd rewardVideoAd;
    public String adId = "";
    /**
     * Holds the mapped network of the last loaded top ad; -1 means unknown and selects the notify
     * overloads that take no network.
     */
    public int networkType = -1;
    /**
     * Holds only the most recent bid report; each bidding fill for network 4 overwrites it.
     */
    public RunnableScheduledFuture<?> timeoutTask;

    public ToponRewardVideoAdapter(AdConfig2 config) {
        super(config);
    }

    @Override
    public void load(String adId, Map<String, Object> localExtra) {
        this.adId = adId;
        if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        // Listeners are attached only when the ad is created, so they keep reading the adapter's
        // current fields on every later load.
        if (rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(context, this.adId);
            // A new ad that is not ready removes this adId from the platform's loaded set, so the
            // duplicate check in onRewardedVideoAdLoaded does not reject this load.
            if (!rewardVideoAd.isAdReady()) {
                unregisterLoadedAdId();
            }
            rewardVideoAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
                @Override
                public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {

                }

                @Override
                public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {

                }

                @Override
                public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                    if (atAdInfo == null) return;
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] Source开始竞价，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId());
                }

                @Override
                public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                    if (atAdInfo == null) return;
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] Source竞价成功，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        // The report runs 30 ms later, and onRewardedVideoAdLoaded tries to cancel
                        // it when the top ad is network 4. The reflective bid ecpm is therefore
                        // reported only if the load callback has not come first.
                        timeoutTask = TaskScheduler.scheduleTask(() -> reportBidEcpm(atAdInfo), 30, TimeUnit.MILLISECONDS);
                    }
                }

                @Override
                public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                    if (atAdInfo == null) return;
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] Source竞价失败，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        // Bid failures are passed on only for mapped network 4; every other
                        // network is just logged.
                        notifyBidFailed(4);
                    }
                }

                @Override
                public void onAdSourceAttempt(ATAdInfo atAdInfo) {

                }
                // Reports 0.0 when the ad was released or the info is missing. Otherwise it looks
                // the source up through EcpmHelper.getLoadManagerEcpm with the field name "d".
                private void reportBidEcpm(ATAdInfo atAdInfo) {
                    if (rewardVideoAd == null || atAdInfo == null) {
                        notifyBidEcpm(0.0, 4);
                    } else {
                        double admobEcpm = EcpmHelper.getLoadManagerEcpm(rewardVideoAd, atAdInfo, "d");
                        notifyBidEcpm(admobEcpm, 4);
                    }
                }
            });
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    double ecpm = 0.0;
                    // ecpm stays 0.0 unless the top ad maps to network 4, in which case it is read
                    // by reflection from the rewarded adapter.
                    if (rewardVideoAd != null && rewardVideoAd.checkAdStatus() != null && rewardVideoAd.checkAdStatus().getATTopAdInfo() != null) {
                        ATAdInfo atAdInfo = rewardVideoAd.checkAdStatus().getATTopAdInfo();
                        if (atAdInfo != null) {
                            networkType = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                            if (networkType == 4) {
                                if (timeoutTask != null) TaskScheduler.cancelTask(timeoutTask);
                                ecpm = EcpmHelper.getRewardedEcpm(atAdInfo);
                            }
                        }
                    }
                    setLoadedEcpm(ecpm);
                    // setLoadedEcpm has already run, so the load ecpm is recorded even when one of
                    // the checks below then reports a failure.
                    AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
                    // Platform 26 must be a ToponPlatform, because the loaded-id set lives there;
                    // otherwise the load fails with -2006.
                    if (!(adPlatform instanceof ToponPlatform)) {
                        String errorMsg = "load interstitial exception, platformId = 26error : adPlatform error adId : " + adId;
                        notifyLoadFailed(-2006, 0, errorMsg);
                        return;
                    }

                    ToponPlatform toponPlatform = (ToponPlatform) adPlatform;
                    // A second load of an adId that is already registered is refused with -2009
                    // instead of being delivered twice.
                    if (toponPlatform.hasLoadedAdId(adId)) {
                        String errorMsg = "load interstitial exception, platformId = 26error : ad has loaded adId : " + adId;
                        notifyLoadFailed(-2009, 0, errorMsg);
                        return;
                    }
                    if (rewardVideoAd != null && rewardVideoAd.checkAdStatus() != null && rewardVideoAd.checkAdStatus().getATTopAdInfo() != null) {
                        ATAdInfo atAdInfo = rewardVideoAd.checkAdStatus().getATTopAdInfo();
                        // Ads flagged custom "admob" are forced to fail with code 3 after
                        // resetLoadState, and they are never registered as loaded.
                        if (atAdInfo != null && EcpmHelper.isCustomAdmob(atAdInfo.getExtInfoMap())) {
                            resetLoadState();
                            if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 加载到自定义Adapter，强制失败，adId：" + adId);
                            notifyLoadFailed(3, 0, "load failed custom");
                            return;
                        }
                        // The id is registered before notifyLoaded, so a load that happens
                        // meanwhile for the same adId already sees it as loaded.
                        registerLoadedAdId();
                        if (atAdInfo != null) {
                            networkType = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                        }
                        double tempEcpm = ecpm;
                        // Sets the bid price: the reflective ecpm for raw firm id 2, the SDK's own
                        // getEcpm for any other network.
                        reportEcpm(atAdInfo, tempEcpm);
                        if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 加载成功，adId：" + adId);
                        if (networkType > -1) {
                            notifyLoaded(networkType);
                        } else {
                            notifyLoaded();
                        }
                    } else {
                        // Reached when the top ad info has gone missing since the first check; the
                        // load is reported as failed with -9999.
                        int errorCode = -9999;
                        String errorMsg = "failedToReceiveAd";
                        if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 加载失败，adId：" + adId + " code：" + errorCode + " message：" + errorMsg);
                        notifyLoadFailed(errorCode, 0, errorMsg);
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // A failed load zeroes the recorded ecpm. The SDK's string code is parsed into
                    // the inner code, a non-numeric code keeps -100, and the outer code is always
                    // -1001.
                    setLoadedEcpm(0.0);
                    int errorCode = -100;
                    String errorMsg = "failedToReceiveAd";
                    if (adError != null) {
                        String code = adError.getCode();
                        errorMsg = adError.getDesc();
                        try {
                            errorCode = Integer.parseInt(code);
                        } catch (Exception ignored) {
                        }
                    }
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 加载失败，adId：" + adId + " code：" + errorCode + " message：" + errorMsg);
                    notifyLoadFailed(-1001, errorCode, errorMsg);
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] show成功，adId：" + adId);
                    // Uses networkType from the last load. For network 4 it also sends the paid
                    // event, and createBidResult may hand trackPaid a null when the extra info map
                    // is missing or malformed.
                    if (networkType > -1) {
                        notifyShown(networkType);
                        if (networkType == 4) {
                            AdInfo bidResult = EcpmHelper.createBidResult(atAdInfo, 4);
                            trackPaid(bidResult);
                        }
                    } else {
                        notifyShown();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    String errorMsg = "";
                    int errorCode = -100;
                    if (adError != null) {
                        errorMsg = adError.getDesc();
                        String code = adError.getCode();
                        try {
                            errorCode = Integer.parseInt(code);
                        } catch (Exception ignored) {
                        }
                    }
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] show失败，adId：" + adId + " code：" + errorCode + " message：" + errorMsg);
                    // A show failure parses the SDK's code the same way as a load failure and
                    // reports it under the outer code -4002.
                    notifyShowFailed(-4002, errorCode, errorMsg);
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    if (networkType > -1) {
                        notifyClicked(networkType);
                    } else {
                        notifyClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 关闭，adId：" + adId);
                    notifyClosed();
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 获奖，adId：" + adId);
                    if (networkType > -1) {
                        // Always reports a reward amount of 1, with the network when it is known.
                        notifyRewarded(1, networkType);
                    } else {
                        notifyRewarded(1);
                    }
                }
            });
        } else if (!rewardVideoAd.isAdReady()) {
            // An existing ad with nothing ready clears this adId from the loaded set before
            // requesting again.
            unregisterLoadedAdId();
        }
        // Runs on every call, whether the ad was just created or reused.
        rewardVideoAd.load();
    }

    public final void registerLoadedAdId() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).addLoadedAdId(adId);
        }
    }

    public final void unregisterLoadedAdId() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).removeLoadedAdId(adId);
        }
    }

    /**
     * A null ad info sets no price at all.
     */
    public final void reportEcpm(ATAdInfo atAdInfo, double ecpm) {
        if (atAdInfo == null) return;
        if (EcpmHelper.isAdmobNetwork(atAdInfo.getNetworkFirmId())) {
            setBidPrice(ecpm);
        } else {
            setBidPrice(atAdInfo.getEcpm());
        }
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Load state and the loaded-id registration are cleared before readiness is checked, so
        // even a show that returns false frees the adId for a new load.
        resetLoadState();
        if (FeatureFlags.DEBUG) AdLog.d("third", "[Topon] [激励] 开始show开始show，adId：" + adId);
        unregisterLoadedAdId();
        boolean isReady = rewardVideoAd != null && rewardVideoAd.isAdReady();
        if (isReady) {
            rewardVideoAd.show(activity);
        }
        return isReady;
    }

    @Override
    public boolean isNotReady() {
        return rewardVideoAd == null || !rewardVideoAd.isAdReady();
    }

    @Override
    public void cancelAd() {
        // Dropping the registration lets a later load of the same adId pass the duplicate check.
        resetLoadState();
        unregisterLoadedAdId();
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }

    @Override
    public void release() {
        rewardVideoAd = null;
    }
}
