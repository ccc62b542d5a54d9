/*
 * Runs the same load and bid flow as AdLoadHelper, but selects a rule's ads through
 * CloudSmithRouter and filters them with its request limit before the shared bid and weightEcpm
 * reordering. The event, cache, click and cleanup wrappers take only the ad and read its ids from
 * it. They route load results through CloudSmithRouter and send every Throwable to AdStatsReporter
 * instead of the caller. A failure while selecting ads is logged as an analytics event, and the
 * callback still receives a list.
 */
package ad.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import analytics.AnalyticsManager;
import app.adloader.AdPlatformManager;
import app.config.FeatureFlags;
import bidding.BidCallback;
import bid.BidInfo;
import bidding.BidProcessor;
import base.AdPlatform;
import core.AppContextHolder;
import stats.AdStatsReporter;
import storage.AdSwitchGate;

public class CloudSmithAdLoader {
    /**
     * Prefix for this class's log lines; getTag returns the same value.
     */
    public static final String TAG = "k";

    /**
     * Same shape as AdLoadHelper.AdListCallback; loadRuleAds takes this type, while applyBidding
     * takes the AdLoadHelper one.
     */
    public interface AdLoadCallback {
        void onAdsLoaded(List<OptAdInfoInner> list);
    }

    /**
     * Removes ads that CloudSmithRouter reports as request-limited and sets or clears the platform
     * 10 "not init" placeholder. BidProcessor then runs, and its callback rebuilds the caller's
     * list in place exactly as AdLoadHelper.applyBidding does.
     */
    public static void applyBidding(Context context, AdPlacementData.AdPlacementRule adPlacementRule, List<OptAdInfoInner> optAdInfoInners, final AdLoadHelper.AdListCallback callback) {
        StringBuilder discardIds = new StringBuilder();
        for (Iterator<OptAdInfoInner> iterator = optAdInfoInners.iterator(); iterator.hasNext(); ) {
            OptAdInfoInner optAdInfo = iterator.next();
            boolean remove = CloudSmithRouter.isRequestLimited(context, adPlacementRule.getAdExtraInfo().getPlacementId(), optAdInfo, discardIds);
            if (remove) {
                iterator.remove();
            }
            // The 0.0001 USD placeholder keeps an uninitialised platform 10 ad among the bid
            // winners. It is cleared once the platform is initialised or is not found.
            if (optAdInfo.getPlatformId() == 10) {
                AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(10);
                if (adPlatform != null && !adPlatform.isInitSucceed()) {
                    optAdInfo.setBidInfo(new BidInfo(0.0001, "USD", "not init", null));
                } else {
                    if (optAdInfo.getBidInfo() != null && optAdInfo.getBidInfo().getReason() != null && optAdInfo.getBidInfo().getReason().equals("not init")) {
                        optAdInfo.setBidInfo(null);
                    }
                }
            }
        }

        BidProcessor.runBid(adPlacementRule, optAdInfoInners, new BidCallback() {
            @Override
            public void onBidComplete(final LongSparseArray<BidInfo> selectedArr) {
                if (FeatureFlags.enabled) {
                    AdLog.d(getTag() + " onBidComplete");
                }
                List<OptAdInfoInner> newOptAdInfoInners = new ArrayList<>();
                List<OptAdInfoInner> lowerOptAdInfoInners = new ArrayList<>();

                try {
                    // Bid-type-0 ads keep their place. Other ads are winners if they have a
                    // selected bid or the placeholder; all remaining ads are losers, which leave
                    // the list for good.
                    for (OptAdInfoInner adInfo : optAdInfoInners) {
                        if (adInfo.getBidType() == 0) {
                            continue;
                        }
                        if (selectedArr.get(adInfo.getInstanceId()) != null) {
                            adInfo.setBidInfo(selectedArr.get(adInfo.getInstanceId()));
                            newOptAdInfoInners.add(adInfo);
                        } else if (adInfo.getBidInfo() != null &&
                                adInfo.getBidInfo().getReason() != null &&
                                adInfo.getBidInfo().getReason().equals("not init")) {
                            newOptAdInfoInners.add(adInfo);
                        } else {
                            lowerOptAdInfoInners.add(adInfo);
                        }
                    }

                    optAdInfoInners.removeAll(newOptAdInfoInners);
                    optAdInfoInners.removeAll(lowerOptAdInfoInners);
                    // 按 weightEcpm 将竞价成功的广告重新插入列表
                    int count = newOptAdInfoInners.size();
                    // Inserting before the first strictly lower weightEcpm keeps the order
                    // descending: weights [5, 3, 1] with a winner of 4 become [5, 4, 3, 1], and
                    // equal weights go after existing ones.
                    for (int i = 0; i < count; i++) {
                        OptAdInfoInner optAdInfoInner = newOptAdInfoInners.remove(0);
                        int index = optAdInfoInners.size();
                        for (int j = 0; j < optAdInfoInners.size(); j++) {
                            if (optAdInfoInner.getWeightEcpm() > optAdInfoInners.get(j).getWeightEcpm()) {
                                index = j;
                                break;
                            }
                        }
                        optAdInfoInners.add(index, optAdInfoInner);
                    }
                    if (AdLog.isShowDLog() && FeatureFlags.enabled) {
                        AdLog.d(getTag() + "  DirectBid后返回的结果 : " + CloudSmithAdLoader.joinInstanceIds(optAdInfoInners));
                    }
                } catch (Exception e) {
                }
                // An exception above is swallowed without a log, so this callback may receive a
                // partly rebuilt list.
                if (callback != null) {
                    callback.onAdsLoaded(optAdInfoInners);
                }
            }
        });
    }

