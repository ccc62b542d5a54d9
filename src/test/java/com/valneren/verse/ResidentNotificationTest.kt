/*
 * Tests the ongoing resident notification that KinjNotificationLiveService posts: its channel, the
 * views filled from Flutter's queryResidentInfo answer, the launcher intents sent by its buttons
 * and body, and how parseResidentInfo fills in missing keys. Flutter is played by a handler on the
 * FlutterMain channel. Before each test, mainRunCompleted is sent and the process-wide state on
 * the service and on PushNotifier is reset. posted() reads the notification under id 12001 from
 * the shadow NotificationManager and inflates its content view, and the polling loops idle the
 * main looper until the refresh from Flutter shows. After each test, the service's work is stopped
 * if a test built it.
 */
package com.valneren.verse

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.common.Mood
import app.lifecycle.PushNotifier
import com.valneren.truth.reading.daily.R
import com.valneren.verse.data.KinjResidentInfo
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import v4.HostType

@RunWith(RobolectricTestRunner::class)
class ResidentNotificationTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val messenger get() = EngineManager.engine!!.dartExecutor
    private var service: KinjNotificationLiveService? = null

    @Before
    fun dartMainRan() {
        // Sent so the native side counts Dart's main as completed, just as it does at app start.
        BasicMessageChannel(messenger, "dev.flutter.pigeon.NativeMain.mainRunCompleted", StandardMessageCodec.INSTANCE).send(null) { }
        // A static on the service; clearing it keeps a previous test's parsed info out of the
        // assertions.
        KinjNotificationLiveService.residentInfo = null
        // Click times live for the process; another test's launcher may have recorded one.
        PushNotifier.lastDayBtnTime = 0L
        PushNotifier.lastAmenBtnTime = 0L
    }

    @After
    fun stopTheMinuteTimer() {
        // Skipped when this test built no service.
        service?.stopWork(null, 0, 0)
    }

    /** The resident notification as posted now, its views applied as the status bar would. */
    private fun posted(): Pair<Notification, View>? {
        // Returns null until the notification has been posted, which the polling loops treat as a
        // reason to keep waiting.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(12001) ?: return null
        // Applying the RemoteViews into a FrameLayout inflates a real view tree, so findViewById
        // and performClick work on it.
        return notification to notification.contentView.apply(app, FrameLayout(app))
    }

    @Test
    fun theAppStartsTheServiceWhichShowsFlutterResidentInfoWithItsThreeButtons() {
        // The app's start creates the notification's channel and starts the service.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("foreground_notification")
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        // The shadow records the start request without running it; the same intent is used to
        // build the service below.
        val started = shadowOf(app).nextStartedService
        assertEquals(KinjNotificationLiveService::class.java.name, started.component!!.className)

        // The handler must be set before create and startCommand, because the service asks Flutter
        // for the info when it starts.
        BasicMessageChannel(messenger, "dev.flutter.pigeon.FlutterMain.queryResidentInfo", StandardMessageCodec.INSTANCE).setMessageHandler { _, reply ->
            reply.reply(mapOf(
                "key_resident_installed_day" to 3,
                "key_resident_mood" to "GRATEFUL",
                "key_resident_amen_count" to 12,
                "key_resident_is_today_amened" to true,
            ))
        }
        // Drives create and then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(KinjNotificationLiveService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(true, KinjNotificationLiveService.isRunning)

        // The placeholder goes up at once; the refresh from Flutter replaces it in place.
        var shown = posted()
        // At most 200 polls of 10 ms each; the loop stops once tv_day shows "3", which marks the
        // refreshed notification rather than the placeholder.
        for (i in 0 until 200) {
            if (shown != null && shown.second.findViewById<TextView>(R.id.tv_day).text == "3") break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            shown = posted()
        }
        // If the refresh never showed, this throws, and the last posted view is not checked.
        val (notification, view) = shown!!
        assertEquals("foreground_notification", notification.channelId)
        // The mask checks only the ongoing bit, whatever other flags are set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals("3", view.findViewById<TextView>(R.id.tv_day).text)
        assertEquals(R.drawable.kinj_mood_grateful, shadowOf(view.findViewById<ImageView>(R.id.iv_status_icon).drawable).createdFromResId)
        // No mood text from Flutter: the default label.
        assertEquals(app.getString(R.string.kinj_me_txt_talktogod), view.findViewById<TextView>(R.id.tv_status).text)
        // Amened today: no red dot; the day has not been clicked today: the circle shows.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.iv_red_dot).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_circle).visibility)
        // The parsed info keeps Flutter's 3, GRATEFUL, 12 and true, with null where no mood text
        // came; the second value is false because Robolectric's install time is long past.
        assertEquals(KinjResidentInfo(3, false, Mood.GRATEFUL, null, 12, true), KinjNotificationLiveService.residentInfo)

        // The three buttons, then (null) a tap on the notification's body, which opens the home page.
        for ((id, page) in listOf(R.id.fl_day to PageType.HOME, R.id.ll_status to PageType.WISH, R.id.ll_pray to PageType.AMEN, null to PageType.HOME)) {
            // The body has no view id, so its contentIntent is sent instead; Robolectric records
            // the activity it starts.
            if (id == null) checkNotNull(notification.contentIntent) { "no content intent" }.send() else view.findViewById<View>(id).performClick()
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(KinjMainActivity::class.java.name, opened.component!!.className)
            assertEquals(HostType.SYS_FOREGROUND, opened.getSerializableExtra("push_host_type"))
            assertEquals(PushType.RESIDENT, opened.getSerializableExtra("push_nav_from"))
            assertEquals(page, opened.getSerializableExtra("push_nav_to"))
            // All four intents carry the same push id and source; only the page differs.
            assertEquals(11001, opened.getIntExtra("push_id", 0))
        }
    }

    /** Refreshes the resident notification and waits until its posted view shows [circle]. */
    private fun refreshUntilCircleIs(circle: Int): View {
        // Forces a refresh so a change is picked up at once, without waiting for the service's
        // next update.
        KinjNotificationLiveService.showResidentNotification()
        for (i in 0 until 200) {
            val view = posted()?.second
            // Returns the first posted view whose circle has the wanted visibility, so the caller
            // can click inside it.
            if (view != null && view.findViewById<View>(R.id.iv_circle).visibility == circle) return view
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails after 200 polls, naming the wanted value, for example 4 for INVISIBLE.
        throw AssertionError("circle never became $circle")
    }

    @Test
    fun aDayClickRecordedByTheLauncherHidesTheCircleOnTheNextRefresh() {
        // Installed long ago (Robolectric's install time is 0): past the first week.
        BasicMessageChannel(messenger, "dev.flutter.pigeon.FlutterMain.queryResidentInfo", StandardMessageCodec.INSTANCE)
            .setMessageHandler { _, reply -> reply.reply(mapOf("key_resident_installed_day" to 30)) }
        // The day button starts a launcher intent, which is picked up on the next line.
        refreshUntilCircleIs(View.VISIBLE).findViewById<View>(R.id.fl_day).performClick()
        // Building the launcher from that intent records the day click; the @Before reset of
        // lastDayBtnTime keeps earlier clicks from counting.
        Robolectric.buildActivity(KinjMainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        refreshUntilCircleIs(View.INVISIBLE)
    }

    @Test
    fun missingKeysFallBackAndTheFirstWeekHidesTheCircleAndTheDot() {
        // Installed long ago (Robolectric's install time is 0): the flags come from the clicks and Flutter.
        val partial = KinjNotificationLiveService.parseResidentInfo(mapOf("key_resident_mood" to "NOT_A_MOOD", "key_resident_mood_text" to " "))
        assertEquals(KinjResidentInfo(1, false, null, null, 0, false), partial)

        // Setting the install time to now puts the app in its first week.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        val firstWeek = KinjNotificationLiveService.parseResidentInfo(mapOf("key_resident_is_today_amened" to false, "key_resident_mood" to "SAD"))
        // Flutter says not amened, but the last value is true and the second is true: in the first
        // week both the circle and the dot stay hidden.
        assertEquals(KinjResidentInfo(1, true, Mood.SAD, null, 0, true), firstWeek)
    }
}
