package util;

import android.content.Context;
import android.content.res.Resources;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.Closeable;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import com.jalvator.ads.ad.data.GlobalConfig;

import adapter.AdConfig2;
import app.adloader.AdConfigManager;
import app.adloader.AdConfigManager2;

public class CommonUtil {

    /**
     * Whether the app started the ad SDK in debug mode.
     */
    public static boolean isDebug() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null && config.isDebug();
    }

    /**
     * Whether the server config puts this network in test mode (its testModeAdnId list).
     */
    public static boolean isDebugPlatform(int platformId) {
        GlobalConfig gc = AdConfigManager.getInstance().getGlobalConfig();
        return gc != null && gc.getTestModeAdnId() != null && gc.getTestModeAdnId().contains(platformId);
    }

    /**
     * Whether this ad runs in test mode (the networks then load their test units).
     */
    public static boolean isTestMode(AdConfig2 config) {
        return config != null && config.isTestMode();
    }

    public static boolean isTestDevice(AdConfig2 config) {
        return isTestMode(config);
    }

    /**
     * The SDK-wide test mode: the app started the ad SDK in debug mode.
     */
    public static boolean isTestMode() {
        return isDebug();
    }

    /**
     * An MD5 of what the ad-config request depends on (the app's version and the settings' ad
     * address, channels, dimensions, tags and business figures): when it changes, the config is
     * fetched again.
     */
    public static String getConfigKey(Context context) {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
        if (config != null) {
            sb.append('|').append(config.getAdUrl()).append('|').append(config.getChannel())
                    .append('|').append(config.getSubChannel()).append('|').append(config.getCustomDimensions())
                    .append('|').append(config.getTags()).append('|').append(config.getBusinessLevel())
                    .append('|').append(config.getBusinessConsumeAmount());
        }
        return EncryptUtils.encryptMD5ToString(sb.toString());
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
