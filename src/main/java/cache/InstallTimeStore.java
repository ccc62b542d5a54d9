package cache;

import android.content.Context;

import core.AppContextHolder;

/**
 * When the app was first installed, from the package manager; 0 when it cannot be read.
 */
public class InstallTimeStore {

    public static long getInstallTime() {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }
}
