package ads.banner;

import app.cache.AdCache;
import instance.AdInstance;

/**
 * The cache of the banner ads (adType 1); no loader in this repo fills it, CacheManager clears it with the others.
 */
public class BannerCache extends AdCache<AdInstance<?>> {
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
