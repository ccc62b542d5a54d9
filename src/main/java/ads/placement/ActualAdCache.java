/*
 * Holds one process-wide ActualAdWrapper cache, created lazily with double-checked locking on a
 * volatile field; all cache behaviour comes from AdCache.
 */
package ads.placement;

import app.cache.AdCache;
import actualad.ActualAdWrapper;

public class ActualAdCache extends AdCache<ActualAdWrapper> {
    public volatile static ActualAdCache instance;

    public static ActualAdCache getInstance() {
        if (instance == null) {
            synchronized (ActualAdCache.class) {
                if (instance == null) {
                    instance = new ActualAdCache();
                }
            }
        }
        return instance;
    }
}
