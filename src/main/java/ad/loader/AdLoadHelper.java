/*
 * Builds the ordered list of ads to load for a placement rule, and wraps ad event, cache and
 * cleanup calls so their failures are reported instead of thrown. loadRuleAds passes the rule's
 * filtered list to a callback. applyBidding drops filtered ads and marks platform 10 ads whose
 * platform has not initialised. It then runs BidProcessor and, in the bid callback, reorders that
 * same list by weightEcpm before passing it on. clearStaleAdCache collects every configured
 * instance id and lets four collaborators choose storage keys to delete. Each wrapper takes its
 * Context from AppContextHolder at call time rather than from a parameter.
 */
package ad.loader;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.adloader.AdPlatformManager;
import app.config.FeatureFlags;
import bidding.BidCallback;
import bid.BidInfo;
import bidding.BidProcessor;
import settings.AdConfigHolder;
import base.AdPlatform;
import core.AppContextHolder;
import stats.AdStatsReporter;
import storage.AdStorage;
import storage.AdSwitchGate;

public class AdLoadHelper {

    /**
     * Receives the final ad list once filtering or bidding finishes; loadRuleAds calls it with an
     * empty list when the rule is null.
     */
    public interface AdListCallback {
        void onAdsLoaded(List<OptAdInfoInner> list);
    }

