package core;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import app.adloader.AdConfigManager;
import app.adloader.AdConfigManager2;
import app.adloader.AdPlatformManager;
import com.jalvator.ads.ad.data.GlobalConfig;

/**
 * Gives the ad SDK the application and the app facts from the settings it was started with.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return Utils.getApp();
    }

    public Context getContext() {
        return Utils.getApp();
    }

    public String getAppName() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null ? config.getAppName() : "";
    }

    /**
     * The app icon's resource id, -1 when none was given.
     */
    public int getAppIcon() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null ? config.getAppIconId() : -1;
    }

    /**
     * Where the ad event reports go: the ad-event address the app started the SDK with.
     */
    public String getReportUrl() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null ? config.getAdEventUrl() : null;
    }

    /**
     * Whether the loaders report the stats of a unit of this network: those of the networks the
     * SDK registered.
     */
    public boolean isReportEnabled(int platformId) {
        return AdPlatformManager.getInstance().getPlatform(platformId) != null;
    }

    /**
     * Which of a placement's two AdMob dynamic units is the live one (1: the first), from the
     * server's global config.
     */
    public int getDynamicMode() {
        GlobalConfig config = AdConfigManager.getInstance().getGlobalConfig();
        return config != null ? config.getDynamicMode() : 0;
    }
}
