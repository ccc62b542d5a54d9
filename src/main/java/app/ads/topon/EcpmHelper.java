/*
 * Static helpers that turn mediation ad data into this app's internal values. They build a
 * paid-event AdInfo from an ad's extra info map, read ecpm out of private fields of SDK objects by
 * reflection, and estimate an ecpm by repeatedly querying
 * ATSDKGlobalSetting.customContentReviewResult. mapNetworkFirmId is the shared id translation, and
 * createBidResult accepts only ads whose mapped id is 4. Each method keeps no state and catches
 * Throwable, so a failure becomes null or zero instead of an exception, and callers must treat
 * zero as "unknown".
 */
package app.ads.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATCustomContentInfo;
import com.anythink.core.api.ATSDKGlobalSetting;
import com.anythink.network.admob.AdmobATBannerAdapter;
import com.anythink.network.admob.AdmobATInterstitialAdapter;
import com.anythink.network.admob.AdmobATRewardedVideoAdapter;
import com.anythink.network.admob.AdmobATSplashAdapter;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdPlatform;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import model.AdInfo;
import app.config.FeatureFlags;

/**
 * Topon ecpm 相关工具帮助类
 *
 */
public class EcpmHelper {

    /**
     * Returns an AdInfo only when the ad maps to network 4 and carries an extra info map; every
     * other case, including a null ad, returns null.
     */
    public static AdInfo createBidResult(ATAdInfo atAdInfo, int adType) {
        try {
            if (atAdInfo == null) return null;
            int network = mapNetworkFirmId(atAdInfo.getNetworkFirmId());
            Map<String, Object> extInfoMap = atAdInfo.getExtInfoMap();
            if (network == 4 && extInfoMap != null) {
                // A missing key or a value of another type makes the cast or unboxing throw; the
                // Throwable catch turns that into a null result.
                int level = (int) extInfoMap.get("precision_type");
                long value_micros = (long) extInfoMap.get("value_micros");
                // Remaps the precision level: 1 becomes 2, 2 becomes 3, 3 becomes 1, and anything
                // else becomes 0.
                int adInfoLevel = switch (level) {
                    case 1 -> 2;
                    case 2 -> 3;
                    case 3 -> 1;
                    default -> 0;
                };
                // Divides by 1000 and keeps six decimals with half-up rounding, so 1234567 becomes
                // 1234.567000.
                BigDecimal bigDecimal = new BigDecimal(value_micros).divide(new BigDecimal(1000), 6, RoundingMode.HALF_UP);
                AdInfo adInfo = new AdInfo(bigDecimal.doubleValue(), "USD", adInfoLevel, OptAdPlatform.getPlatFormName(26), adType, 4, "");
                return adInfo;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * ecpm 预估
     *
     * @param startEcpm 开始判定的 ecpm
     * @param endEcpm   结束判定的 ecpm
     * @param adsourceId adId
     * @return 预估的 ecpm
     */
    public static double estimateEcpm(double startEcpm, double endEcpm, String adsourceId) {
        // -1 marks a bound that has not been set yet; the step after the first loop depends on
        // this sentinel.
        double bMin = -1;
        double bMax = -1;
        try {
            // 判定实现
            // 通过 ATCustomContentInfo 来判定
            ATCustomContentInfo firstCustomContentInfo = new ATCustomContentInfo(adsourceId, null);
            List<ATCustomContentInfo> list = new ArrayList<>();
            list.add(firstCustomContentInfo);
            // 找出 a 最小判定不通过
            for (bMin = startEcpm; true; ) {
                ATCustomContentInfo customContentInfo = new ATCustomContentInfo(bMin, null);
                list.clear();
                list.add(firstCustomContentInfo);
                list.add(customContentInfo);
                if (ATSDKGlobalSetting.customContentReviewResult(list).getCustomContentDouble() == bMin) {
                    bMax = bMin;
                    bMin = bMin / 5;
                } else {
                    break;
                }
            }
            // bMax is still -1 only when the very first probe at startEcpm failed, so the search
            // then climbs from endEcpm instead.
            if (bMax == -1) {
                // 下一个极限，找出 B 最大判定通过
                for (bMax = endEcpm; true; ) {
                    ATCustomContentInfo customContentInfo = new ATCustomContentInfo(bMax, null);
                    list.clear();
                    list.add(firstCustomContentInfo);
                    list.add(customContentInfo);
                    if (ATSDKGlobalSetting.customContentReviewResult(list).getCustomContentDouble() == -1) {
                        if (bMax > bMin) {
                            bMin = bMax;
                        }
                        bMax = bMax * 2;
                    } else {
                        break;
                    }
                }
            }

            // An empty or inverted bracket, for instance when endEcpm lies below a failing
            // startEcpm, skips the bisection and returns bMin unrefined.
            if (bMin >= bMax) {
                if (FeatureFlags.DEBUG)
                    AdLog.d("third", "[Topon] [预估] 出现异常：" + bMin);
                return bMin;
            }

            // 二分法找出 A < ecpm <= B
            double diff = 1;
            if (bMax < 25) {
                diff = 0.3;
            }
            if (bMax < 7) {
                diff = 0.1;
            }
            // Bisects by probing the midpoint: a -1 result raises bMin, and any other result
            // lowers bMax. The width is rechecked after each step because bMax can drop under 25
            // or 7. For example, (2, 10] probes 6, and if 6 passes the bracket becomes (2, 6] with
            // width 0.1.
            while (bMax - bMin >= diff) {
                double avg = (bMin + bMax) / 2;
                ATCustomContentInfo customContentInfo = new ATCustomContentInfo(avg, null);
                list.clear();
                list.add(firstCustomContentInfo);
                list.add(customContentInfo);
                if (ATSDKGlobalSetting.customContentReviewResult(list).getCustomContentDouble() == -1) {
                    bMin = avg;
                } else {
                    bMax = avg;
                }
                if (bMax < 25) {
                    diff = 0.3;
                }
                if (bMax < 7) {
                    diff = 0.1;
                }
            }
            double ecpm = 0;
            // Returns the midpoint of the final bracket only when both bounds are positive;
            // otherwise it returns 0.
            if (bMin > 0 && bMax > 0) {
                ecpm = ((bMin + bMax) / 2);
            }
            if (FeatureFlags.DEBUG)
                AdLog.d("third", "[Topon] [预估] ecpm：" + ecpm);
            return ecpm;
        } catch (Throwable t) {
        }
        // Any Throwable raised while probing ends here, so the caller gets 0.
        return 0;
    }

    /**
     * Reads the private field "a" of the ad info. Only when that field holds an
     * AdmobATSplashAdapter does it read the double field "J" of the adapter's unit group info;
     * every other path returns 0.0.
     */
    public static Double getSplashEcpm(ATAdInfo t) {
        if (t == null) return 0.0;
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared on a
            // superclass throws, and the catch returns 0.0.
            Field ecpmField = t.getClass().getDeclaredField("a");
            ecpmField.setAccessible(true);
            Object adapter = ecpmField.get(t);
            if (adapter instanceof AdmobATSplashAdapter) {
                var unitGroupInfo = ((AdmobATSplashAdapter) adapter).getUnitGroupInfo();
                if (unitGroupInfo != null) {
                    Field ecpmField2 = unitGroupInfo.getClass().getDeclaredField("J");
                    ecpmField2.setAccessible(true);
                    return ecpmField2.getDouble(unitGroupInfo);
                }
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Same reflective path as getSplashEcpm, but it accepts only an AdmobATBannerAdapter in field
     * "a" and also logs the failure in debug builds.
     */
    public static Double getBannerEcpm(ATAdInfo t) {
        if (t == null) return 0.0;
        try {
            Field ecpmField = t.getClass().getDeclaredField("a");
            ecpmField.setAccessible(true);
            Object adapter = ecpmField.get(t);
            if (adapter instanceof AdmobATBannerAdapter) {
                var unitGroupInfo = ((AdmobATBannerAdapter) adapter).getUnitGroupInfo();
                if (unitGroupInfo != null) {
                    Field ecpmField2 = unitGroupInfo.getClass().getDeclaredField("J");
                    ecpmField2.setAccessible(true);
                    return ecpmField2.getDouble(unitGroupInfo);
                }
            }
        } catch (Throwable t2) {
            if (FeatureFlags.DEBUG)
                AdLog.d("third", "[Topon] [***] 计算ecpm2异常：${t.message} ***");
            t2.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Walks the field mAdLoadManager of t, then the field named by filedName, then the field "c",
     * which must be a ConcurrentHashMap. It returns the double field "J" of the first map value
     * whose "O" object has a String "T" equal to the ad's adsource id. Any null link or a map with
     * no match gives 0.0.
     */
    public static Double getLoadManagerEcpm(Object t, ATAdInfo atAdInfo, String filedName) {
        if (t == null) return 0.0;
        try {
            Field adNetworkDetailsField = t.getClass().getDeclaredField("mAdLoadManager");
            adNetworkDetailsField.setAccessible(true);
            Object adNetworkDetails = adNetworkDetailsField.get(t);
            if (adNetworkDetails == null) return 0.0;

            Field adNetworkDetailsField2 = adNetworkDetails.getClass().getDeclaredField(filedName);
            adNetworkDetailsField2.setAccessible(true);
            Object adNetworkDetails2 = adNetworkDetailsField2.get(adNetworkDetails);
            if (adNetworkDetails2 == null) return 0.0;

            Field adNetworkDetailsField3 = adNetworkDetails2.getClass().getDeclaredField("c");
            adNetworkDetailsField3.setAccessible(true);
            Object adNetworkDetails3 = adNetworkDetailsField3.get(adNetworkDetails2);

            if (adNetworkDetails3 instanceof ConcurrentHashMap<?, ?> adLoadItemList) {

                if (adLoadItemList.isEmpty()) return 0.0;
                // 遍历查找 adsourceId 与 atAdInfo 相同的项
                for (Object item : adLoadItemList.values()) {

                    Field adNetworkDetailsField4 = item.getClass().getDeclaredField("O");
                    adNetworkDetailsField4.setAccessible(true);
                    Object adNetworkDetails4 = adNetworkDetailsField4.get(item);
                    if (adNetworkDetails4 == null) continue;

                    Field adNetworkDetailsField5 = adNetworkDetails4.getClass().getDeclaredField("T");
                    adNetworkDetailsField5.setAccessible(true);
                    Object adNetworkDetails5 = adNetworkDetailsField5.get(adNetworkDetails4);
                    if (adNetworkDetails5 instanceof String sourceKey) {
                        // A null ad info compares against an empty id, so only an entry whose "T"
                        // is empty can match it.
                        String sourceD = atAdInfo != null ? atAdInfo.getAdsourceId() : "";
                        if (!sourceKey.equals(sourceD)) continue;

                        // 找到 ecpm 结束遍历
                        Field ecpmField = adNetworkDetails4.getClass().getDeclaredField("J");
                        ecpmField.setAccessible(true);
                        return ecpmField.getDouble(adNetworkDetails4);
                    }
                }
            }
        } catch (Throwable t2) {
            if (FeatureFlags.DEBUG)
                AdLog.d("third", "[Topon] [***] 计算ecpm1异常：${t.message} ***");
            t2.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Same reflective path as getSplashEcpm, but it accepts only an AdmobATInterstitialAdapter in
     * field "a".
     */
    public static Double getInterstitialEcpm(ATAdInfo t) {
        if (t == null) return 0.0;
        try {
            Field ecpmField = t.getClass().getDeclaredField("a");
            ecpmField.setAccessible(true);
            Object adapter = ecpmField.get(t);
            if (adapter instanceof AdmobATInterstitialAdapter) {
                var unitGroupInfo = ((AdmobATInterstitialAdapter) adapter).getUnitGroupInfo();
                if (unitGroupInfo != null) {
                    Field ecpmField2 = unitGroupInfo.getClass().getDeclaredField("J");
                    ecpmField2.setAccessible(true);
                    return ecpmField2.getDouble(unitGroupInfo);
                }
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Same reflective path as getSplashEcpm, but it accepts only an AdmobATRewardedVideoAdapter in
     * field "a".
     */
    public static Double getRewardedEcpm(ATAdInfo t) {
        if (t == null) return 0.0;
        try {
            Field ecpmField = t.getClass().getDeclaredField("a");
            ecpmField.setAccessible(true);
            Object adapter = ecpmField.get(t);
            if (adapter instanceof AdmobATRewardedVideoAdapter) {
                var unitGroupInfo = ((AdmobATRewardedVideoAdapter) adapter).getUnitGroupInfo();
                if (unitGroupInfo != null) {
                    Field ecpmField2 = unitGroupInfo.getClass().getDeclaredField("J");
                    ecpmField2.setAccessible(true);
                    return ecpmField2.getDouble(unitGroupInfo);
                }
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return 0.0;
    }

    /**
     * True only when the map has the key "custom" mapped to a value equal to "admob"; a null map,
     * a missing key or any other value gives false.
     */
    public static boolean isCustomAdmob(Map<String, Object> extInfoMap) {
        if (extInfoMap == null) return false;
        if (extInfoMap.containsKey("custom")) {
            return Objects.equals(extInfoMap.get("custom"), "admob");
        }
        return false;
    }

    /**
     * 将 topon 的平台 id 映射到内部的平台 id
     * @param firmId topon 的平台 id
     * @return  内部的平台 id
     */
    public static int mapNetworkFirmId(int firmId) {
        // Any unlisted id maps to -1, which callers treat as an unknown network, for example by
        // testing networkType > -1.
        return switch (firmId) {
            case 2 -> 4;
            case 28 -> 30;
            case 1 -> 11;
            case 59 -> 19;
            default -> -1;
        };
    }

    /**
     * Tests the raw firm id 2, the same id that mapNetworkFirmId maps to 4.
     */
    public static boolean isAdmobNetwork(int firmId) {
        return firmId == 2;
    }
}
