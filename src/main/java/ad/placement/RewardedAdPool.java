/*
 * Holds loaded rewarded-ad instances in one shared AdCache.
 */
package ad.placement;

import adinstance.RewardedAdInstance;
import app.cache.AdCache;

/**
 * 激励视频广告池
 * <p>
 * 管理已加载完成的激励视频广告实例
 */
public class RewardedAdPool extends AdCache<RewardedAdInstance> {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built pool.
     */
    public static volatile RewardedAdPool instance;

    public static RewardedAdPool getInstance() {
        if (instance == null) {
            synchronized (RewardedAdPool.class) {
                if (instance == null) {
                    instance = new RewardedAdPool();
                }
            }
        }
        return instance;
    }
}
