/*
 * Forwards permission events to a settable EventTracker, dropping them while none is set.
 */
package appicon

import android.os.Bundle

import events.EventTracker
import events.PermissionEvent

object Analytics {

    private var tracker : EventTracker? = null

    fun logEvent(id: PermissionEvent, bundle: Bundle?) {
        // Tracker failures are printed and swallowed so they do not propagate to the caller.
        try {
            tracker?.logEvent(id, bundle)
        }catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setTracker(tracker: EventTracker?) {
        this.tracker = tracker
    }
}
