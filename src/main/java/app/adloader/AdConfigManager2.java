package app.adloader;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

/**
 * Holds the settings the ad SDK was started with (not the server's ad config, which
 * AdConfigManager keeps). Null until the SDK start hands them over.
 */
public class AdConfigManager2 {

    private static final AdConfigManager2 INSTANCE = new AdConfigManager2();

    private volatile OptAdSdkConfig config;
    private volatile boolean initFinished;

    public static AdConfigManager2 getInstance() {
        return INSTANCE;
    }

    public void setConfig(OptAdSdkConfig config) {
        this.config = config;
    }

    public OptAdSdkConfig getConfig() {
        return config;
    }

    /**
     * Whether the app asked for muted ads.
     */
    public boolean isAppMuteEnabled() {
        OptAdSdkConfig c = config;
        return c != null && c.isMute();
    }

    /**
     * Networks are set up from the config only once the SDK's own start has finished.
     */
    public boolean isAdnInitDeferred() {
        return !initFinished;
    }

    /**
     * The SDK's start has finished: networks of a config that is already loaded are set up now.
     */
    public void notifyInitFinished() {
        initFinished = true;
        AdConfigManager.getInstance().initAdnPlatforms();
    }

    /**
     * Clicks on a Google (AdMob) ad after which its ad activity is closed; 0 or less turns it off.
     * Neither the app's SDK settings nor the server config carry one, so it is off.
     */
    public int getAdmobClickLimit() {
        return 0;
    }

    /**
     * The same limit for Meta (Facebook) ads; off for the same reason.
     */
    public int getFacebookClickLimit() {
        return 0;
    }
}
