/*
 * Process-wide AdCache of WrappedInstance ads, created once with double-checked locking, from
 * which placement controllers take ready ads and register waiting listeners.
 */
package app.ads.manager;

import app.cache.AdCache;
import instance.WrappedInstance;

public class AdObjectCache extends AdCache<WrappedInstance> {
    public static volatile AdObjectCache instance;

    public static AdObjectCache getInstance() {
        if (null == instance) {
            synchronized (AdObjectCache.class) {
                if (null == instance) {
                    instance = new AdObjectCache();
                }
            }
        }
        return instance;
    }

}
