/*
 * Keeps the SDK's networks in a SparseArray keyed by each platform's own id.
 */
package com.jalvator.ads.optAdApi.config;

import android.util.SparseArray;

import base.AdPlatform;

/**
 * The ad networks the SDK runs with, by platform id.
 */
public class OptAdPlatformConfig {
    private final SparseArray<AdPlatform> adPlatforms = new SparseArray<>();

    public void addAdPlatform(AdPlatform platform) {
        if (platform != null) {
            // A second platform with the same id replaces the first; null is ignored.
            adPlatforms.put(platform.getAdPlatformId(), platform);
        }
    }

    public SparseArray<AdPlatform> getAdPlatforms() {
        // The array itself is returned, so changes made by callers reach this config.
        return adPlatforms;
    }

    public void removeAdPlatform(int platformId) {
        adPlatforms.remove(platformId);
    }
}
