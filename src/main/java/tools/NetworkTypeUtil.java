/*
 * Classifies the active network by checking that it is connected first and its type second; any
 * exception gives the same answer as having no network.
 */
package tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on: "wifi", "mobile", "other", or "none" when not connected.
 */
public class NetworkTypeUtil {

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // A missing service and a missing active network both leave info null, so each returns
            // "none" before the type is read.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Connected types other than Wi-Fi and mobile, such as Ethernet, end up here.
            return "other";
        } catch (Throwable t) {
            return "none";
        }
    }
}
