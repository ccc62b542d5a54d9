package ad.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.List;

import storage.AdStorage;

/**
 * Counts the requests of each ad unit (stored as "req_<instanceId>"). The config sets no request
 * limit per unit, so every request is allowed.
 */
public class AdCacheStore {
    private static final String PREFIX = "req_";

    public static void put(Context context, String placementKey, OptAdInfoInner adInfo) {
        AdStorage store = AdStorage.getStore(context);
        String key = PREFIX + adInfo.getInstanceId();
        store.putInt(key, store.getInt(key) + 1);
    }

    public static boolean isRequestAllowed(Context context, String placementId, OptAdInfoInner adInfo) {
        return true;
    }

    /**
     * Marks this helper's key for removal when its unit is no longer in the config.
     */
    public static void collectStaleKeys(List<Long> instanceIds, String key, List<String> delList) {
        StaleKeys.collect(PREFIX, instanceIds, key, delList);
    }
}
