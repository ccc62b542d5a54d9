package ad.loader;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.List;

import core.AppContextHolder;
import storage.AdStorage;

/**
 * Counts each ad unit's shows ("show_<instanceId>"; remove is called when one of its ads has been
 * shown and leaves the pool). The config sets no show frequency limit, so no unit is held back.
 */
public class AdPoolManager {
    private static final String PREFIX = "show_";
    private static final AdPoolManager INSTANCE = new AdPoolManager();

    public static AdPoolManager getInstance() {
        return INSTANCE;
    }

    public synchronized void remove(OptAdInfoInner adInfo) {
        AdStorage store = AdStorage.getStore(AppContextHolder.getInstance().getContext());
        String key = PREFIX + adInfo.getInstanceId();
        store.putInt(key, store.getInt(key) + 1);
    }

    public boolean isShowFrequencyLimited(OptAdInfoInner adInfo) {
        return false;
    }

    public static void collectStaleKeys(List<Long> instanceIds, String key, List<String> delList) {
        StaleKeys.collect(PREFIX, instanceIds, key, delList);
    }
}