    /**
     * A null rule gives an empty list. If selectAdsForRule throws, the list stays the empty one
     * created beforehand. A CS_ERROR event with the exception message is logged when a tracker
     * exists, and the callback still runs.
     */
    public static void loadRuleAds(Context context, AdPlacementData.AdPlacementRule adPlacementRules, AdLoadCallback callback) {
        boolean enabled = FeatureFlags.enabled;
        if (enabled) {
            AdLog.d(TAG + "===============start===========================");
        }
        if (adPlacementRules == null) {
            if (callback == null) {
                return;
            }
            callback.onAdsLoaded(Collections.emptyList());
            return;
        }
        StringBuilder closedAdStringBuilder = new StringBuilder();
        List<OptAdInfoInner> optAdInfoInners = new ArrayList<>();
        try {
            optAdInfoInners = CloudSmithRouter.selectAdsForRule(context, adPlacementRules, closedAdStringBuilder);
            if (enabled) {
                AdLog.d(TAG + "===============doCloudSmith end===========================");
            }
        } catch (Exception e) {
            if (AnalyticsManager.getInstance().getTracker() != null) {
                Bundle params = new Bundle();
                params.putString("errorMsg", e.getMessage());
                AnalyticsManager.getInstance().getTracker().logEvent("CS_ERROR", params);
            }
        }
        if (callback != null) {
            callback.onAdsLoaded(optAdInfoInners);
        }
    }

    /**
     * instanceIds 拼接成 String
     */
    public static String joinInstanceIds(List<OptAdInfoInner> list) {
        // Ids are joined with commas and the trailing comma is removed, so ids 12 and 34 give
        // "12,34"; a null or empty list gives an empty string.
        if (list == null || list.isEmpty()) return "";
        StringBuilder instanceIds = new StringBuilder();
        for (OptAdInfoInner item : list) {
            instanceIds.append(item.getInstanceId());
            instanceIds.append(",");
        }
        return instanceIds.substring(0, instanceIds.length() - 1);
    }

    // ================= 安全包装方法 =================

    /**
     * 安全的事件上报
     */
    public static void reportImpression(OptAdInfoInner adInfo, UUID uuid) {
        long instanceId = 0;
        try {
            // instanceId is read before the gate check so the error report can carry it; if that
            // read throws, the report carries 0.
            instanceId = adInfo.getInstanceId();
            // A closed gate skips both the CloudSmithRouter non-click notification and the
            // impression count of kind 1.
            if (!AdSwitchGate.isOpen()) {
                return;
            }
            Context ctx = AppContextHolder.getInstance().getContext();
            CloudSmithRouter.notifyLoadResult(ctx, adInfo, uuid, false);

            AdEventTracker.trackEvent(ctx, instanceId, 1);
        } catch (Throwable e) {
            // 捕获所有异常并上报，不向外抛出
            AdStatsReporter.reportError(-5006, e, "", 0, instanceId, 0, null);
        }
    }

    /**
     * 安全的缓存写入
     */
    public static void cacheAd(String key, OptAdInfoInner adInfo) {
        // Null ads are ignored; if reporting fails inside the catch, the failure is only printed
        // and never thrown.
        if (adInfo == null) {
            return;
        }
        try {
            Context ctx = AppContextHolder.getInstance().getContext();

            AdCacheStore.put(ctx, key, adInfo);
        } catch (Throwable e) {
            // 捕获所有异常并上报，不向外抛出
            try {
                AdStatsReporter.reportError(-5004, e, key, adInfo.getAdType(), adInfo.getInstanceId(), adInfo.getPlatformId(), null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 安全的点击上报
     */
    public static void reportClick(OptAdInfoInner adInfo, UUID uuid) {
        long instanceId = 0;
        int platformId = 0;
        int adType = 0;
        try {

            // The fields start at 0 and are filled first, so an error report carries whatever was
            // read before a failure. Unlike reportImpression, there is no gate check here.
            instanceId = adInfo.getInstanceId();
            platformId = adInfo.getPlatformId();
            adType = adInfo.getAdType();
            Context ctx = AppContextHolder.getInstance().getContext();
            // The click goes to CloudSmithRouter, then AdReportSender, then AdEventTracker with
            // kind 0.
            CloudSmithRouter.notifyLoadResult(ctx, adInfo, uuid, true);

            AdReportSender.reportClick(ctx, platformId, adType, instanceId);

            AdEventTracker.trackEvent(ctx, instanceId, 0);


        } catch (Throwable e) {
            // 统一错误上报
            AdStatsReporter.reportError(-5005, e, "", adType, instanceId, platformId, null);
        }
    }

    /**
     * 安全的清理与释放
     */
    public static void cleanupAd(OptAdInfoInner ad) {
        int platformId = 0;
        int adType = 0;
        try {
            // Type and platform are read first for the error report, which passes 0 in the
            // instance-id position.
            adType = ad.getAdType();
            platformId = ad.getPlatformId();

            Context ctx = AppContextHolder.getInstance().getContext();

            // Cleanup is reported before the ad leaves the shared AdPoolManager pool.
            AdReportSender.reportCleanup(ctx, platformId, adType, ad.getInstanceId());
            AdPoolManager.getInstance().remove(ad);
        } catch (Throwable e) {
            AdStatsReporter.reportError(-5007, e, "", adType, 0L, platformId, null);
        }
    }

    public static String getTag() {
        return TAG;
    }

}
