package ads.express;

import app.cache.AdCache;
import instance.AdInstance;

/**
 * The cache of the express ads (adType 10); no loader in this repo fills it, CacheManager clears it with the others.
 */
public class ExpressCache extends AdCache<AdInstance<?>> {
    public static volatile ExpressCache instance;

    public static ExpressCache getInstance() {
        if (instance == null) {
            synchronized (ExpressCache.class) {
                if (instance == null) {
                    instance = new ExpressCache();
                }
            }
        }
        return instance;
    }
}
