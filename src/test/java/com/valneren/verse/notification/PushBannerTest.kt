/*
 * Drives the push check the way the app does and then acts on what it produces: a notification,
 * the banner activity built from its full-screen intent, or the overlay dialog. A USER_PRESENT
 * broadcast starts the check, and the helpers poll the main looper until something appears. The
 * Dart side's answers are fixed handlers on FlutterMain channels, and the clock is moved by
 * swapping the default time zone. @Before must run first: it installs a notification service that
 * allows full-screen intents, sets up a morning state where only the morning amen is undone, and
 * clears every push type's last time. @After undoes the zone and the service.
 */
package com.valneren.verse.notification

import android.app.Dialog
import android.app.INotificationManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.common.SpStore
import app.lifecycle.PushNotifier
import app.notification.msg.KinjPlanMessage
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import v4.HostType
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The push banners as the app runs them: the Application starts NotifyManager, a screen unlock runs
 * the check at 08:30 with the morning prayer due (a silent, repeatable push), and the banner it
 * leads to is read back: the full-screen intent's activity, or the overlay dialog.
 */
@RunWith(RobolectricTestRunner::class)
class PushBannerTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * Captured when the class is built, before clockAt replaces the default zone, so restore() can
     * put it back.
     */
    private val zone = TimeZone.getDefault()
    private val hour = 3_600_000L
    /**
     * Only notifications on these two channels count as pushes; anything else posted is ignored by
     * posted().
     */
    private val pushChannels = setOf("Bible_Channel_Id_Push", "bible_channel_id_push_low")

    @Before
    fun morningPrayerDue() {
        allowFullScreenIntents()
        // The app was last left two days ago: a repeatable push may go full-screen.
        SpStore.putLong("KEY_EXIT_FOREGROUND_TIME", System.currentTimeMillis() - 48 * hour)
        clockAt(8, 30)
        // With every other flag true, the morning amen (line below) is the only thing undone, so
        // the check at 08:30 leads to the "Morning prayer" push the tests expect.
        listOf("isTodayEnterMorningWish", "isTodayNightAmen", "isTodayEnterNightWish", "isPlanOn").forEach { dart(it, true) }
        dart("isTodayMorningAmen", false)
        // Time 0 means never pushed, so no push type counts as already sent today.
        PushType.values().forEach { PushNotifier.saveLastPushTime(0, it) }
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        // Clears the static proxy so it does not outlive this test; the next @Before installs a
        // fresh one.
        ReflectionHelpers.setStaticField(NotificationManager::class.java, "sService", null)
    }

    /**
     * The system's answer once the user lets the app use full-screen intents (Android 14+ asks);
     * Robolectric's notification service leaves canUseFullScreenIntent() false.
     */
    private fun allowFullScreenIntents() {
        // Answers canUseFullScreenIntent with true; any other call on the interface throws
        // UnsupportedOperationException naming the method.
        val service = Proxy.newProxyInstance(INotificationManager::class.java.classLoader, arrayOf(INotificationManager::class.java)) { _, method, _ ->
            if (method.name == "canUseFullScreenIntent") true else throw UnsupportedOperationException(method.name)
        }
        ReflectionHelpers.setStaticField(NotificationManager::class.java, "sService", service)
    }

    /** Makes the wall clock read hh:mm in the default zone, the way the check reads the time of day. */
    private fun clockAt(hh: Int, mm: Int) {
        val day = 24 * hour
        // Offset = (target ms of day − current UTC ms of day + one day) mod one day; adding a day
        // keeps the value non-negative, because Kotlin's % keeps the dividend's sign. Example: at
        // 22:00 UTC, 08:30 gives 30,600,000 − 79,200,000 + 86,400,000 = 37,800,000, a +10:30 zone,
        // where 22:00 UTC reads 08:30.
        val offset = ((hh * hour + mm * 60_000L) - System.currentTimeMillis() % day + day) % day
        // The offset is always below 86,400,000, so toInt() cannot overflow.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
    }

    /** The Dart side's answer to one FlutterMain call. */
    private fun dart(method: String, answer: Any?) =
        BasicMessageChannel(EngineManager.engine!!.dartExecutor, "dev.flutter.pigeon.FlutterMain.$method", StandardMessageCodec.INSTANCE)
            .setMessageHandler { _, reply -> reply.reply(answer) }

    /** Unlocks the screen and runs the main looper until [shown] gives something (null after 5 s). */
    private fun <T> unlock(shown: () -> T?): T? {
        // Sets the last push of any type to never, so an earlier push in the same test does not
        // count as recent when the check runs.
        PushNotifier.saveLastPushTime(0)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        val end = System.currentTimeMillis() + 5_000
        // Polls on the real wall clock and idles the main looper each round, sleeping 20 ms
        // between rounds; returns the first non-null result from shown.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shown()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Returns null once the push has been cancelled, which the tests use to show that the banner
     * took its notification away.
     */
    private fun posted() = shadowOf(manager).allNotifications.firstOrNull { it.channelId in pushChannels }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Inflates the expanded RemoteViews into a throwaway parent so their TextViews can be read.
     */
    private fun Notification.big(): View = bigContentView.apply(app, FrameLayout(app))

    /** A finger's tap on the middle of [view], sent through its window's view tree. */
    private fun tap(view: View) {
        // The root view receives the events, so the tap point is the view's centre in window
        // coordinates.
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        val x = xy[0] + view.width / 2f
        val y = xy[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        // Both events share down time t, so they form one gesture; the up comes 50 ms later at the
        // same point.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the click handlers the touch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openBanner(n: Notification): KinjNotificationShowActivity {
        // The Intent wrapped by the full-screen PendingIntent. Callers check first that
        // fullScreenIntent is not null.
        val intent = shadowOf(n.fullScreenIntent).savedIntent
        // setup() takes the activity through create, start and resume, so the swipe layout is
        // filled.
        return Robolectric.buildActivity(KinjNotificationShowActivity::class.java, intent).setup().get()
    }

    @Test
    fun aDueRepeatablePushOpensTheBannerWhoseButtonOpensTheAppWithThePushsExtras() {
        val n = unlock(::posted)
        assertNotNull("nothing posted", n)
        assertNotNull("no full-screen intent", n!!.fullScreenIntent)

        val banner = openBanner(n)
        val card = banner.binding.swipeLayout.getChildAt(0)
        assertEquals("Morning prayer", card.text(R.id.notification_id_title))
        // The banner text comes from a random pick, so it is compared with the notification's own
        // expanded content rather than a fixed string.
        assertEquals(n.big().text(R.id.notification_id_content), card.text(R.id.notification_id_content))
        assertEquals("Amen", card.text(R.id.notification_id_style_1_btn_text))

        tap(card.findViewById(R.id.notification_id_style_1_btn_text))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(KinjMainActivity::class.java.name, started.component!!.className)
        assertEquals(HostType.ACTIVITY, started.getSerializableExtra("push_host_type"))
        assertEquals(PushType.DAY, started.getSerializableExtra("push_nav_from"))
        assertEquals(PageType.DAY, started.getSerializableExtra("push_nav_to"))
        // push_id is the type's ordinal times 1000; for example, ordinal 2 gives 2000.
        assertEquals(PushType.DAY.ordinal * 1000, started.getIntExtra("push_id", -1))
        assertEquals("Amen", started.getBundleExtra("push_other_params")!!.getString("KEY_BTN"))

        // the banner slides out and closes, and the system notification goes with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // 400 ms covers the slide-out before finish.
        assertTrue(banner.isFinishing)
        assertNull(posted())
    }

    @Test
    fun theBannerClosesItselfAfterTenSecondsAndASwipeClosesItAndItsNotification() {
        val n = unlock(::posted)!!
        val waiting = openBanner(n)
        // 9 s leaves the banner open and 10.4 s closes it, bracketing the ten-second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(waiting.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_400))
        assertTrue(waiting.isFinishing)
        // The timeout closes only the banner; the notification stays posted.
        assertNotNull("the timer leaves the notification", posted())

        // a finger drags the banner up by half its height
        val swiped = openBanner(n)
        val layout = swiped.binding.swipeLayout
        val xy = IntArray(2).also { layout.getLocationInWindow(it) }
        val x = xy[0] + layout.width / 2f
        val y = xy[1] + layout.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down at the centre, five moves each height/10 higher, and an up at height/2. For
        // example, a height of 400 gives moves at y−40 … y−200.
        layout.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..5) {
            layout.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * layout.height / 10f, 0))
        }
        layout.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - layout.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(swiped.isFinishing)
        assertNull(posted())
        // A swipe dismisses without starting any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun theAttractQuizBannerShowsTrueFalseAnswersAndIsShownOnlyOnceADay() {
        // With the morning amen done, the morning prayer is not due.
        dart("isTodayMorningAmen", true)
        // Clears the last quiz full-screen time, so a quiz banner is allowed today.
        SpStore.putLong("KEY_LAST_SHOW_QUIZ_FSI_TIME", 0)
        // 14:00: the quiz is due; variant 0 is the attract (true/false) quiz
        clockAt(14, 0)
        PushNotifier.lastQuizType = 0
        val n = unlock(::posted)!!
        assertEquals(R.layout.kinj_notification_bible_normal_12_style_5, n.contentView.layoutId)

        // the banner takes the notification's variant: the true/false layout with its marks
        val card = openBanner(n).binding.swipeLayout.getChildAt(0)
        assertNotNull("not the true/false layout", card.findViewById(R.id.ll_btn))
        val labelA = card.text(R.id.notification_id_style_2_btn_text_a)
        // The label order is random, so either answer may sit on button A, with its mark in front.
        assertTrue(labelA, labelA == "\u2714\ufe0fTrue" || labelA == "\u274cFalse")
        card.findViewById<View>(R.id.notification_id_style_2_btn_a).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val answer = started.getBundleExtra("push_other_params")!!.getString("key_quiz_sel_answer")!!
        // The selected answer is the label without its mark prefix.
        assertTrue(labelA.endsWith(answer))

        // a quiz banner was shown today: the next quiz goes out without one
        PushType.values().forEach { PushNotifier.saveLastPushTime(0, it) }
        // Clears the first quiz push, so posted() can only find the next one.
        manager.cancelAll()
        val next = unlock(::posted)!!
        assertEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE), next.extras.getCharSequence(Notification.EXTRA_TITLE))
        // The same quiz title goes out again, but this time with no full-screen intent: only one
        // quiz banner is shown per day.
        assertNull(next.fullScreenIntent)
    }

    @Test
    fun aPlanRowWithoutAPlanIdStillLetsTheBannerOpenTheAppWithNoPlanSelected() {
        // Flutter names one plan but sends no ids; variant 1 is the plan-list banner.
        dart("getNotificationPlanInfo", mapOf("key_plan_str_list" to listOf("Plan A"), "key_plan_id_list" to emptyList<String>()))
        PushNotifier.lastPlanType = 1
        val plan = KinjPlanMessage()
        // createMsgData is suspend, so it is run with runBlocking; null is passed as its only
        // argument.
        val data = runBlocking { plan.createMsgData(null) }
        // The banner is built straight from the message and its data, with no notification posted.
        val banner = Robolectric.buildActivity(KinjNotificationShowActivity::class.java,
            KinjNotificationShowActivity.createIntent(app, plan, data)).setup().get()
        val card = banner.binding.swipeLayout.getChildAt(0)
        assertEquals("Plan A", card.text(R.id.tv_plan_item_1))

        // The row is clicked, then the card. The started intent targets PLAN_DETAIL, and
        // key_sel_plan_id reads null because the id list was empty.
        card.findViewById<View>(R.id.ll_plan_item_1).performClick()
        card.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PageType.PLAN_DETAIL, started.getSerializableExtra("push_nav_to"))
        assertNull(started.getBundleExtra("push_other_params")!!.getString("key_sel_plan_id"))
    }

    @Test
    fun aSilentPushWithOverlayPermissionShowsTheFloatDialogInsteadOfANotification() {
        // With overlay permission granted, the check takes the dialog path.
        ShadowSettings.setCanDrawOverlays(true)
        // Waits for the latest dialog to be a FloatDialog that is showing.
        val dialog = unlock { ShadowDialog.getLatestDialog()?.takeIf { it is FloatDialog && it.isShowing } }
        assertNotNull("no float dialog", dialog)
        dialog as Dialog
        assertEquals("Morning prayer", dialog.findViewById<TextView>(R.id.notification_id_title).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.notification_id_content).text.toString() in
            app.resources.getStringArray(R.array.kinj_push_txt_dayamen))
        assertEquals("Amen", dialog.findViewById<TextView>(R.id.notification_id_style_1_btn_text).text.toString())
        // The dialog replaces the notification, so no push is posted.
        assertNull(posted())

        // the app coming to the foreground takes the banner away
        FloatDialog.onAppForeground()
        assertFalse(dialog.isShowing)
    }
}
