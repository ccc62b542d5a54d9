package util;

import android.content.res.Resources;

import java.io.Closeable;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import app.adloader.AdConfigManager2;

public class CommonUtil {

    /**
     * Whether the app started the ad SDK in debug mode.
     */
    public static boolean isDebug() {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        return config != null && config.isDebug();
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
