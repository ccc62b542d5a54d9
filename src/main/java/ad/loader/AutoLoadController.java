package ad.loader;

import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

/**
 * ForegroundTracker's auto-load scheduler: told of every move to the background and back
 * (whether or not the config stops the auto loaders), it keeps which of the two the app is in.
 */
public class AutoLoadController {

    private volatile boolean background;

    public void onBackground() {
        background = true;
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "auto load: background");
        }
    }

    public void onForeground() {
        background = false;
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "auto load: foreground");
        }
    }
}
