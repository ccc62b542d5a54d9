package cache;

import app.cache.AdCache;
import app.volume.LoadableAd;

/**
 * The cache of the rewarded interstitials (adType 6), filled by the app/ads/loader loaders.
 */
public class AppOpenCache extends AdCache<LoadableAd> {
    public static volatile AppOpenCache instance;

    public static AppOpenCache getInstance() {
        if (instance == null) {
            synchronized (AppOpenCache.class) {
                if (instance == null) {
                    instance = new AppOpenCache();
                }
            }
        }
        return instance;
    }
}
