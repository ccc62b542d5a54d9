package com.jalvator.ads.optAdApi.config;

import com.jalvator.ads.optAdApi.helper.OnIdGotCallback;

import java.util.List;
import java.util.Map;

/**
 * The settings the app starts the ad SDK with (built from Dart's SdkConfigData). Options the app
 * does not set keep their defaults: no custom dimensions, tags, sub channel or business figures,
 * and no hourly load control.
 */
public class OptAdSdkConfig {

    /**
     * Asked to start the SDK again, when a cached ad's network turns out not to be initialised.
     */
    public interface AssistCallback {
        void reInitSdk();
    }

    /**
     * Asked for the app's id; answers through the callback it is given.
     */
    public interface IdCallback {
        void onIdRequest(OnIdGotCallback callback);
    }

    private String appId;
    private String appKey;
    private String appName;
    private int appIconId = -1;
    private boolean debug;
    private String channel;
    private boolean mute;
    private boolean enableLog;
    private String language;
    private String localConfig;
    private String useIp;
    private boolean disableAutoLoadInBackground;
    private String mediaSource;
    private String campaign;
    private List<String> filterForegroundActivity;
    private AssistCallback assistCallback;
    private IdCallback idCallback;
    private String adUrl;
    private String adEventUrl;
    private String subChannel;
    private Map<String, String> customDimensions;
    private List<String> tags;
    private int businessLevel;
    private double businessConsumeAmount;
    private boolean loadHourlyControl;

    public String getAppName() {
        return appName;
    }

    /**
     * The app icon's resource id, -1 when none was given.
     */
    public int getAppIconId() {
        return appIconId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isDisableAutoLoadInBackground() {
        return disableAutoLoadInBackground;
    }

    /**
     * Activities (parts of class names) that do not count as the app coming to the foreground.
     */
    public List<String> getFilterForegroundActivity() {
        return filterForegroundActivity;
    }

    public AssistCallback getAssistCallback() {
        return assistCallback;
    }

    /**
     * Where the ad config is fetched from.
     */
    public String getAdUrl() {
        return adUrl;
    }

    /**
     * The app's bundled ad config (an asset path), read when nothing is cached.
     */
    public String getLocalConfig() {
        return localConfig;
    }

    public String getAdEventUrl() {
        return adEventUrl;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public Map<String, String> getCustomDimensions() {
        return customDimensions;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getBusinessLevel() {
        return businessLevel;
    }

    public double getBusinessConsumeAmount() {
        return businessConsumeAmount;
    }

    public boolean isLoadHourlyControl() {
        return loadHourlyControl;
    }

    public static class Builder {
        private final OptAdSdkConfig config;

        public Builder() {
            this(new OptAdSdkConfig());
        }

        /** Changes the given settings in place. */
        public Builder(OptAdSdkConfig config) {
            this.config = config;
        }

        public Builder setAppId(String appId) { config.appId = appId; return this; }

        public Builder setAppKey(String appKey) { config.appKey = appKey; return this; }

        public Builder setAppName(String appName) { config.appName = appName; return this; }

        public Builder setAppIconId(int appIconId) { config.appIconId = appIconId; return this; }

        public Builder setDebug(boolean debug) { config.debug = debug; return this; }

        public Builder setChannel(String channel) { config.channel = channel; return this; }

        public Builder setMute(boolean mute) { config.mute = mute; return this; }

        public Builder setEnableLog(boolean enableLog) { config.enableLog = enableLog; return this; }

        public Builder setLanguage(String language) { config.language = language; return this; }

        public Builder setLocalConfig(String localConfig) { config.localConfig = localConfig; return this; }

        public Builder setUseIp(String useIp) { config.useIp = useIp; return this; }

        public Builder setDisableAutoLoadInBackground(boolean disable) { config.disableAutoLoadInBackground = disable; return this; }

        public Builder setMediaSource(String mediaSource) { config.mediaSource = mediaSource; return this; }

        public Builder setCampaign(String campaign) { config.campaign = campaign; return this; }

        public Builder setFilterForegroundActivity(List<String> names) { config.filterForegroundActivity = names; return this; }

        public Builder setAssistCallback(AssistCallback callback) { config.assistCallback = callback; return this; }

        public Builder setIdCallback(IdCallback callback) { config.idCallback = callback; return this; }

        public Builder setAdUrl(String adUrl) { config.adUrl = adUrl; return this; }

        public Builder setAdEventUrl(String adEventUrl) { config.adEventUrl = adEventUrl; return this; }

        public OptAdSdkConfig build() {
            return config;
        }
    }
}
