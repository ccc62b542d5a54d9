package ads.splash;

import app.cache.AdCache;
import instance.AdInstance;

/**
 * The cache of the splash ads (adType 3); no loader in this repo fills it, CacheManager clears it with the others.
 */
public class SplashCache extends AdCache<AdInstance<?>> {
    public static volatile SplashCache instance;

    public static SplashCache getInstance() {
        if (instance == null) {
            synchronized (SplashCache.class) {
                if (instance == null) {
                    instance = new SplashCache();
                }
            }
        }
        return instance;
    }
}
