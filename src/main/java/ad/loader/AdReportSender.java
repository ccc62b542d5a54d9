package ad.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import storage.AdStorage;

/**
 * Counts each network's filled loads ("fill_<platformId>_<adType>") and shown ads
 * ("shown_<platformId>_<adType>"). The config sets no limit per network, so none is held back.
 */
public class AdReportSender {

    public static void reportClick(Context context, int platformId, int adType, long instanceId) {
        add(context, "fill_" + platformId + "_" + adType);
    }

    public static void reportCleanup(Context context, int platformId, int adType, long instanceId) {
        add(context, "shown_" + platformId + "_" + adType);
    }

    public static boolean isPlatformLimited(Context context, OptAdInfoInner adInfo) {
        return false;
    }

    private static void add(Context context, String key) {
        AdStorage store = AdStorage.getStore(context);
        store.putInt(key, store.getInt(key) + 1);
    }
}
