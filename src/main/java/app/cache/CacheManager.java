/*
 * Fans each cache operation out to eight singleton ad caches, so one static call prunes, filters
 * by platform or installs placement groups across all of them. Calls run one after another in a
 * fixed order, and an exception from one cache stops the caches after it.
 */
package app.cache;

import java.util.List;
import java.util.Map;

import ads.config.AppOpenAdCache;
import ads.placement.ActualAdCache;
import ad.placement.RewardedAdPool;
import app.ads.manager.AdObjectCache;
import ads.banner.BannerCache;
import ads.splash.SplashCache;
import cache.AppOpenCache;
import ads.express.ExpressCache;

public class CacheManager {



    /**
     * Applies removeInvalid to each of the eight caches in turn.
     */
    public static void removeInvalidAll() {
        AppOpenAdCache.getInstance().removeInvalid();
        BannerCache.getInstance().removeInvalid();
        ActualAdCache.getInstance().removeInvalid();
        SplashCache.getInstance().removeInvalid();
        RewardedAdPool.getInstance().removeInvalid();
        AppOpenCache.getInstance().removeInvalid();
        AdObjectCache.getInstance().removeInvalid();
        ExpressCache.getInstance().removeInvalid();
    }

    /**
     * Passes the one platform id to removeExceptPlatform on all eight caches.
     */
    public static void removeExceptPlatformAll(int platform) {
        AppOpenAdCache.getInstance().removeExceptPlatform(platform);
        BannerCache.getInstance().removeExceptPlatform(platform);
        ActualAdCache.getInstance().removeExceptPlatform(platform);
        SplashCache.getInstance().removeExceptPlatform(platform);
        RewardedAdPool.getInstance().removeExceptPlatform(platform);
        AppOpenCache.getInstance().removeExceptPlatform(platform);
        AdObjectCache.getInstance().removeExceptPlatform(platform);
        ExpressCache.getInstance().removeExceptPlatform(platform);
    }

    /**
     * Picks exactly one cache by the adType code and filters only the given scene in it; a code
     * matched by no branch changes nothing.
     */
    public static void removeExceptPlatformOfType(int platform, int adType, String scene) {
        if (2 == adType) {
            ActualAdCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (5 == adType) {
            AppOpenAdCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (1 == adType) {
            BannerCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (3 == adType) {
            SplashCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (4 == adType) {
            RewardedAdPool.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (6 == adType) {
            AppOpenCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (7 == adType) {
            AdObjectCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        } else if (10 == adType) {
            ExpressCache.getInstance().removeExceptPlatformInPlacement(platform, scene);
        }
    }

    /**
     * Hands the same map object to all eight caches.
     */
    public static void setPlacementGroupsAll(Map<String, List<String>> placementGroups) {
        AppOpenAdCache.getInstance().setPlacementGroups(placementGroups);
        BannerCache.getInstance().setPlacementGroups(placementGroups);
        ActualAdCache.getInstance().setPlacementGroups(placementGroups);
        SplashCache.getInstance().setPlacementGroups(placementGroups);
        RewardedAdPool.getInstance().setPlacementGroups(placementGroups);
        AppOpenCache.getInstance().setPlacementGroups(placementGroups);
        AdObjectCache.getInstance().setPlacementGroups(placementGroups);
        ExpressCache.getInstance().setPlacementGroups(placementGroups);
    }
}
