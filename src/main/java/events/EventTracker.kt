package events

import android.os.Bundle

/** Receives the permission events that appicon.Analytics.logEvent passes on. */
interface EventTracker {
    fun logEvent(id: PermissionEvent, bundle: Bundle?)
}
