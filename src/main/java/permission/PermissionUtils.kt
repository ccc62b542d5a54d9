package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionUtils {

    /** SYSTEM_ALERT_WINDOW is granted in Settings, not at run time, so it is read from there. */
    fun isGranted(context: Context, permission: String): Boolean =
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW) {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        } else {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
}
