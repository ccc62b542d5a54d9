/*
 * Keeps prices in three in-memory maps that last only as long as the process. One holds a price
 * per instance id, one holds tier prices keyed by a tier prefix plus placement id, and one holds
 * beans keyed by placement, platform and pool. Every map access goes through a static synchronized
 * method, so all callers lock on the class. Missing prices read as 0.
 */
package ecpm;

import com.jalvator.ads.admanager.wf.CloudSmithBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The CloudSmith prices: each unit's last price (by instance id), each placement's AdMob high /
 * medium / floor tier prices, and the tier beans per placement, platform and pool.
 */
public class EcpmStore {
    private static final Map<Long, Double> INSTANCE_PRICES = new HashMap<>();
    private static final Map<String, Double> PRICES = new HashMap<>();
    private static final Map<String, CloudSmithBean> BEANS = new HashMap<>();

    public static synchronized double getInstancePrice(long instanceId) {
        Double price = INSTANCE_PRICES.get(instanceId);
        // A missing id gives 0 instead of unboxing a null Double, so an unpriced unit reads as 0.
        return price == null ? 0 : price;
    }

    public static synchronized void setInstancePrice(long instanceId, double price) {
        INSTANCE_PRICES.put(instanceId, price);
    }

    public static synchronized CloudSmithBean getCloudSmithBean(String placementId, int platformId, int pool) {
        // For example, placement "p", platform 3 and pool 1 give the key "p_3_1". Returns null
        // when no bean was stored under it.
        return BEANS.get(placementId + "_" + platformId + "_" + pool);
    }

    public static synchronized void setCloudSmithBean(String placementId, int platformId, int pool, CloudSmithBean bean) {
        BEANS.put(placementId + "_" + platformId + "_" + pool, bean);
    }

    public static double getHighPrice(String placementId) {
        // The prefix keeps a placement's three tiers apart in the one map: placement "p" uses
        // "high_p", "medium_p" and "floor_p".
        return price("high_" + placementId);
    }

    public static void setHighPrice(String placementId, double price) {
        put("high_" + placementId, price);
    }

    public static double getMediumPrice(String placementId) {
        return price("medium_" + placementId);
    }

    public static void setMediumPrice(String placementId, double price) {
        put("medium_" + placementId, price);
    }

    public static double getFloorPrice(String placementId) {
        return price("floor_" + placementId);
    }

    public static void setFloorPrice(String placementId, double price) {
        put("floor_" + placementId, price);
    }

    private static synchronized double price(String key) {
        Double price = PRICES.get(key);
        return price == null ? 0 : price;
    }

    private static synchronized void put(String key, double price) {
        PRICES.put(key, price);
    }
}
