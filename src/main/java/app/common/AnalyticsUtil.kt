package app.common

import android.Manifest
import com.blankj.utilcode.util.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.valneren.verse.pigeon.PigeonNotification.PushType
import permission.PermissionUtils

/** The app's analytics events, sent to Firebase Analytics. */
object AnalyticsUtil {

    private fun analytics() = FirebaseAnalytics.getInstance(Utils.getApp())

    fun trackEvent(event: String) {
        analytics().logEvent(event, null)
    }

    /** Sends the main event and then the sub event that names the case. */
    fun trackSubEvent(event: String, subEvent: String) {
        trackEvent(event)
        trackEvent(subEvent)
    }

    /** Sends one event named event + "_" + suffix. */
    fun trackAppendedEvent(event: String, suffix: String) {
        trackEvent("${event}_$suffix")
    }

    /** The push type as it appears in event names, e.g. "morning_wish". */
    fun getPushTypeName(pushType: PushType): String = pushType.name.lowercase()

    /** Sets the notification and overlay permission states as user properties. */
    fun syncState() {
        val app = Utils.getApp()
        analytics().setUserProperty("notify_enabled", NotificationUtils.isNotificationEnabled(app).toString())
        analytics().setUserProperty(
            "float_enabled",
            PermissionUtils.isGranted(app, Manifest.permission.SYSTEM_ALERT_WINDOW).toString()
        )
    }
}
