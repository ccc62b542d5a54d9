package storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.AppContextHolder;

/**
 * Open while the device has a connected network: ads load and reports go only then.
 */
public class AdSwitchGate {

    public static boolean isOpen() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }
}
