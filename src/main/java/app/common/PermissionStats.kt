/*
 * Translates permission-flow events into analytics calls, each made as a parent event plus a
 * sub-event name passed to AnalyticsUtil.trackSubEvent. The flow covers showing the permission
 * prompt, clicks on it, the guide and confirm screens, and the final autostart and notification
 * results. Two successful outcomes also record where the flow was opened from, read from the
 * Bundle that comes with the event.
 */
package app.common

import android.os.Bundle
import events.EventTracker
import events.PermissionEvent

class PermissionStats : EventTracker {

    /**
     * Each enum value maps to one fixed pair of names. The bundle is read only in the two cases
     * that call logOpenLocation, and any value without its own branch records nothing.
     */
    override fun logEvent(id: PermissionEvent, bundle: Bundle?) {
        when (id) {
            PermissionEvent.perms_show_auto -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_show",
                    "kinj_permission_show_auto"
                )
            }
            PermissionEvent.perms_show_notifiy -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_show",
                    "kinj_permission_show_notifiy"
                )
            }
            PermissionEvent.perms_click_auto -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_click",
                    "kinj_permission_click_auto"
                )
            }
            PermissionEvent.perms_click_notifiy -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_click",
                    "kinj_permission_click_notifiy"
                )
            }
            // Closing either the autostart or the notification prompt logs the same sub-event, so
            // the two cannot be told apart in the data.
            PermissionEvent.perms_click_close_auto,
            PermissionEvent.perms_click_close_notifiy -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_click",
                    "kinj_permission_click_close"
                )
            }
            PermissionEvent.perms_guide_show_autostart -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_guide_show",
                    "kinj_permission_guide_show_autostart"
                )
            }
            PermissionEvent.perms_guide_show_notify -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_guide_show",
                    "kinj_permission_guide_show_notify",
                )
            }
            PermissionEvent.perms_guide_show_none -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_guide_show",
                    "kinj_permission_guide_show_none",
                )
            }
            PermissionEvent.perms_confirm_show_success -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_confirm_show",
                    "kinj_permission_confirm_show_success"
                )
            }
            PermissionEvent.perms_confirm_show_none -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_confirm_show",
                    "kinj_permission_confirm_show_none",
                )
            }
            // The confirm screen's open click is logged under the autostart event family and is
            // then followed by the entry-point event.
            PermissionEvent.perms_confirm_click_open -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_autostart",
                    "kinj_permission_autostart_open",
                )
                logOpenLocation(bundle)
            }
            PermissionEvent.perms_confirm_click_none -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_autostart",
                    "kinj_permission_autostart_none",
                )
            }
            PermissionEvent.perms_confirm_click_close -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_autostart",
                    "kinj_permission_autostart_close",
                )
            }
            // Notification permission granted; like the autostart open click, it also logs the
            // entry point.
            PermissionEvent.perms_notifiy_is_allowed -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_notify",
                    "kinj_permission_notify_success",
                )
                logOpenLocation(bundle)
            }
            PermissionEvent.perms_notifiy_is_not_allowed -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_notify",
                    "kinj_permission_notify_none",
                )
            }
            else -> {
            }
        }
    }

    /**
     * Maps the KEY_FROM string in the bundle to an open-location sub-event: FROM_HOME to the home
     * sub-event and FROM_MANAGER to the permission sub-event. A null bundle, a missing key or any
     * other value logs nothing.
     */
    fun logOpenLocation(bundle: Bundle?) {
        when(bundle?.getString("KEY_FROM")) {
            "FROM_HOME" -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_openlocation",
                    "kinj_permission_openlocation_home",
                )
            }
            "FROM_MANAGER" -> {
                AnalyticsUtil.trackSubEvent(
                    "kinj_permission_openlocation",
                    "kinj_permission_openlocation_permission",
                )
            }
            else -> {

            }
        }
    }

    companion object {
    }
}
