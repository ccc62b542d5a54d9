package utils

import com.blankj.utilcode.util.Utils

object InstallInfo {

    /** Milliseconds since the app was first installed. */
    fun installedDuration(): Long {
        val app = Utils.getApp()
        return System.currentTimeMillis() - app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
    }
}
