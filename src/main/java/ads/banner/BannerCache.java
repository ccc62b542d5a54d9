package ads.banner;

import app.cache.AdCache;

/**
 * The cache of the banner ads (adType 1), filled by the banner loaders; CacheManager clears it with the others.
 */
public class BannerCache extends AdCache<BannerInstance> {
    public static volatile BannerCache instance;

    public static BannerCache getInstance() {
        if (instance == null) {
            synchronized (BannerCache.class) {
                if (instance == null) {
                    instance = new BannerCache();
                }
            }
        }
        return instance;
    }
}
