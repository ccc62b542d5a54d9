/*
 * Lazily creates one shared AdEntry cache that app-open placements read ready ads from and remove
 * shown ads from; the volatile field supports the double-checked lock.
 */
package ads.config;

import entry.AdEntry;
import app.cache.AdCache;

public class AppOpenAdCache extends AdCache<AdEntry> {
    public static volatile AppOpenAdCache instance;

    public static AppOpenAdCache getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdCache.class) {
                if (instance == null) {
                    instance = new AppOpenAdCache();
                }
            }
        }
        return instance;
    }
}
