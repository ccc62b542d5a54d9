/*
 * Tests the permission manager screen and its guide flows: the notification and auto-start
 * switches, the guide activities for each vendor, the dialogs tagged "notice", "auto" and "check",
 * and how PermissionUtils searches for a vendor startup screen. A vendor is simulated by setting
 * the manufacturer through ShadowBuild and registering fake activities with the shadow
 * PackageManager; the notification state comes from the shadow NotificationManager. Each event
 * logged through Analytics is captured with its KEY_FROM argument, so every flow can be checked
 * for where it began. Process-wide values are reset before each test and the tracker is removed
 * after it, so one test's cached results do not reach the next.
 */
package com.valneren.verse.activity

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import appicon.Analytics
import appicon.AppIconRenderer
import appicon.PermissionPrefs
import appicon.PermissionUtils
import bible.kjvbible.permissions.autostart.HWAutoStartGuideActivity
import bible.kjvbible.permissions.autostart.OtherAutoStartGuideActivity
import bible.kjvbible.permissions.autostart.guide.GuideUsageActivity
import com.valneren.truth.reading.daily.R
import events.EventTracker
import events.PermissionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import permission.check.PermissionChecker
import permission.guide.AutoStartConfirmDialog
import permission.guide.AutoStartGuideDialog
import permission.guide.NotificationGuideDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each pair is an event id and its KEY_FROM string, which is null when the bundle or the key
     * is missing.
     */
    private val events = mutableListOf<Pair<PermissionEvent, String?>>()

    @Before
    fun reset() {
        // Both are kept for the life of the process; each test is a fresh device.
        PermissionUtils.cachedAutoStartNeeded = null
        AppIconRenderer.lastCheckTime = 0
        Analytics.setTracker(object : EventTracker {
            override fun logEvent(id: PermissionEvent, bundle: Bundle?) {
                events += id to bundle?.getString("KEY_FROM")
            }
        })
    }

    @After
    fun dropTracker() = Analytics.setTracker(null)

    /**
     * Each permission row holds its own switch with the id action_switch, and the row's id picks
     * which switch is returned.
     */
    private fun switchOf(activity: KinjPermissionManagerActivity, item: Int) =
        activity.findViewById<View>(item).findViewById<SwitchCompat>(R.id.action_switch)

    private fun setNotificationsEnabled(enabled: Boolean) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(enabled)

    /**
     * The shadow package manager then resolves intents to this activity; with exported false, a
     * test can check that hidden screens are skipped.
     */
    private fun installVendorScreen(pkg: String, cls: String, exported: Boolean = true): ComponentName {
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = pkg
            name = cls
            this.exported = exported
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        // Returned so that tests can compare it with the component of a started intent.
        return ComponentName(pkg, cls)
    }

    @Test
    fun screenShowsBothTogglesAsTheChecksReport() {
        // This manufacturer value has an auto-start guide, so the auto-start row is shown.
        ShadowBuild.setManufacturer("HUAWEI")
        setNotificationsEnabled(true)
        val controller = Robolectric.buildActivity(KinjPermissionManagerActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("Permissions", activity.findViewById<TextView>(R.id.title).text)
        assertTrue(switchOf(activity, R.id.permission_notification).isChecked)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permission_auto_start).visibility)
        // The auto-start switch is off because no flag has been stored yet.
        assertFalse(switchOf(activity, R.id.permission_auto_start).isChecked)

        // Back from the settings: both switches follow the checks again.
        setNotificationsEnabled(false)
        // The auto-start switch reflects this stored flag, as the check after resume shows.
        PermissionPrefs.putFlag(activity, "auto_start_switch", true)
        // Pausing and resuming stands for the return from the settings; the switches are read
        // again at that point.
        controller.pause().resume()
        assertFalse(switchOf(activity, R.id.permission_notification).isChecked)
        assertTrue(switchOf(activity, R.id.permission_auto_start).isChecked)
    }

    @Test
    fun autoStartItemIsHiddenWhereNoVendorGuideExists() {
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setBrand("google")
        val activity = Robolectric.buildActivity(KinjPermissionManagerActivity::class.java).setup().get()
        // GONE rather than INVISIBLE, so the row takes no space when no vendor guide exists.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.permission_auto_start).visibility)
    }

    @Test
    fun autoStartToggleOnHuaweiOpensTheGuideThenTheVendorScreenAndConfirmTurnsItOn() {
        ShadowBuild.setManufacturer("HUAWEI")
        // Index 1 is not installed here, so the search goes on to index 2.
        val vendor = installVendorScreen(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
        )
        val activity = Robolectric.buildActivity(KinjPermissionManagerActivity::class.java).setup().get()
        // The click does not flip the switch at once; it starts the guide flow.
        switchOf(activity, R.id.permission_auto_start).performClick()
        // Idling runs the posted work that starts the guide activity.
        shadowOf(Looper.getMainLooper()).idle()

        val guideIntent = shadowOf(activity).nextStartedActivity
        assertEquals(HWAutoStartGuideActivity::class.java.name, guideIntent.component!!.className)
        val guide = Robolectric.buildActivity(HWAutoStartGuideActivity::class.java, guideIntent).setup().get()
        // The tip includes the app's label.
        assertTrue(guide.findViewById<TextView>(R.id.tv_tip1).text.contains("Daily Bible"))
        AppIconRenderer.lastCheckTime = 0
        guide.findViewById<View>(R.id.btn_got).performClick()
        // The button starts the registered vendor screen for a result and then finishes the guide.
        assertEquals(vendor, shadowOf(guide).nextStartedActivityForResult.intent.component)
        assertTrue(guide.isFinishing)

        // The confirm dialog is attached to the manager activity under the "check" tag, not to the
        // guide activity.
        val confirm = activity.supportFragmentManager.findFragmentByTag("check") as AutoStartConfirmDialog
        // Tapping yes turns the switch on, stores the enabled state and dismisses the dialog, as
        // the next three checks show.
        confirm.requireView().findViewById<View>(R.id.tv_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switchOf(activity, R.id.permission_auto_start).isChecked)
        assertTrue(PermissionChecker.isAutoStartEnabled(activity))
        // Either form passes, depending on whether the dismiss transaction has already run.
        assertTrue(confirm.isRemoving || !confirm.isAdded)

        // Every step reports where the flow started, the confirm dialog through its arguments.
        for (id in listOf(
            PermissionEvent.perms_click_auto,
            PermissionEvent.perms_guide_show_autostart,
            PermissionEvent.perms_confirm_show_success,
            PermissionEvent.perms_confirm_click_open
        )) assertTrue("$id in $events", events.contains(id to "FROM_MANAGER"))
    }

    @Test
    fun notificationToggleOpensTheSettingsAndThenTheUsageGuide() {
        setNotificationsEnabled(false)
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(KinjPermissionManagerActivity::class.java).setup().get()
        switchOf(activity, R.id.permission_notification).performClick()

        // The settings screen is started by the activity at once, so the activity's shadow records
        // it.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // The guide follows 200 ms later, from a background coroutine.
        var guideIntent: Intent? = null
        // Polls in real time without idling the looper, because the guide is started from a
        // background coroutine and shows up on the application's list of started activities.
        val deadline = System.currentTimeMillis() + 5_000
        while (guideIntent == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            guideIntent = shadowOf(app).nextStartedActivity
        }
        assertNotNull(guideIntent)
        assertEquals(GuideUsageActivity::class.java.name, guideIntent!!.component!!.className)
        // The guide is started without an activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue(guideIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val guide = Robolectric.buildActivity(GuideUsageActivity::class.java, guideIntent).setup().get()
        assertEquals("Allow notifications", guide.findViewById<TextView>(R.id.tv_permission_name).text)
        assertTrue(events.contains(PermissionEvent.perms_guide_show_notify to "FROM_MANAGER"))
    }

    @Test
    fun guideDialogsOpenTheirSettingsAndReportWithTheirArguments() {
        ShadowBuild.setManufacturer("Xiaomi")
        setNotificationsEnabled(false)
        val host = Robolectric.buildActivity(KinjPermissionManagerActivity::class.java).setup().get()
        val fm = host.supportFragmentManager
        // These arguments make the dialogs report FROM_HOME instead of FROM_MANAGER.
        val fromHome = Bundle().apply { putString("KEY_FROM", "FROM_HOME") }

        NotificationGuideDialog().apply { arguments = fromHome }.show(fm, "notice")
        shadowOf(Looper.getMainLooper()).idle()
        val notice = fm.findFragmentByTag("notice") as NotificationGuideDialog
        assertEquals(
            "Turn on notifications for Daily Bible",
            notice.requireView().findViewById<TextView>(R.id.permission_name).text
        )
        notice.requireView().findViewById<View>(R.id.action_open).performClick()
        val settings = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // Back from the settings with notifications still off.
        shadowOf(host).receiveResult(settings, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.contains(PermissionEvent.perms_notifiy_is_not_allowed to "FROM_HOME"))
        assertTrue(notice.isRemoving || !notice.isAdded)

        AutoStartGuideDialog().apply { arguments = fromHome }.show(fm, "auto")
        shadowOf(Looper.getMainLooper()).idle()
        val auto = fm.findFragmentByTag("auto") as AutoStartGuideDialog
        assertTrue(auto.requireView().findViewById<TextView>(R.id.permission_desc).text.contains("Daily Bible"))
        AppIconRenderer.lastCheckTime = 0
        auto.requireView().findViewById<View>(R.id.action_open).performClick()
        // No MIUI screen here: the general settings, then the other guide on top 200 ms later.
        var next = shadowOf(host).nextStartedActivity
        // Skips any other started intents until the general settings intent, so the test does not
        // depend on what was launched before it; if none is found, next becomes null and the check
        // fails.
        while (next != null && next.action != Settings.ACTION_SETTINGS) next = shadowOf(host).nextStartedActivity
        assertNotNull(next)
        // Advancing the looper clock by 200 ms runs the delayed start of the other guide; here the
        // delay is on the main looper, unlike the notification guide's coroutine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(OtherAutoStartGuideActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // The auto-start flow also shows the confirm dialog under the "check" tag.
        assertNotNull(fm.findFragmentByTag("check"))
        assertTrue(events.contains(PermissionEvent.perms_show_auto to "FROM_HOME"))
        assertTrue(events.contains(PermissionEvent.perms_click_auto to "FROM_HOME"))
    }

    @Test
    fun huaweiScreenSearchSkipsHiddenScreensAndTriesHonorsOnlyOnHonor() {
        ShadowBuild.setManufacturer("HUAWEI")
        // With no vendor screen registered, the search falls back to the general settings.
        assertEquals(Settings.ACTION_SETTINGS, PermissionUtils.getHuaweiStartupIntent(app).action)
        val honor = installVendorScreen(
            "com.hihonor.systemmanager",
            "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity"
        )
        // This screen is registered but not exported, so the search must pass over it.
        installVendorScreen(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
            exported = false
        )
        // Still the general settings: the hihonor screen is not tried under this manufacturer, and
        // the only other screen is not exported.
        assertEquals(Settings.ACTION_SETTINGS, PermissionUtils.getHuaweiStartupIntent(app).action)
        ShadowBuild.setManufacturer("HONOR")
        // Under the HONOR manufacturer value, the search finds the hihonor screen and returns an
        // intent for its component.
        assertEquals(honor, PermissionUtils.getHuaweiStartupIntent(app).component)
    }
}
