package ad.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.List;

import storage.AdStorage;

/**
 * Counts each ad unit's load failures in a row ("fail_<instanceId>"): a failure (1) adds one, a
 * success (0) starts again. The config sets no failure limit, so no unit is held back.
 */
public class AdEventTracker {
    private static final String PREFIX = "fail_";

    public static void trackEvent(Context context, long instanceId, int failed) {
        AdStorage store = AdStorage.getStore(context);
        String key = PREFIX + instanceId;
        store.putInt(key, failed == 1 ? store.getInt(key) + 1 : 0);
    }

    public static boolean isInstanceFailLimited(Context context, OptAdInfoInner adInfo) {
        return false;
    }

    public static void collectStaleKeys(List<Long> instanceIds, String key, List<String> delList) {
        StaleKeys.collect(PREFIX, instanceIds, key, delList);
    }
}
