package cache;

import app.cache.AdCache;
import instance.AdInstance;

/**
 * The cache of the ads of adType 6; no loader in this repo fills it, CacheManager clears it with the others.
 */
public class AppOpenCache extends AdCache<AdInstance<?>> {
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
