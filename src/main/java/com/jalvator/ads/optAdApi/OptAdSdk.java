package com.jalvator.ads.optAdApi;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import java.lang.ref.WeakReference;

import ads.lifecycle.ForegroundTracker;
import app.adloader.AdConfigManager;
import app.analytics.AnalyticsConfig;
import app.adloader.AdConfigManager2;
import app.adloader.RegisterReportManager;
import app.cache.CacheManager;

/**
 * The ad SDK's entry: its start, its settings and the activity it shows from. initialize starts
 * the SDK (foreground tracking, the register report, then the networks of the loaded config) and
 * requests the ad config; loadConfig hands the app's ids and addresses to the settings and the
 * analytics, requests the config with them and answers once a config is there. removeCaches drops the ads a platform filled from every cache.
 */
public class OptAdSdk {

    /** Told when the ad config has loaded. */
    public interface ConfigListener {
        void onConfigLoaded();
    }

    private static volatile boolean initialized;
    private static WeakReference<Activity> baseActivity = new WeakReference<>(null);

    public static void setBaseActivity(Activity activity) {
        baseActivity = new WeakReference<>(activity);
    }

    public static void initialize(Application application, OptAdSdkConfig config) {
        Utils.init(application);
        AdConfigManager2.getInstance().setConfig(config);
        AdConfigManager.getInstance().setLocalConfigPath(config.getLocalConfig());
        initialized = true;
        ForegroundTracker.getTracker().init(application);
        RegisterReportManager.getInstance().reportRegister(application, false, false);
        AdConfigManager.getInstance().requestConfig(application, null, null);
    }

    public static boolean isInitialize() {
        return initialized;
    }

    /** Whether the SDK has been started. */
    public static boolean checkInitialize() {
        return initialized;
    }

    public static boolean isMute() {
        return AdConfigManager2.getInstance().isAppMuteEnabled();
    }

    public static boolean isDebug() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null && config.isDebug();
    }

    public static void loadConfig(String appId, String appKey, String adUrl, String adEventUrl, String language,
            boolean debug, OptAdSdkConfig config, ConfigListener listener) {
        AdConfigManager2.getInstance().setConfig(new OptAdSdkConfig.Builder(config)
                .setAdUrl(adUrl).setAdEventUrl(adEventUrl).setDebug(debug).build());
        AnalyticsConfig analytics = AnalyticsConfig.getInstance();
        try {
            analytics.setAppId(Integer.parseInt(appId));
        } catch (NumberFormatException e) {
            // keeps the stored id
        }
        analytics.setAppKey(appKey);
        analytics.setUrl(adEventUrl);
        analytics.setLanguage(Utils.getApp(), language);
        AdConfigManager.getInstance().setLocalConfigPath(config.getLocalConfig());
        AdConfigManager.getInstance().requestConfig(Utils.getApp(), null, new AdConfigManager.LoadListener() {
            @Override
            public void onSuccess2() {
                listener.onConfigLoaded();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** Drops the cached ads filled by the given platform (and those no longer valid). */
    public static void removeCaches(int platformId) {
        CacheManager.removeExceptPlatformAll(platformId);
    }
}
