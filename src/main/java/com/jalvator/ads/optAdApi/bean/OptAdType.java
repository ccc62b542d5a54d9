package com.jalvator.ads.optAdApi.bean;

/**
 * Names of the ad types by the adType codes the caches use (CacheManager).
 */
public class OptAdType {

    public static String getAdTypeName(int adType) {
        switch (adType) {
            case 1: return "Banner";
            case 2: return "Interstitial";
            case 3: return "Splash";
            case 4: return "Rewarded";
            case 5: return "AppOpen";
            case 6: return "RewardedInterstitial";
            case 7: return "Native";
            case 10: return "Express";
            default: return "unknown";
        }
    }
}