    /**
     * Instance ids are gathered from every placement, rule, group and ad list in fromKey, skipping
     * null levels and empty lists; a null fromKey leaves the id list empty, but the storage scan
     * below still runs.
     */
    public static void clearStaleAdCache(Context context, AdConfigHolder fromKey) {
        List<Long> uploadAdIds = new ArrayList<>();
        if (fromKey != null) {
            Map<String, AdPlacementData> placements = fromKey.getPlacements();
            if (placements != null) {
                for (AdPlacementData placementData : placements.values()) {
                    List<AdPlacementData.AdPlacementRule> rules = placementData.getRules();
                    if (rules != null) {
                        for (AdPlacementData.AdPlacementRule adPlacementRules : rules) {
                            List<GroupData> groups = adPlacementRules.getGroups();
                            if (groups != null && !groups.isEmpty()) {
                                for (GroupData item : groups) {
                                    List<OptAdInfoInner> list = item.getAdList();
                                    if (list != null && !list.isEmpty()) {
                                        for (OptAdInfoInner optAdInfoInner : list) {
                                            uploadAdIds.add(optAdInfoInner.getInstanceId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //清理老数据
        List<String> delList = new ArrayList<>();
        AdStorage store = AdStorage.getStore(context);
        // Every stored key is offered to all four collectors in turn, and each one may append it
        // to delList, so one key can be listed more than once.
        Iterator<String> it1 = store.getAll().keySet().iterator();
        while (it1.hasNext()) {
            String key = it1.next();
            AdRuleFilter.collectStaleKeys(fromKey, key, delList);
            AdCacheStore.collectStaleKeys(uploadAdIds, key, delList);
            AdEventTracker.collectStaleKeys(uploadAdIds, key, delList);
            AdPoolManager.collectStaleKeys(uploadAdIds, key, delList);
        }
        // Deletions wait until the scan has finished, so this code never changes storage while its
        // keys are being iterated.
        if (!delList.isEmpty()) {
            Iterator<String> it = delList.iterator();
            while (it.hasNext()) {
                String s = it.next();
                AdStorage.remove(context, s);
            }
        }
    }


    /**
     * Runs in two phases: a synchronous pass that filters and marks entries, then the bid
     * callback, which rebuilds optAdInfoInners in place. The caller's list is the one that
     * changes, and it is the same object handed to the callback.
     */
    public static void applyBidding(Context context, AdPlacementData.AdPlacementRule adPlacementRule, List<OptAdInfoInner> optAdInfoInners, final AdListCallback callback) {
        StringBuilder discardIds = new StringBuilder();
        for (Iterator<OptAdInfoInner> iterator = optAdInfoInners.iterator(); iterator.hasNext(); ) {
            OptAdInfoInner optAdInfo = iterator.next();
            // shouldRemove may append a discarded id to discardIds; removal goes through the
            // iterator, which is the only way to drop an element mid-loop without a
            // ConcurrentModificationException.
            boolean remove = AdRuleFilter.shouldRemove(context, adPlacementRule.getAdExtraInfo().getPlacementId(), optAdInfo, discardIds);
            if (remove) {
                iterator.remove();
            }
            // While platform 10 exists but has not initialised, its ads get a placeholder bid of
            // 0.0001 USD with reason "not init", so the bid callback keeps them as winners;
            // otherwise an earlier placeholder is cleared. This check also runs on an entry just
            // removed above.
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
        final String placementId = adPlacementRule.getAdExtraInfo().getPlacementId();
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placementId + "] 准备开始执行bid逻辑");
        }
        BidProcessor.runBid(adPlacementRule, optAdInfoInners, new BidCallback() {
            @Override
            public void onBidComplete(final LongSparseArray<BidInfo> selectedArr) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placementId + "] 完成bid逻辑");
                }
                List<OptAdInfoInner> newOptAdInfoInners = new ArrayList<>();
                List<OptAdInfoInner> lowerOptAdInfoInners = new ArrayList<>();

                try {
                    for (OptAdInfoInner adInfo : optAdInfoInners) {
                        // Ads with bid type 0 stay where they are. Any other ad is a winner if
                        // selectedArr holds a bid for its instance id or it still carries the "not
                        // init" placeholder; otherwise it is a loser.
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

                    // Both groups leave the list here and losers are never added back, so the
                    // callback only sees bid-type-0 ads plus winners.
                    optAdInfoInners.removeAll(newOptAdInfoInners);
                    optAdInfoInners.removeAll(lowerOptAdInfoInners);
                    // 按 weightEcpm 将竞价成功的广告重新插入列表
                    int count = newOptAdInfoInners.size();
                    // Each winner goes before the first remaining ad with a strictly lower
                    // weightEcpm, or at the end. For example, weights [5, 3, 1] with a winner of 4
                    // give index 1 and [5, 4, 3, 1], while a winner of 3 lands after the existing
                    // 3. Winners inserted earlier take part in later comparisons.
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
                        AdLog.d("algorithm", "[" + placementId + "] bid逻辑后的加载列表：" + AdLoadHelper.joinInstanceIds(optAdInfoInners));
                    }

                } catch (Exception e) {
                    // A failure is only logged; the callback below still runs with the list in
                    // whatever state the rebuild reached.
                    AdLog.d("algorithm", "[" + placementId + "] bid result reorder error: " + e);
                }
                if (callback != null) {
                    callback.onAdsLoaded(optAdInfoInners);
                }
            }
        });
    }

    /**
     * A null rule yields an empty list when there is a callback. Otherwise AdRuleFilter.filterAds
     * builds the list, which is logged and passed on unchanged.
     */
    public static void loadRuleAds(Context context, AdPlacementData.AdPlacementRule adPlacementRules, AdListCallback callback) {
        if (adPlacementRules == null) {
            if (callback == null) {
                return;
            }
            callback.onAdsLoaded(Collections.emptyList());
            return;
        }
        StringBuilder closedAdStringBuilder = new StringBuilder();
        List<OptAdInfoInner> optAdInfoInners = AdRuleFilter.filterAds(context, adPlacementRules, closedAdStringBuilder);
        // 输出本次placementId的加载列表
        String loadlist = AdLoadHelper.joinInstanceIds(optAdInfoInners);
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + adPlacementRules.getAdExtraInfo().getPlacementId() + "] 完整加载列表：" + loadlist);
        }
        String closeAdString = closedAdStringBuilder.length() > 0 ? closedAdStringBuilder.substring(0, closedAdStringBuilder.length() - 1) : "";
        if (callback != null) {
            callback.onAdsLoaded(optAdInfoInners);
        }
    }

    /**
     * instanceIds 拼接成 String
     */
    public static String joinInstanceIds(List<OptAdInfoInner> list) {
        // Each id is followed by a comma and the last comma is cut off, so ids 12 and 34 give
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
    public static void reportImpression(OptAdInfoInner adInfo, long poolId, UUID uuid) {
        try {
            // Nothing is reported while AdSwitchGate is closed. Otherwise AdRuleFilter gets the
            // event as a non-click, and AdEventTracker records it with kind 1.
            if (!AdSwitchGate.isOpen()) {
                return;
            }
            Context ctx = AppContextHolder.getInstance().getContext();
            AdRuleFilter.reportAdEvent(ctx, adInfo, poolId, uuid, false);

            AdEventTracker.trackEvent(ctx, poolId, 1);
        } catch (Throwable e) {
            // 捕获所有异常并上报，不向外抛出
            AdStatsReporter.reportError(-5006, e, "", 0, poolId, 0, null);
        }
    }

    /**
     * 安全的缓存写入
     */
    public static void cacheAd(String key, OptAdInfoInner adInfo) {
        // A null ad is ignored, which also lets the error path below read its fields.
        if (adInfo == null) {
            return;
        }
        try {
            Context ctx = AppContextHolder.getInstance().getContext();

            AdCacheStore.put(ctx, key, adInfo);
        } catch (Throwable e) {
            // 捕获所有异常并上报，不向外抛出
            try {
                // Reporting sits in its own try, so a failure while reporting is only printed and
                // never reaches the caller.
                AdStatsReporter.reportError(-5004, e, key, adInfo.getAdType(), adInfo.getInstanceId(), adInfo.getPlatformId(), null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 安全的点击上报
     */
    public static void reportClick(OptAdInfoInner adInfo, long poolId,int platformId,int adType,UUID uuid) {
        try {
            // Unlike reportImpression, clicks are not checked against AdSwitchGate. The event goes
            // to AdRuleFilter as a click, then to AdReportSender, then to AdEventTracker with kind
            // 0; any Throwable is reported instead of thrown.
            Context ctx = AppContextHolder.getInstance().getContext();
            AdRuleFilter.reportAdEvent(ctx, adInfo, poolId, uuid, true);

            AdReportSender.reportClick(ctx, platformId, adType, poolId);

            AdEventTracker.trackEvent(ctx, poolId, 0);


        } catch (Throwable e) {
            AdStatsReporter.reportError(-5005, e, "", adType, poolId, platformId, null);
        }
    }

    /**
     * Cleanup is reported before the ad is removed from the shared AdPoolManager. The error report
     * passes 0 in the instance-id position.
     */
    public static void cleanupAd(int platformId, int adType, long instanceId, OptAdInfoInner ad) {
        try {
            Context ctx = AppContextHolder.getInstance().getContext();
            AdReportSender.reportCleanup(ctx, platformId, adType, instanceId);
            AdPoolManager.getInstance().remove(ad);
        } catch (Throwable e) {
            AdStatsReporter.reportError(-5007, e, "", adType, 0L, platformId, null);

        }
    }
}
