/*
 * Stores one timestamp per placement id in private preferences; getTime gives 0 for a placement
 * never recorded, and recordTime writes asynchronously through apply. Both need AppContextHolder's
 * context to be set.
 */
package of;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContextHolder;

/**
 * When each placement last probed its AdMob floor (kept across starts).
 */
public class ProbeTimeStore {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("ad_probe_time", Context.MODE_PRIVATE);
    }

    public static long getTime(String placementId) {
        return prefs().getLong(placementId, 0L);
    }

    public static void recordTime(String placementId, long time) {
        prefs().edit().putLong(placementId, time).apply();
    }
}
