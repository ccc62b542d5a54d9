package permission.check

import android.Manifest
import android.content.Context
import app.common.NotificationUtils
import appicon.PermissionPrefs
import com.blankj.utilcode.util.Utils
import permission.PermissionUtils

object PermissionChecker {

    /** What the user last answered in AutoStartConfirmDialog; the system does not tell. */
    fun isAutoStartEnabled(context: Context): Boolean =
        PermissionPrefs.getFlag(context, "auto_start_switch")

    fun isNotificationEnabled(context: Context): Boolean =
        NotificationUtils.isNotificationEnabled(context)

    /**
     * The overlay permission: the usage guide is started from the background, over the settings
     * screen, which Android allows only to an app that may draw over other apps.
     */
    fun isGranted(): Boolean =
        PermissionUtils.isGranted(Utils.getApp(), Manifest.permission.SYSTEM_ALERT_WINDOW)
}
