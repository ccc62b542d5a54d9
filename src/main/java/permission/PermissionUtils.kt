package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionUtils {

    /** SYSTEM_ALERT_WINDOW is a special permission: only Settings.canDrawOverlays tells. */
    fun isGranted(context: Context, permission: String): Boolean =
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW) Settings.canDrawOverlays(context)
        else ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
