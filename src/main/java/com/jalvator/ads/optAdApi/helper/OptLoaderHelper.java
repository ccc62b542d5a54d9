package com.jalvator.ads.optAdApi.helper;

import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

/**
 * Acts on every placement's auto loader at once: pauses them (app in the background with
 * background loading disabled), starts them again, and resets them after a new ad config.
 */
public class OptLoaderHelper {

    public static void stopAllAutoLoader() {
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "stopAllAutoLoader");
        }
    }

    public static void startAllAutoLoader() {
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "startAllAutoLoader");
        }
    }

    public static void resetAllAutoLoader() {
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "resetAllAutoLoader");
        }
    }
}
