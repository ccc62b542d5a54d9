/*
 * Chooses and orders the ad units to request for a placement rule, and keeps tier state for each
 * placement across loads. selectAdsForRule merges groups per platform in collectAdsByPlatform.
 * Each platform list goes through arrangeAds, and sortByWeightSkippingAdmob then sorts the
 * combined list. For detection platforms with more than four units, the first three units act as
 * high, medium and low price anchors, and the rest are candidates for two tier slots (0 and 1).
 * Those slots are stored in EcpmStore as CloudSmithBean objects. After each load, notifyLoadResult
 * feeds handleLoadResult, which may call levelUp or levelDown to move a slot to a neighbouring
 * candidate. The static placementStats map holds a pending flag, which setFlag sets and
 * consumeFlag reads and clears, plus the last dynamic prices reported for each placement.
 */
package ad.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import analytics.AnalyticsManager;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.wf.CloudSmithBean;
import com.jalvator.ads.optBean.net.AdPlacementData;
import app.adloader.AdConfigManager;
import core.AppContextHolder;
import app.config.FeatureFlags;
import ecpm.EcpmStore;
import ecpm.EcpmReporter;
import stats.AdStatsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * CloudSmith ad selection and the per-placement level-up/level-down bookkeeping.
 * Static so that all callers share the same per-placement state via {@link #placementStats}.
 */
public class CloudSmithRouter {

    /**
     * Prefix that isRequestLimited and notifyLoadResult put in front of some log messages; the
     * tier and dynamic-price logs use their own fixed tags instead.
     */
    public static final String TAG = "c";

    /**
     * Shared by every static method here and keyed by placement id. Each accessor recreates the
     * map if it is null and inserts a fresh entry for an unknown id or a null value, so even the
     * getters add entries.
     */
    public static Map<String, PlacementStats> placementStats = new HashMap<>();

    /**
     * Reads and clears the pending flag for a placement: it returns true once after setFlag(true,
     * ...) and false on later calls until the flag is set again. An unknown id, or one mapped to
     * null, gets a fresh entry and returns false. If the map itself was null, it is recreated
     * empty and false is returned without adding an entry.
     */
    public static boolean consumeFlag(String placementId) {
        if (placementStats == null) {
            placementStats = new HashMap<>();
            return false;
        }
        boolean flag = false;
        if (placementStats.containsKey(placementId)) {
            PlacementStats stats = placementStats.get(placementId);
            if (stats != null) {
                if (stats.pending) {
                    flag = true;
                    stats.pending = false;
                }
            } else {
                PlacementStats newStats = new PlacementStats(placementId);
                placementStats.put(placementId, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(placementId);
            placementStats.put(placementId, stats);
        }
        return flag;
    }

    /**
     * Stores the given value in the placement's failTime field, creating the map or the entry
     * first if missing. The dynamic floor branch of arrangeAds passes the floor anchor's instance
     * id here, so the field holds an id, not a clock time.
     */
    public static void recordFailTime(long instanceId, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setFailTime(stats, instanceId);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setFailTime(newStats, instanceId);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setFailTime(stats, instanceId);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Same get-or-create pattern as recordFailTime, writing requestTime; arrangeAds passes the
     * high anchor's instance id.
     */
    public static void recordRequestTime(long instanceId, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setRequestTime(stats, instanceId);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setRequestTime(newStats, instanceId);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setRequestTime(stats, instanceId);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Same get-or-create pattern, writing successTime; arrangeAds passes the medium anchor's
     * instance id.
     */
    public static void recordSuccessTime(long instanceId, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setSuccessTime(stats, instanceId);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setSuccessTime(newStats, instanceId);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setSuccessTime(stats, instanceId);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Records the last floor price handled for the placement. The dynamic floor branch of
     * arrangeAds compares the next stored floor price with this value, so a price is reported and
     * saved again only when it differs.
     */
    public static void setFloorPrice(double ecpm, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setFloorPrice(stats, ecpm);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setFloorPrice(newStats, ecpm);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setFloorPrice(stats, ecpm);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Records the last high price for the placement; the dynamic floor branch of arrangeAds
     * compares it with the high anchor's current instance price.
     */
    public static void setHighPrice(double ecpm, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setHighPrice(stats, ecpm);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setHighPrice(newStats, ecpm);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setHighPrice(stats, ecpm);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Records the last medium price for the placement, compared in the same way as the high and
     * floor prices.
     */
    public static void setMediumPrice(double ecpm, String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                PlacementStats.setMediumPrice(stats, ecpm);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                PlacementStats.setMediumPrice(newStats, ecpm);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            PlacementStats.setMediumPrice(stats, ecpm);
            placementStats.put(pid, stats);
        }
    }

    /**
     * Sets or clears pending for the placement, creating the entry when missing. arrangeAds,
     * levelUp, levelDown and notifyLoadResult call it with true after they change tier beans or
     * anchor prices; consumeFlag is the read that clears it.
     */
    public static void setFlag(boolean isNeedUp, String placementId) {
        if (placementStats == null) {
            placementStats = new HashMap<>();
        }
        if (placementStats.containsKey(placementId)) {
            PlacementStats stats = placementStats.get(placementId);
            if (stats != null) {
                stats.pending = isNeedUp;
            } else {
                PlacementStats newStats = new PlacementStats(placementId);
                newStats.pending = isNeedUp;
                placementStats.put(placementId, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(placementId);
            stats.pending = isNeedUp;
            placementStats.put(placementId, stats);
        }
    }

    /**
     * Applies one load result to a tier bean and decides whether the slot moves. adpStorePool is
     * the slot index, 0 or 1 as passed by notifyLoadResult, and totalPool is that index plus one
     * for the logs. The bean records the success or failure first. needLevelUp is then checked
     * before needLevelDown, so a bean that reports both only levels up. When neither applies, the
     * updated bean is written back to EcpmStore under its slot; otherwise levelUp or levelDown
     * decides what the slot holds.
     */
    public static void handleLoadResult(Context context,
                                        boolean isSucceeded,
                                        UUID uuid,
                                        OptAdInfoInner adInfo,
                                        CloudSmithBean bean,
                                        int adpStorePool) {
        // With no bean or no ad info, nothing is recorded and no slot changes.
        if (bean == null || adInfo == null) {
            return;
        }
        int totalPool = adpStorePool + 1;
        String placementId = adInfo.getPlacementId();

        if (isSucceeded) {
            bean.onRequestSuccess();
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + totalPool + "档 请求成功，当前请求次数：" + bean.getRequestCount() + " 最近4次成功率：" + bean.getCurrentRate());
            }
        } else {
            bean.onRequestFailed();
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + totalPool + "档请求失败，当前请求次数：" + bean.getRequestCount() + " 最近4次成功率：" + bean.getCurrentRate());
            }
        }
        if (bean.needLevelUp()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + totalPool + "档 发生升级");
            }
            levelUp(uuid, adInfo, adpStorePool);
        } else if (bean.needLevelDown()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + totalPool + "档 发生降级");
            }
            levelDown(uuid, adInfo, adpStorePool);
        } else {
            EcpmStore.setCloudSmithBean(adInfo.getPlacementId(), adInfo.getPlatformId(), adpStorePool, bean);
        }
    }

    /**
     * Entry point that turns a placement rule into the ordered list of units to request. A null
     * rule, or a rule with a null or empty group list, yields Collections.emptyList(), which
     * callers cannot modify.
     */
    public static List<OptAdInfoInner> selectAdsForRule(Context context, AdPlacementData.AdPlacementRule rule, StringBuilder filterInsBuilder) {
        if (rule == null || rule.getGroups() == null || rule.getGroups().isEmpty()) {
            if (rule != null) {
                rule.getGroups();
            }
            return Collections.emptyList();
        }

        boolean admobDynamic = false;
        // Bit 5 of the setting's binary config switches the dynamic mode on: a value of 32 (binary
        // 100000) sets it and 31 (binary 011111) does not. A rule without a setting keeps the mode
        // off.
        if (rule.getSetting() != null && ((rule.getSetting().getBinaryConfig() >> 5) & 1) == 1) {
            admobDynamic = true;
        }

        // Units are merged and arranged per platform first, then the whole list is sorted by
        // weight ecpm, highest first. Only platform-4 units keep their arranged relative order,
        // and only in dynamic mode. For other platforms the order built by arrangeAds gives way to
        // weight order.
        List<OptAdInfoInner> selectInsList = collectAdsByPlatform(rule, admobDynamic);
        CloudSmithRouter.sortByWeightSkippingAdmob(selectInsList, admobDynamic);

        // The first unit's placement id only tags the log line; it is an empty string when nothing
        // was selected.
        String debugId = selectInsList != null && !selectInsList.isEmpty() ? selectInsList.get(0).getPlacementId() : "";
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[新CS][" + debugId + "] 最终返回列表：" + CloudSmithAdLoader.joinInstanceIds(selectInsList));
        }
        return selectInsList;
    }

    /**
     * Only an enableDetection value of exactly 1 counts; a null group or a null group setting
     * counts as disabled.
     */
    public static boolean isDetectionEnabled(GroupData group) {
        return group != null && group.getAdGroupSetting() != null && group.getAdGroupSetting().getEnableDetection() == 1;
    }

    /**
     * Walks the candidates in list order and returns the unit just before the first one whose real
     * ecpm is under floorValue, or the last unit if none is. Because previous starts at the first
     * element, a non-empty list never yields null. With real ecpms [5, 3, 1]: floor 2 returns the
     * unit at 3, floor 6 returns the first unit at 5 even though it is under the floor, and floor
     * 0.5 returns the unit at 1. Callers pass lists sorted by weight ecpm, while this test reads
     * real ecpm.
     */
    public static OptAdInfoInner findLastAboveFloor(double floorValue, List<OptAdInfoInner> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        OptAdInfoInner previous = candidates.get(0);
        for (OptAdInfoInner ad : candidates) {
            if (ad.getRealEcpm() < floorValue) {
                return previous;
            }
            previous = ad;
        }
        return previous;
    }

    /**
     * Returns the first candidate whose instance id equals the bean's, or null when the bean, the
     * list or a match is missing. arrangeAds uses it to locate the stored slot-1 unit, and levelUp
     * uses it to find that unit before deciding whether slot 1 follows slot 0 up.
     */
    public static OptAdInfoInner findByInstanceId(CloudSmithBean bean, List<OptAdInfoInner> candidates) {
        if (bean == null || candidates == null || candidates.isEmpty()) {
            return null;
        }
        long targetId = bean.getInstanceId();
        for (OptAdInfoInner ad : candidates) {
            if (targetId == ad.getInstanceId()) return ad;
        }
        return null;
    }

    /**
     * Returns the matching candidate together with the one right after it in list order; second is
     * null when the match is last. arrangeAds uses second as the protect unit below the tier-0
     * unit. Null entries are skipped, and null is returned when nothing matches, so first is
     * non-null whenever a pair is returned.
     */
    public static Pair<OptAdInfoInner, OptAdInfoInner> findAdPairByInstance(CloudSmithBean bean, List<OptAdInfoInner> candidates) {
        if (bean == null || candidates == null || candidates.isEmpty()) return null;
        long targetId = bean.getInstanceId();
        OptAdInfoInner found = null;
        OptAdInfoInner next = null;
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i) != null && candidates.get(i).getInstanceId() == targetId) {
                found = candidates.get(i);
                if (i + 1 < candidates.size()) next = candidates.get(i + 1);
                return new Pair<>(found, next);
            }
        }
        return null;
    }

    /**
     * Groups are keyed by the platform id of their first unit, and empty groups are skipped. Units
     * from detection groups go to the front of their platform's list and the others are appended.
     * For one platform with a plain group (a, b) followed by a detection group (c, d), the merged
     * list is [c, d, a, b], and arrangeAds then treats c, d and a as the high, medium and low
     * anchors. Order between platforms follows HashMap iteration; selectAdsForRule sorts the
     * combined list afterwards.
     */
    public static List<OptAdInfoInner> collectAdsByPlatform(AdPlacementData.AdPlacementRule rule, boolean admobDynamic) {
        List<OptAdInfoInner> result = new ArrayList<>();
        List<Integer> detectionPlatformList = new ArrayList<>();
        Map<Integer, List<OptAdInfoInner>> platformMap = new HashMap<>();

        if (rule.getGroups() != null && !rule.getGroups().isEmpty()) {
            for (GroupData group : rule.getGroups()) {
                if (group.getAdList() == null || group.getAdList().isEmpty()) continue;
                int platform = group.getAdList().get(0).getPlatformId();
                boolean enableDetection = isDetectionEnabled(group);
                if (enableDetection) {
                    detectionPlatformList.add(platform);
                }
                if (!platformMap.containsKey(platform) || platformMap.get(platform) == null) {
                    platformMap.put(platform, new ArrayList<>(group.getAdList()));
                } else {
                    if (enableDetection) {
                        platformMap.get(platform).addAll(0, group.getAdList());
                    } else {
                        platformMap.get(platform).addAll(group.getAdList());
                    }
                }
            }
        }

        for (Map.Entry<Integer, List<OptAdInfoInner>> it : platformMap.entrySet()) {
            int platformId = it.getKey();
            List<OptAdInfoInner> ads = it.getValue();
            // A platform counts as a detection platform if any one of its groups enabled
            // detection, even when its other groups did not.
            if (detectionPlatformList.contains(platformId)) {
                result.addAll(arrangeAds(ads, true, admobDynamic));
            } else if (admobDynamic && platformId == 4) {
                if (2 == ads.size()) {
                    result.addAll(arrangeAds(ads, false, admobDynamic));
                } else {
                    result.addAll(ads);
                }
            } else {
                result.addAll(ads);
            }
        }
        return result;
    }

    /**
     * Orders one platform's merged unit list into a new result list. With detection on and more
     * than four units, positions 0 to 2 are the high, medium and low anchors, each priced by its
     * instance price in EcpmStore. The remaining units are candidates for slot 0 (levelUp) and
     * slot 1 (levelDown), each remembered in EcpmStore as a CloudSmithBean. Otherwise the list
     * goes to the platform-4 dynamic-floor or paired-unit handling, or is returned as is. Input
     * units may get a new predicted ecpm or dynamic flag along the way.
     */
    public static List<OptAdInfoInner> arrangeAds(List<OptAdInfoInner> adInfoList, boolean isDetectionEnable, boolean isAdmobDynamic) {
        List<OptAdInfoInner> result = new ArrayList<>();
        int levelUp = 0;
        int levelDown = 1;

        // Needs at least five units: three anchors plus at least two candidates. Exactly four
        // detection units fall through to the else branch.
        if (isDetectionEnable && adInfoList.size() > 4) {
            String pid = "";
            int platformId = 0;
            double highPrice = 0;
            double mediumPrice = 0;
            double lowPrice = 0;

            try {
                OptAdInfoInner adHigh = adInfoList.get(0);
                OptAdInfoInner adMid = adInfoList.get(1);
                OptAdInfoInner adLow = adInfoList.get(2);

                highPrice = EcpmStore.getInstancePrice(adHigh.getInstanceId());
                mediumPrice = EcpmStore.getInstancePrice(adMid.getInstanceId());
                lowPrice = EcpmStore.getInstancePrice(adLow.getInstanceId());

                pid = adHigh.getPlacementId();
                platformId = adHigh.getPlatformId();
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] =====================");
                }
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob高：" + adHigh.getInstanceId() + " Admob高价格：" + highPrice);
                }
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob中：" + adMid.getInstanceId() + " Admob中价格：" + mediumPrice);
                }
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob低：" + adLow.getInstanceId() + " Admob低价格：" + lowPrice);
                }

                // sortedList is a view over positions 3 onward of adInfoList, so sorting it and
                // later removing from it reorder and shrink adInfoList itself. Positions 0 to 2
                // are never touched, so the catch block's reads of those positions still return
                // the three anchors.
                List<OptAdInfoInner> sortedList = adInfoList.subList(3, adInfoList.size());
                sortByWeight(sortedList);

                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 待选择列表：" + CloudSmithAdLoader.joinInstanceIds(sortedList));
                }

                // Slot beans left by earlier calls. Any bean the guessing step below creates is
                // assigned to these variables, so it already affects which branch runs later in
                // this same call.
                CloudSmithBean levelUpBean = EcpmStore.getCloudSmithBean(pid, platformId, levelUp);
                CloudSmithBean levelDownBean = EcpmStore.getCloudSmithBean(pid, platformId, levelDown);
                OptAdInfoInner levelUpIns = null;
                OptAdInfoInner levelDownIns = null;

                // Tiers are only guessed from the Admob prices once a floor price is known
                if (lowPrice > 1e-12) {
                    // A missing slot-1 unit is guessed from the low anchor. With lowPrice 1.0 the
                    // floor is 2.0, and findLastAboveFloor picks the last candidate before real
                    // ecpm drops under 2.0. Here and throughout, a price at or below 1e-12 counts
                    // as absent.
                    if (mediumPrice <= 1e-12 && levelDownBean == null) {
                        double floorValue = lowPrice * 2;
                        levelDownIns = findLastAboveFloor(floorValue, sortedList);
                        if (levelDownIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 通过floor找到第二档，找到：" + levelDownIns.getInstanceId());
                            }
                            levelDownBean = new CloudSmithBean();
                            levelDownBean.setInfo(pid, platformId, levelDownIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelDown, levelDownBean);
                        }
                    }

                    // A missing slot-0 unit is guessed only when the high price is absent. The
                    // floor is twice the medium price, or four times the low price when the medium
                    // price is also absent: medium 1.5 gives 3.0, while low 1.0 with no medium
                    // gives 4.0.
                    if (highPrice <= 1e-12 && levelUpBean == null) {
                        double floorValue = 0;
                        if (mediumPrice > 1e-12) {
                            floorValue = 2 * mediumPrice;
                        } else {
                            floorValue = 4 * lowPrice;
                        }
                        levelUpIns = findLastAboveFloor(floorValue, sortedList);
                        if (levelUpIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 通过medium or floor找到第一档，找到：" + levelUpIns.getInstanceId());
                            }
                            levelUpBean = new CloudSmithBean();
                            levelUpBean.setInfo(pid, platformId, levelUpIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, levelUpBean);
                        }
                    }
                }

                // Each anchor's predicted ecpm comes from its own price, or else from a
                // neighbour's. High falls back to medium × 4/3, then low × 2; medium to high ×
                // 2/3, then low × 4/3; low to medium × 2/3, then high / 2. With only a medium
                // price of 3.0, high gets 4.0, medium 3.0 and low 2.0. When all three prices are
                // absent, no prediction is changed.
                if (highPrice > 1e-12) {
                    adHigh.setAndRestorePredictEcpm(highPrice);
                } else if (mediumPrice > 1e-12) {
                    adHigh.setAndRestorePredictEcpm(mediumPrice + mediumPrice / 3);
                } else if (lowPrice > 1e-12) {
                    adHigh.setAndRestorePredictEcpm(lowPrice * 2);
                }

                if (mediumPrice > 1e-12) {
                    adMid.setAndRestorePredictEcpm(mediumPrice);
                } else if (highPrice > 1e-12) {
                    adMid.setAndRestorePredictEcpm(highPrice - highPrice / 3);
                } else if (lowPrice > 1e-12) {
                    adMid.setAndRestorePredictEcpm(lowPrice + lowPrice / 3);
                }

                if (lowPrice > 1e-12) {
                    adLow.setAndRestorePredictEcpm(lowPrice);
                } else if (mediumPrice > 1e-12) {
                    adLow.setAndRestorePredictEcpm(mediumPrice - mediumPrice / 3);
                } else if (highPrice > 1e-12) {
                    adLow.setAndRestorePredictEcpm(highPrice / 2);
                }

                // Both slots known: the result becomes the slot-0 unit, an optional protect unit,
                // the slot-1 unit, the medium anchor when needed, and the low anchor last. Each
                // candidate taken is removed from sortedList, so a later lookup in this call
                // cannot return it again.
                if (levelUpBean != null && levelDownBean != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 已经确定第一档第二档");
                    }
                    Pair<OptAdInfoInner, OptAdInfoInner> levelUpPair = findAdPairByInstance(levelUpBean, sortedList);
                    if (levelUpPair != null) {
                        levelUpIns = levelUpPair.first;
                        if (levelUpIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加第一档：" + levelUpIns.getInstanceId());
                            }
                            sortedList.remove(levelUpIns);
                            result.add(levelUpIns);
                            // A slot-0 unit priced under the low anchor resets everything: the
                            // three anchor prices become 0 and both slots are cleared. Reading
                            // those zeros back, the next call skips guessing and lands in the
                            // branch with neither slot, returning the high, medium and low
                            // anchors. The unit still stays in this call's result.
                            if (levelUpIns.getRealEcpm() < lowPrice) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                                }
                                EcpmStore.setInstancePrice(adHigh.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adMid.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adLow.getInstanceId(), 0);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                                setFlag(true, pid);
                            }
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                            }
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                            result.add(adHigh);
                            setFlag(true, pid);
                        }

                        levelDownIns = findByInstanceId(levelDownBean, sortedList);
                        // levelUp sets protect whenever slot 0 moves up. The candidate right below
                        // the slot-0 unit is then added as well, unless it is the slot-1 unit,
                        // which is added in its own place just after.
                        if (levelUpBean.isNeedProtect()) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第一档需要保护");
                            }
                            OptAdInfoInner protectIns = levelUpPair.second;
                            if (protectIns != null) {
                                if (levelDownIns != null && levelDownIns.getInstanceId() == protectIns.getInstanceId()) {
                                    if (FeatureFlags.enabled) {
                                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 保护档与第二档重合，不添加");
                                    }
                                } else {
                                    sortedList.remove(protectIns);
                                    result.add(protectIns);
                                    if (FeatureFlags.enabled) {
                                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加保护档：" + protectIns.getInstanceId());
                                    }
                                }
                            } else if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到保护档");
                            }
                        }

                        if (levelDownIns != null) {
                            sortedList.remove(levelDownIns);
                            result.add(levelDownIns);
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加第二档：" + levelDownIns.getInstanceId());
                            }
                            // Without a high price, the high anchor's prediction is set to four
                            // thirds of the slot-1 unit's real ecpm, so 3.0 becomes 4.0.
                            if (highPrice <= 1e-12) {
                                adHigh.setAndRestorePredictEcpm(levelDownIns.getRealEcpm() + levelDownIns.getRealEcpm() / 3);
                            }
                            // When the slot-1 unit is priced above the medium anchor, the medium
                            // anchor follows it as the next lower step. With mediumPrice 0, any
                            // positive slot-1 price qualifies.
                            if (levelDownIns.getRealEcpm() > mediumPrice) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第二档价格比Admob中高，添加Admob中");
                                }
                                result.add(adMid);
                            }
                            if (levelDownIns.getRealEcpm() < lowPrice) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                                }
                                EcpmStore.setInstancePrice(adHigh.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adMid.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adLow.getInstanceId(), 0);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                                setFlag(true, pid);
                            }
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                            }
                            // A stored slot-1 id that is no longer among the candidates is
                            // dropped, and the medium anchor takes its place.
                            EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                            result.add(adMid);
                            setFlag(true, pid);
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                        }
                        EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                        result.add(adHigh);
                        setFlag(true, pid);
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob低兜底");
                    }
                    // The low anchor always closes the list in this branch.
                    result.add(adLow);
                    return result;
                }

                // Only slot 0 known: its unit and the optional protect unit are added. Then, if a
                // medium price exists, a slot-1 unit is searched with that price as the floor and
                // stored as a new slot. The medium and low anchors are appended whether or not one
                // was found, so the medium anchor may follow the new slot-1 unit.
                if (levelUpBean != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 已经确定第一档，第二档未确定");
                    }
                    Pair<OptAdInfoInner, OptAdInfoInner> levelUpPair = findAdPairByInstance(levelUpBean, sortedList);
                    if (levelUpPair != null) {
                        levelUpIns = levelUpPair.first;
                        if (levelUpIns == null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                            }
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                            result.add(adHigh);
                            setFlag(true, pid);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加第一档：" + levelUpIns.getInstanceId());
                            }
                            sortedList.remove(levelUpIns);
                            result.add(levelUpIns);
                            if (levelUpIns.getRealEcpm() < lowPrice) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                                }
                                EcpmStore.setInstancePrice(adHigh.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adMid.getInstanceId(), 0);
                                EcpmStore.setInstancePrice(adLow.getInstanceId(), 0);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                                EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                                setFlag(true, pid);
                            }
                        }

                        // The protect unit is taken before slot 1 is searched and is removed from
                        // sortedList, so the slot-1 search cannot pick the same unit.
                        if (levelUpBean.isNeedProtect()) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第一档需要保护");
                            }
                            OptAdInfoInner protectIns = levelUpPair.second;
                            if (protectIns != null) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "]] 添加保护档：" + protectIns.getInstanceId());
                                }
                                sortedList.remove(protectIns);
                                result.add(protectIns);
                            } else if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到保护档");
                            }
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                        }
                        EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                        result.add(adHigh);
                        setFlag(true, pid);
                    }

                    if (mediumPrice > 1e-12) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有中价，开始寻找第二档");
                        }
                        levelDownIns = findLastAboveFloor(mediumPrice, sortedList);
                        if (levelDownIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 找到第二档，添加：" + levelDownIns.getInstanceId());
                            }
                            sortedList.remove(levelDownIns);
                            result.add(levelDownIns);
                            if (highPrice <= 1e-12) {
                                adHigh.setAndRestorePredictEcpm(levelDownIns.getRealEcpm() + levelDownIns.getRealEcpm() / 3);
                            }
                            levelDownBean = new CloudSmithBean();
                            levelDownBean.setInfo(pid, platformId, levelDownIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelDown, levelDownBean);
                            setFlag(true, pid);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有中价，未找到第二档");
                            }
                        }
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob中兜底");
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob低兜底");
                    }
                    result.add(adMid);
                    result.add(adLow);
                    return result;
                } else if (levelDownBean != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 已经确定第二档，第一档未确定");
                    }
                    if (highPrice > 1e-12) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有高价，开始寻找第一档");
                        }
                        levelUpIns = findLastAboveFloor(highPrice, sortedList);
                        if (levelUpIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 找到第一档，添加：" + levelUpIns.getInstanceId());
                            }
                            sortedList.remove(levelUpIns);
                            result.add(levelUpIns);
                            levelUpBean = new CloudSmithBean();
                            levelUpBean.setInfo(pid, platformId, levelUpIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, levelUpBean);
                            setFlag(true, pid);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                            }
                            result.add(adHigh);
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob无高价，添加Admob高");
                        }
                        result.add(adHigh);
                    }

                    // The slot-1 unit is looked up after any new slot-0 unit was removed from
                    // sortedList, so it cannot return the unit just taken for slot 0.
                    levelDownIns = findByInstanceId(levelDownBean, sortedList);
                    if (levelDownIns != null) {
                        sortedList.remove(levelDownIns);
                        result.add(levelDownIns);
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加第二档：" + levelDownIns.getInstanceId());
                        }

                        if (highPrice <= 1e-12) {
                            adHigh.setAndRestorePredictEcpm(levelDownIns.getRealEcpm() + levelDownIns.getRealEcpm() / 3);
                        }

                        if (levelDownIns.getRealEcpm() > mediumPrice) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第二档价格高于Admob中，添加Admob中");
                            }
                            result.add(adMid);
                        }

                        if (levelDownIns.getRealEcpm() < lowPrice) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                            }
                            EcpmStore.setInstancePrice(adHigh.getInstanceId(), 0);
                            EcpmStore.setInstancePrice(adMid.getInstanceId(), 0);
                            EcpmStore.setInstancePrice(adLow.getInstanceId(), 0);
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                            EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                            setFlag(true, pid);
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                        }
                        EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                        result.add(adMid);
                        setFlag(true, pid);
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob低兜底");
                    }
                    result.add(adLow);
                    return result;
                } else {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 第一档，第二档都未确定");
                    }
                    setFlag(true, pid);
                    if (highPrice > 1e-12) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有高价，开始寻找第一档");
                        }
                        levelUpIns = findLastAboveFloor(highPrice, sortedList);
                        if (levelUpIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 找到第一档，添加：" + levelUpIns.getInstanceId());
                            }
                            sortedList.remove(levelUpIns);
                            result.add(levelUpIns);
                            levelUpBean = new CloudSmithBean();
                            levelUpBean.setInfo(pid, platformId, levelUpIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelUp, levelUpBean);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                            }
                            result.add(adHigh);
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob无高价，添加Admob高");
                        }
                        result.add(adHigh);
                    }

                    if (mediumPrice > 1e-12) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有中价，开始寻找第二档");
                        }
                        levelDownIns = findLastAboveFloor(mediumPrice, sortedList);
                        if (levelDownIns != null) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 找到第二档，添加：" + levelDownIns.getInstanceId());
                            }
                            sortedList.remove(levelDownIns);
                            result.add(levelDownIns);
                            if (highPrice <= 1e-12) {
                                adHigh.setAndRestorePredictEcpm(levelDownIns.getRealEcpm() + levelDownIns.getRealEcpm() / 3);
                            }
                            levelDownBean = new CloudSmithBean();
                            levelDownBean.setInfo(pid, platformId, levelDownIns.getInstanceId());
                            EcpmStore.setCloudSmithBean(pid, platformId, levelDown, levelDownBean);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] Admob有中价，未找到第二档");
                            }
                        }
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob中兜底");
                    }
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 添加Admob低兜底");
                    }
                    result.add(adMid);
                    result.add(adLow);
                    return result;
                }
            } catch (Throwable e) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 出现异常，还原，并添加高中低");
                }
                result.add(adInfoList.get(0));
                result.add(adInfoList.get(1));
                result.add(adInfoList.get(2));
                EcpmStore.setInstancePrice(adInfoList.get(0).getInstanceId(), 0);
                EcpmStore.setInstancePrice(adInfoList.get(1).getInstanceId(), 0);
                EcpmStore.setInstancePrice(adInfoList.get(2).getInstanceId(), 0);
                EcpmStore.setCloudSmithBean(pid, platformId, levelUp, null);
                EcpmStore.setCloudSmithBean(pid, platformId, levelDown, null);
                setFlag(true, pid);

                if (AnalyticsManager.getInstance().getTracker() != null) {
                    Bundle params = new Bundle();
                    params.putString("errorMsg", e.getMessage());
                    AnalyticsManager.getInstance().getTracker().logEvent("CS_INNER_ERROR", params);
                }
            }
        } else {
            // Covers detection off, or four or fewer units. pid and platformId come from the first
            // unit; an empty list leaves them as "" and 0, which matches none of the platform-4
            // cases below.
            String pid = "";
            int platformId = 0;

            if (adInfoList.size() > 0) {
                pid = adInfoList.get(0).getPlacementId();
                platformId = adInfoList.get(0).getPlatformId();
            }

            // Dynamic floor mode with exactly four detection units: units 0 to 2 are flagged as
            // high, medium and floor anchors, and unit 3 as the dynamic unit. Only two units are
            // returned: one chosen from the anchors' stored prices, plus the floor unit.
            if (isDetectionEnable && isAdmobDynamic && platformId == 4 && 4 == adInfoList.size()) {
                OptAdInfoInner adHigh = adInfoList.get(0);
                OptAdInfoInner adMid = adInfoList.get(1);
                OptAdInfoInner adLow = adInfoList.get(2);
                OptAdInfoInner adDynamic = adInfoList.get(3);

                adHigh.setAdmobDynamicFloor(false);
                adHigh.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.HIGH);

                adMid.setAdmobDynamicFloor(false);
                adMid.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.MEDIUM);

                adLow.setAdmobDynamicFloor(false);
                adLow.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.FLOOR);

                adDynamic.setAdmobDynamicFloor(true);
                adDynamic.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.DYNAMIC);

                long instanceHighId = adHigh.getInstanceId();
                long instanceMedId = adMid.getInstanceId();
                long instanceFloorId = adLow.getInstanceId();

                // These calls store the three anchors' instance ids in the placement stats fields
                // requestTime, successTime and failTime.
                recordRequestTime(instanceHighId, pid);
                recordSuccessTime(instanceMedId, pid);
                recordFailTime(instanceFloorId, pid);

                // The last* values are the prices last handled for the placement, 0 for a new
                // entry. The new* values are the anchors' current instance prices in EcpmStore,
                // which notifyLoadResult overwrites with -2 after a successful anchor load and -1
                // after a failed one.
                double lastHigh = getHighPrice(pid);
                double lastMedium = getMediumPrice(pid);
                double lastFloor = getFloorPrice(pid);

                double newHigh = EcpmStore.getInstancePrice(adHigh.getInstanceId());
                double newMedium = EcpmStore.getInstancePrice(adMid.getInstanceId());
                double newFloor = EcpmStore.getInstancePrice(adLow.getInstanceId());

                // Worked case: a high price of 0 requests the high and floor units. If that high
                // load fails, its price becomes -1, so while medium is still 0 the next call
                // requests the medium and floor units. Any other combination requests the dynamic
                // unit with the floor.
                if (newHigh == 0) {
                    result.add(adHigh);
                    result.add(adLow);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "新算法 添加高和低");
                    }
                } else if (newHigh == -1 && newMedium == 0) {
                    result.add(adMid);
                    result.add(adLow);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "新算法 添加中和低");
                    }
                } else {
                    result.add(adDynamic);
                    result.add(adLow);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "新算法 添加动态和低");
                    }
                    // Only the first positive price that differs from its last value is handled,
                    // checked in high, medium, floor order. It is reported for the dynamic unit's
                    // ad id and saved in both the placement stats and EcpmStore, so an unchanged
                    // price is not reported twice. The -1 and -2 written after anchor loads are
                    // never positive, so they are never reported.
                    if (newHigh > 0 && lastHigh != newHigh) {
                        EcpmReporter.getInstance().reportPrice(adDynamic.getAdId(), newHigh);
                        setHighPrice(newHigh, pid);
                        EcpmStore.setHighPrice(pid, newHigh);
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "新算法 动态设置高的价格：" + newHigh);
                        }
                    } else if (newMedium > 0 && lastMedium != newMedium) {
                        EcpmReporter.getInstance().reportPrice(adDynamic.getAdId(), newMedium);
                        setMediumPrice(newMedium, pid);
                        EcpmStore.setMediumPrice(pid, newMedium);
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "新算法 动态设置中的价格：" + newMedium);
                        }
                    } else if (newFloor > 0 && lastFloor != newFloor) {
                        EcpmReporter.getInstance().reportPrice(adDynamic.getAdId(), newFloor);
                        setFloorPrice(newFloor, pid);
                        EcpmStore.setFloorPrice(pid, newFloor);
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "新算法 动态设置低的价格：" + newFloor);
                        }
                    }
                }
            } else if (isAdmobDynamic && platformId == 4 && 2 == adInfoList.size()) {
                int dynamicMode = AppContextHolder.getInstance().getDynamicMode();
                OptAdInfoInner adInfo0 = adInfoList.get(0);
                OptAdInfoInner adInfo1 = adInfoList.get(1);
                if (dynamicMode == 1) {
                    adInfo0.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.DYNAMIC);
                    adInfo1.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST);
                    EcpmReporter.getInstance().reportDynamicPair(adInfo1.getAdId(), adInfo0.getAdId(), 1);
                    result.add(adInfo0);
                    result.add(adInfo1);
                } else {
                    adInfo0.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST);
                    adInfo1.setAdmobDynamicFlag(OptAdInfoInner.AdmobDynamicFlag.DYNAMIC);
                    EcpmReporter.getInstance().reportDynamicPair(adInfo0.getAdId(), adInfo1.getAdId(), 0);
                    result.add(adInfo1);
                    result.add(adInfo0);
                }
            } else {
                // All other lists pass through unchanged, in merged order.
                result.addAll(adInfoList);
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] =====================");
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "][" + platformId + "] 配置小于三个，拉全配置");
            }
        }

        return result;
    }

    /**
     * Rebuilds one platform's merged unit list with the same front-or-back insertion rule as
     * collectAdsByPlatform. As long as the rule is unchanged, levelUp and levelDown see the same
     * anchors and candidates that arrangeAds saw. The list is returned only if at least one of
     * that platform's groups has detection on; otherwise it is empty, and the level moves stop at
     * their size check.
     */
    public static List<OptAdInfoInner> getAdsByPlatform(AdPlacementData.AdPlacementRule rule, int platform) {
        List<OptAdInfoInner> result = new ArrayList<>();
        List<Integer> detectionPlatformList = new ArrayList<>();
        Map<Integer, List<OptAdInfoInner>> platformMap = new HashMap<>();

        if (rule.getGroups() != null && !rule.getGroups().isEmpty()) {
            for (GroupData group : rule.getGroups()) {
                if (group.getAdList() == null || group.getAdList().isEmpty()) {
                    continue;
                }
                if (platform != group.getAdList().get(0).getPlatformId()) {
                    continue;
                }

                boolean enableDetection = isDetectionEnabled(group);
                if (enableDetection) {
                    detectionPlatformList.add(platform);
                }

                if (!platformMap.containsKey(platform) || platformMap.get(platform) == null) {
                    platformMap.put(platform, new ArrayList<>(group.getAdList()));
                } else {
                    if (enableDetection) {
                        platformMap.get(platform).addAll(0, group.getAdList());
                    } else {
                        platformMap.get(platform).addAll(group.getAdList());
                    }
                }
            }
        }

        if (!detectionPlatformList.isEmpty()) {
            if (platformMap.get(platform) != null) {
                result.addAll(platformMap.get(platform));
            }
        }
        return result;
    }

    /**
     * Returns the last recorded floor price, or 0 when the placement had no entry or a null one. A
     * miss inserts a fresh entry, as in the setters.
     */
    public static double getFloorPrice(String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                return PlacementStats.getFloorPrice(stats);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            placementStats.put(pid, stats);
        }
        return 0;
    }

    /**
     * Returns the last recorded high price, or 0 on a miss, inserting an entry as getFloorPrice
     * does.
     */
    public static double getHighPrice(String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                return PlacementStats.getHighPrice(stats);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            placementStats.put(pid, stats);
        }
        return 0;
    }

    /**
     * Returns the last recorded medium price, or 0 on a miss, inserting an entry as getFloorPrice
     * does.
     */
    public static double getMediumPrice(String pid) {
        if (placementStats == null) placementStats = new HashMap<>();
        if (placementStats.containsKey(pid)) {
            PlacementStats stats = placementStats.get(pid);
            if (stats != null) {
                return PlacementStats.getMediumPrice(stats);
            } else {
                PlacementStats newStats = new PlacementStats(pid);
                placementStats.put(pid, newStats);
            }
        } else {
            PlacementStats stats = new PlacementStats(pid);
            placementStats.put(pid, stats);
        }
        return 0;
    }

    /**
     * Copies the stored high, medium and floor prices of a placement from {@link EcpmStore}
     * into the in-memory placement stats.
     */
    public static void syncPricesFromCache(String placementId) {
        // A fresh placementStats entry reads 0 for all three prices. Without this copy, the first
        // positive stored price would differ from the last value in the dynamic floor branch of
        // arrangeAds and be reported again.
        double high = EcpmStore.getHighPrice(placementId);
        double medium = EcpmStore.getMediumPrice(placementId);
        double floor = EcpmStore.getFloorPrice(placementId);
        setHighPrice(high, placementId);
        setMediumPrice(medium, placementId);
        setFloorPrice(floor, placementId);
    }

    /**
     * Check all request limits in order: platform-level, single-instance failure,
     * per-instance request count, and show frequency.
     *
     * @param context      the Android context passed to the limit checks
     * @param placementId  the placement being loaded
     * @param adInfo       the ad unit to check
     * @param filterInsBuilder mutated with "instanceId:limitType," tokens when filtered
     * @return true if the instance is blocked and should be skipped
     */
    public static boolean isRequestLimited(Context context, String placementId, OptAdInfoInner adInfo,
                                            StringBuilder filterInsBuilder) {
        // The checks stop at the first limit hit, so a blocked unit appends exactly one token. A
        // unit with id 123 that passes the first two checks but fails the request-count check
        // appends "123:ins_req,". A unit hitting both the platform and failure limits is recorded
        // only as platform_req.
        if (AdReportSender.isPlatformLimited(context, adInfo)) {
            if (FeatureFlags.enabled) {
                AdLog.d(TAG + "  doCloudSmith 平台被限制 : " + adInfo.getInstanceId());
            }
            filterInsBuilder.append(adInfo.getInstanceId()).append(":").append("platform_req").append(",");
            return true;
        }
        if (AdEventTracker.isInstanceFailLimited(context, adInfo)) {
            if (FeatureFlags.enabled) {
                AdLog.d(TAG + "  doCloudSmith 单个instance请求失败的限制 : " + adInfo.getInstanceId());
            }
            filterInsBuilder.append(adInfo.getInstanceId()).append(":").append("ins_fail").append(",");
            return true;
        }
        boolean isInsRequestAllowed = AdCacheStore.isRequestAllowed(context, placementId, adInfo);
        if (!isInsRequestAllowed) {
            if (FeatureFlags.enabled) {
                AdLog.d(TAG + "  doCloudSmith 单个instance请求次数的限制 : " + adInfo.getInstanceId());
            }
            filterInsBuilder.append(adInfo.getInstanceId()).append(":").append("ins_req").append(",");
            return true;
        }
        if (AdPoolManager.getInstance().isShowFrequencyLimited(adInfo)) {
            if (FeatureFlags.enabled) {
                AdLog.d(TAG + "  doCloudSmith 展示频率过高的限制 : " + adInfo.getInstanceId());
            }
            filterInsBuilder.append(adInfo.getInstanceId()).append(":").append("ins_show_frequency").append(",");
            return true;
        }
        return false;
    }

    /**
     * Called after each CloudSmith ad's load (success or failure).
     * Updates the bean's request count and triggers level-up/down when statistics
     * cross thresholds.  Also records the load result of the Admob dynamic floor tiers.
     */
    public static void notifyLoadResult(Context context, OptAdInfoInner oobAdInfo, UUID sessionId, boolean isSucceeded) {
        // A null ad info is ignored; instance, platform and placement ids are read once for the
        // checks below.
        if (oobAdInfo == null) return;
        final long currInsId = oobAdInfo.getInstanceId();
        final int pfmId = oobAdInfo.getPlatformId();
        final String pid = oobAdInfo.getPlacementId();

        if (FeatureFlags.enabled) {
            AdLog.d(TAG + "notifyLoadResult instanceId : " + currInsId + " | isSucceeded : " + isSucceeded);
        }

        // The three platform-4 price anchors only record their outcome as an instance price, -2 on
        // success and -1 on failure, which the dynamic floor branch of arrangeAds reads on its
        // next call. Pending is set, and no tier statistics are touched.
        if (pfmId == 4 && (oobAdInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.HIGH
                || oobAdInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.MEDIUM
                || oobAdInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.FLOOR)) {
            if (isSucceeded) {
                EcpmStore.setInstancePrice(oobAdInfo.getInstanceId(), -2);
            } else {
                EcpmStore.setInstancePrice(oobAdInfo.getInstanceId(), -1);
            }
            CloudSmithRouter.setFlag(true, pid);
            return;
        }

        // Dynamic and dynamic-test units return without recording anything.
        if (pfmId == 4 && (oobAdInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC
                || oobAdInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST)) {
            return;
        }

        // Slot 0 is the levelUp tier and slot 1 the levelDown tier, as in arrangeAds. A unit
        // matching neither slot is ignored. If both slots held the same id, only slot 0 would be
        // updated because of the else-if.
        CloudSmithBean upBean = EcpmStore.getCloudSmithBean(pid, pfmId, 0);
        CloudSmithBean downBean = EcpmStore.getCloudSmithBean(pid, pfmId, 1);
        if (upBean != null && upBean.getInstanceId() == currInsId) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "] -----------------");
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "] 第一档加载结束，检查升降级情况");
            }
            handleLoadResult(context, isSucceeded, sessionId, oobAdInfo, upBean, 0);
        } else if (downBean != null && downBean.getInstanceId() == currInsId) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "] -----------------");
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][" + pid + "] 第二档加载结束，检查升降级情况");
            }
            handleLoadResult(context, isSucceeded, sessionId, oobAdInfo, downBean, 1);
        }
    }

    // ================================================================
    //  Level-down / Level-up
    // ================================================================

    public static void levelDown(UUID uuid, OptAdInfoInner adInfo, int oldPool) {
        // Moves a slot from adInfo to the next candidate below it. The candidate list is rebuilt
        // from the current rule as arrangeAds builds it (merged platform list, positions 3 onward,
        // sorted by weight), so positions line up. Example: with candidates [A, B, C] and slot 0
        // on B, slot 0 moves to C unless slot 1 already holds C; with slot 0 on C, nothing
        // changes.
        if (adInfo == null) return;
        String placementId = adInfo.getPlacementId();
        int adPlatformId = adInfo.getPlatformId();
        Context appContext = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance().getPlacementRule(appContext, placementId);
        // Without a rule, or with three or fewer units, there are no candidates and the slot is
        // left as it is.
        if (placementRule == null) return;

        List<OptAdInfoInner> adInfoList = getAdsByPlatform(placementRule, adPlatformId);
        // The size check comes before subList, which needs at least three elements to be valid.
        if (adInfoList.size() <= 3) return;

        List<OptAdInfoInner> sortedList = adInfoList.subList(3, adInfoList.size());
        sortByWeight(sortedList);

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表：" + CloudSmithAdLoader.joinInstanceIds(sortedList));
        }

        int poolIndex = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            if (sortedList.get(i) != null && sortedList.get(i).getInstanceId() == adInfo.getInstanceId()) {
                poolIndex = i;
                break;
            }
        }

        // When the unit is no longer among the candidates, the slot is cleared, leaving arrangeAds
        // to guess or search a new one on its next call.
        if (poolIndex == -1) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            }
            EcpmStore.setCloudSmithBean(placementId, adPlatformId, oldPool, null);
            return;
        } else {
            if (poolIndex >= sortedList.size() - 1) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是最后级，降无可降，返回");
                }
                return;
            }
        }

        OptAdInfoInner oobAdInfo = sortedList.get(poolIndex + 1);
        if (oobAdInfo == null) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级为空，返回");
            }
            return;
        } else {
            // A move onto the unit the other slot holds is refused, so this move never puts both
            // slots on one unit.
            if (oldPool == 0) {
                CloudSmithBean downBean = EcpmStore.getCloudSmithBean(placementId, adPlatformId, 1);
                if (downBean != null && oobAdInfo.getInstanceId() == downBean.getInstanceId()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                    }
                    return;
                }
            } else if (oldPool == 1) {
                CloudSmithBean upBean = EcpmStore.getCloudSmithBean(placementId, adPlatformId, 0);
                if (upBean != null && oobAdInfo.getInstanceId() == upBean.getInstanceId()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                    }
                    return;
                }
            }
        }

        // The slot gets a new bean for the lower unit instead of the old one. The change is
        // reported with 2 (levelUp passes 1), and pending is set.
        CloudSmithBean downLowerBean = new CloudSmithBean();
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 降到下一级：" + oobAdInfo.getInstanceId());
        }
        downLowerBean.setInfo(placementId, adPlatformId, oobAdInfo.getInstanceId());
        EcpmStore.setCloudSmithBean(placementId, adPlatformId, oldPool, downLowerBean);
        AdStatsReporter.reportLevelChange(placementRule.getRuleId(), placementRule.getAdExtraInfo().getJson(), placementId, adInfo, uuid, oobAdInfo, 2);
        CloudSmithRouter.setFlag(true, placementId);
    }

    /**
     * Mirror of levelDown toward higher-weight candidates: the slot moves from adInfo to the
     * candidate just above it, and the top candidate cannot move. When slot 0 moves, the new bean
     * is marked for protection, which makes arrangeAds also request the candidate right below the
     * new slot-0 unit.
     */
    public static void levelUp(UUID uuid, OptAdInfoInner adInfo, int oldPool) {
        if (adInfo == null) return;
        String placementId = adInfo.getPlacementId();
        int adPlatformId = adInfo.getPlatformId();
        Context appContext = AppContextHolder.getInstance().getContext();
        AdPlacementData.AdPlacementRule placementRule = AdConfigManager.getInstance().getPlacementRule(appContext, placementId);
        if (placementRule == null) return;

        List<OptAdInfoInner> adInfoList = getAdsByPlatform(placementRule, adPlatformId);
        if (adInfoList.size() <= 3) return;

        List<OptAdInfoInner> sortedList = adInfoList.subList(3, adInfoList.size());
        sortByWeight(sortedList);

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表：" + CloudSmithAdLoader.joinInstanceIds(sortedList));
        }

        int poolIndex = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            if (sortedList.get(i) != null && sortedList.get(i).getInstanceId() == adInfo.getInstanceId()) {
                poolIndex = i;
                break;
            }
        }

        // downBean is loaded only when slot 0 moves, and is read again after the move to decide
        // whether slot 1 follows.
        CloudSmithBean downBean = null;
        if (poolIndex == -1) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            }
            EcpmStore.setCloudSmithBean(placementId, adPlatformId, oldPool, null);
            return;
        } else {
            if (poolIndex == 0) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是第一级，升无可升，返回");
                }
                return;
            }
        }

        OptAdInfoInner oobAdInfo = sortedList.get(poolIndex - 1);
        if (oobAdInfo == null) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级为空，返回");
            }
            return;
        } else {
            // A move onto the unit the other slot already holds is refused, as in levelDown.
            if (oldPool == 1) {
                CloudSmithBean upBean = EcpmStore.getCloudSmithBean(placementId, adPlatformId, 0);
                if (upBean != null && oobAdInfo.getInstanceId() == upBean.getInstanceId()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                    }
                    return;
                }
            } else if (oldPool == 0) {
                downBean = EcpmStore.getCloudSmithBean(placementId, adPlatformId, 1);
                if (downBean != null && oobAdInfo.getInstanceId() == downBean.getInstanceId()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                    }
                    return;
                }
            }
        }

        CloudSmithBean upLowerLevelBean = new CloudSmithBean();
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 升到上一级：" + oobAdInfo.getInstanceId());
        }
        upLowerLevelBean.setInfo(placementId, adPlatformId, oobAdInfo.getInstanceId());
        // Only slot 0 gets the protect mark; a slot-1 move leaves it unset.
        if (oldPool == 0) {
            upLowerLevelBean.setNeedProtect(true);
        }
        EcpmStore.setCloudSmithBean(placementId, adPlatformId, oldPool, upLowerLevelBean);
        AdStatsReporter.reportLevelChange(placementRule.getRuleId(), placementRule.getAdExtraInfo().getJson(), placementId, adInfo, uuid, oobAdInfo, 1);
        CloudSmithRouter.setFlag(true, placementId);

        // After slot 0 moves, slot 1 also moves up one step when the unit slot 0 left had a higher
        // real ecpm than the slot-1 unit. Example: candidates [A, B, C, D], slot 0 on C, slot 1 on
        // D. Slot 0 goes to B, and if C's real ecpm beats D's, the recursive call moves slot 1
        // from D to the now free C. That call uses slot 1, so it cannot recurse again.
        if (oldPool == 0 && downBean != null) {
            OptAdInfoInner downAdInfo = findByInstanceId(downBean, sortedList);
            if (downAdInfo != null && adInfo.getRealEcpm() > downAdInfo.getRealEcpm()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是第一档，第二档直接升");
                }
                levelUp(uuid, downAdInfo, 1);
            }
        }
    }

    // ================================================================
    //  Sorting
    // ================================================================

    public static List<OptAdInfoInner> sortByWeight(List<OptAdInfoInner> adList) {
        // Sorts in place by weight ecpm, highest first, and returns the same list; null entries
        // sort as weight 0. Weights [2, 5, null, 3] become [5, 3, 2, null]. Collections.sort is
        // stable, so equal weights keep their incoming order, and arrangeAds, levelUp and
        // levelDown get the same candidate order for ties.
        if (adList == null) return null;
        Collections.sort(adList, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner o1, OptAdInfoInner o2) {
                double e1 = o1 != null ? o1.getWeightEcpm() : 0;
                double e2 = o2 != null ? o2.getWeightEcpm() : 0;
                // Returning the sign of the difference, rather than casting it to int, keeps a
                // small difference such as 0.3 from collapsing to 0.
                double diff = e2 - e1;
                if (diff > 0) return 1;
                if (diff < 0) return -1;
                return 0;
            }
        });
        return adList;
    }

    /**
     * Same descending weight sort, but in dynamic mode the platform-4 units are written back into
     * the platform-4 positions in their incoming order. Example: [A4 weight 1, B2 weight 5, C4
     * weight 9] sorts to [C4, B2, A4]; positions 0 and 2 are refilled with A4 and C4, giving [A4,
     * B2, C4]. Without dynamic mode, admobOrder stays empty and the plain sort stands.
     */
    public static List<OptAdInfoInner> sortByWeightSkippingAdmob(List<OptAdInfoInner> adList, boolean isAdmobDynamic) {
        if (adList == null) return null;
        // With admobDynamic set, platform-4 units keep their arranged order among themselves.
        List<OptAdInfoInner> admobOrder = new ArrayList<>();
        if (isAdmobDynamic) {
            for (OptAdInfoInner ad : adList) {
                if (ad != null && ad.getPlatformId() == 4) admobOrder.add(ad);
            }
        }
        Collections.sort(adList, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner o1, OptAdInfoInner o2) {
                double e1 = o1 != null ? o1.getWeightEcpm() : 0;
                double e2 = o2 != null ? o2.getWeightEcpm() : 0;
                double diff = e2 - e1;
                if (diff > 0) return 1;
                if (diff < 0) return -1;
                return 0;
            }
        });
        // Platform-4 units fill the slots the weight sort gave them, in their arranged order.
        int next = 0;
        // Sorting does not change which entries are platform 4, so the number of platform-4
        // positions equals the size of admobOrder and every recorded unit is placed.
        for (int i = 0; i < adList.size() && next < admobOrder.size(); i++) {
            OptAdInfoInner ad = adList.get(i);
            if (ad != null && ad.getPlatformId() == 4) adList.set(i, admobOrder.get(next++));
        }
        return adList;
    }

    // ================================================================
    //  Inner tracking class
    // ================================================================

    public static class PlacementStats {
        /**
         * Set by setFlag and read-and-cleared by consumeFlag.
         */
        public boolean pending = false;
        public int level = 0;
        /**
         * The three prices are the last values handled by the dynamic floor branch of arrangeAds,
         * or the values copied in by syncPricesFromCache.
         */
        public double highPrice = 0;
        public double mediumPrice = 0;
        public double floorPrice = 0;
        /**
         * These three fields receive the anchor instance ids passed by the dynamic floor branch of
         * arrangeAds.
         */
        public long requestTime = 0;
        public long successTime = 0;
        public long failTime = 0;
        public String placementId;

        /**
         * All numeric fields start at 0 and pending at false, which is what the getters report for
         * a new entry.
         */
        public PlacementStats(String placementId) {
            this.placementId = placementId;
        }

        /**
         * The accessors are static and take the stats object as an argument; each setter returns
         * the value it wrote.
         */
        public static double getHighPrice(PlacementStats stats) {
            return stats.highPrice;
        }

        public static double setHighPrice(PlacementStats stats, double high) {
            stats.highPrice = high;
            return high;
        }

        public static double getMediumPrice(PlacementStats stats) {
            return stats.mediumPrice;
        }

        public static double setMediumPrice(PlacementStats stats, double medium) {
            stats.mediumPrice = medium;
            return medium;
        }

        public static double getFloorPrice(PlacementStats stats) {
            return stats.floorPrice;
        }

        public static double setFloorPrice(PlacementStats stats, double floor) {
            stats.floorPrice = floor;
            return floor;
        }

        public static long setRequestTime(PlacementStats stats, long requestTime) {
            stats.requestTime = requestTime;
            return requestTime;
        }

        public static long setSuccessTime(PlacementStats stats, long successTime) {
            stats.successTime = successTime;
            return successTime;
        }

        public static long setFailTime(PlacementStats stats, long failTime) {
            stats.failTime = failTime;
            return failTime;
        }
    }
}
