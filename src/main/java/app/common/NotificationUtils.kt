/*
 * Reports whether the app can show notifications: the app-wide switch must be on and, on Android
 * 8.0 or later, no notification channel may have IMPORTANCE_NONE.
 */
package app.common

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    /**
     * 通知权限检查
     */
    @SuppressLint("NewApi")
    fun isNotificationEnabled(context: Context): Boolean {
        val manager = NotificationManagerCompat.from(context)
        val areNotificationsEnabled = manager.areNotificationsEnabled()
        if (areNotificationsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannels = manager.notificationChannels
                // An empty channel list counts as enabled; for example, two channels with one
                // blocked yield false.
                if (notificationChannels.isNotEmpty()) {
                    for (notificationChannel in notificationChannels) {
                        // 重要性为零，通知也是被关闭的的
                        if (notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
                            return false
                        }
                    }
                }
            }
            return true
        }
        return false
    }
}
