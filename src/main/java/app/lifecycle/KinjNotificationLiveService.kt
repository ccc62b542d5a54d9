/*
 * Keeps a resident status notification up to date and sends daily analytics. When the object first
 * loads, it starts a one-minute timer on a single background thread. Each tick first checks that
 * Flutter is ready, that notifications are enabled, that the time is inside a daily window and
 * that two hours have passed since the last show. It then gets resident data from Flutter, falling
 * back to a cached JSON copy, and builds a RemoteViews notification with four click targets.
 * SharedPreferences timestamps (SpStore) throttle the notification and the once-a-day analytics
 * events.
 */
package app.lifecycle

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import b5.isToday
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.data.KinjResidentInfo
import com.valneren.verse.pigeon.PigeonMain
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import k3.JsonUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lc.PermissionUtils
import v4.HostType
import v4.NotificationPermission
import app.pigeon.bridge.NativeMainImpl
import app.pigeon.bridge.awaitCallback
import app.common.AnalyticsUtil
import app.common.Mood
import app.common.PendingIntentFlags
import app.common.SpStore
import app.common.TimeFormatter
import app.common.appScope
import app.common.oneHourMillis
import app.common.oneMinuteMillis
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.random.Random

/**
 * Singleton holding the scheduler, the display window and throttling state; the init block at the
 * end starts the timer on first access.
 */
object KinjNotificationLiveService {
    private var serviceStarted = false
    /**
     * Info from the last notify that happened while notification permission was enabled; written
     * from the coroutine in refreshForegroundNotification.
     */
    private var latestResidentInfo: KinjResidentInfo? = null

    //每天5:00-22:00 工作
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle to the repeating periodicCheck task, created in init.
     */
    private var refreshTask: ScheduledFuture<*>? = null
    /**
     * Start of the daily window in milliseconds, 5:00 minus a random 0 to 10 minutes, so 4:56 if
     * the random part is 4 minutes; it is fixed for the whole process.
     */
    private val windowStart = oneHourMillis * 5 - Random.nextLong(oneMinuteMillis * 10)
    /**
     * End of the window, 22:00 minus a separate random 0 to 10 minutes; both values are compared
     * with TimeFormatter.currentDayMillis().
     */
    private val windowEnd = oneHourMillis * 22 - Random.nextLong(oneMinuteMillis * 10)
    /**
     * Makes reportPermissionEveryDay bodies run one at a time, so two launches cannot both see
     * "not reported today" and send the event twice.
     */
    private val lock = Mutex()

    /**
     * Runs every 60 seconds on the scheduler thread, so calls never overlap each other.
     */
    @JvmStatic
    private fun periodicCheck() {
        showResidentNotification()
        reportPermissionEveryDay()
    }

    /**
     * 打底常驻提示 每天5:00-22:00展示 两次之间间隔最少2h
     */
    @JvmStatic
    fun showResidentNotification(force: Boolean = false) {
        // Skips until the Flutter main entry has finished, because the resident data comes from
        // Flutter.
        if (!NativeMainImpl.isMainRunCompleted) {
            Log.d("KinjNotificationLiveSer", "flutter not complete")
            return
        }
        val context = com.blankj.utilcode.util.Utils.getApp()
        if (!NotificationPermission.isEnabled(context)) {
            Log.d("KinjNotificationLiveSer", "notification not open")
            return
        }
        // The show time is stored after refreshForegroundNotification returns; that method catches
        // notify failures itself, so a failed notify still starts a new two-hour gap.
        val showAction = {
            GlobalScope.launch {
                refreshForegroundNotification(com.blankj.utilcode.util.Utils.getApp())
                SpStore.putLong(
                    "KEY_RESIDENT_SHOW_TIME",
                    System.currentTimeMillis(),
                )
            }
        }
        // Forced calls skip both the time-window check and the two-hour check.
        if (force) {
            showAction()
        } else {
            val curTime = TimeFormatter.currentDayMillis()
            // The range leaves out windowStart itself but includes windowEnd.
            val allow = curTime in windowStart + 1..windowEnd
            if (!allow) {
                Log.d("KinjNotificationLiveSer", "time not in " + TimeFormatter.formatDuration(windowStart) + " - " + TimeFormatter.formatDuration(windowEnd))
                return
            }

            val lastShowTime = SpStore.getLong("KEY_RESIDENT_SHOW_TIME", 0)
            // abs makes a stored time in the future, after a clock change, still count as
            // distance; the default 0 gives a huge interval, so the first show always passes.
            val interval = abs(lastShowTime - System.currentTimeMillis())
            // Strictly more than two hours: shown at 10:00, a check at 11:30 is skipped and one at
            // 12:01 shows again.
            if (interval > 2 * oneHourMillis) {
                showAction()
            } else {
                Log.d("KinjNotificationLiveSer", "time interval < 2h")
            }
        }
    }

    /**
     * Exceptions from startService are caught and ignored.
     */
    fun tryStartService(context: Context) {
        if (!serviceStarted) {
            try {
                val intent = Intent(context, KinjNotificationLiveService::class.java)
                context.startService(intent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Android does not compare extras when matching PendingIntents, so each click target needs its
     * own request code; otherwise FLAG_UPDATE_CURRENT would merge them. The push_id extra stays
     * 11001, while the request code is 11001 plus extraId.
     */
    private fun createPendingIntent(context: Context, from: PushType, to: PageType, extraId: Int): PendingIntent {
        val intent = Intent(context, KinjMainActivity::class.java)
        intent.putExtra("push_host_type", HostType.SYS_FOREGROUND)
        intent.putExtra("push_nav_from", from)
        intent.putExtra("push_nav_to", to)
        intent.putExtra("push_id", 11001)
        val pushId = 11001 + extraId
        return PendingIntent.getActivity(context, pushId, intent, PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    @JvmStatic
    private fun buildForegroundNotification(context: Context, info: KinjResidentInfo): Notification {
        val view = RemoteViews(context.packageName, R.layout.kinj_layout_foreground_notification)

        // The circle is shown only while the day button has not been clicked today.
        val todayDayOn = if (info.isTodayClickedDay) View.INVISIBLE else View.VISIBLE
        val todayAmenOn = if (info.isTodayClickedAmend) View.INVISIBLE else View.VISIBLE
        // With no valid mood, a fallback drawable is used.
        val moodRes = info.curMood?.iconRes ?: R.drawable.svg_add_to_wish

        val from = PushType.RESIDENT
        view.setViewVisibility(R.id.iv_circle, todayDayOn)
        // Clamped to at least 1, because cached JSON can hold any value.
        view.setTextViewText(R.id.tv_day, maxOf(info.installDay, 1).toString())
        view.setImageViewResource(R.id.iv_status_icon, moodRes)
        view.setTextViewText(R.id.tv_status, info.curMoodText ?: context.getString(R.string.kinj_me_txt_talktogod))
        view.setViewVisibility(R.id.iv_red_dot, todayAmenOn)
        // extraIds 1, 2 and 3 go to the three click areas; 0 is kept for the content intent below.
        view.setOnClickPendingIntent(R.id.fl_day, createPendingIntent(context, from, PageType.HOME, 1))
        view.setOnClickPendingIntent(R.id.ll_status, createPendingIntent(context, from, PageType.WISH, 2))
        view.setOnClickPendingIntent(R.id.ll_pray, createPendingIntent(context, from, PageType.AMEN, 3))
        val homeIntent = createPendingIntent(context, from, PageType.HOME, 0)

        // Uses channel "foreground_notification"; the content intent is set on the built
        // Notification itself.
        return NotificationCompat.Builder(context, "foreground_notification")
            .F(R.drawable.ic_notice)
            .p(view)
            .o(view)
            .g(false)
            .build()
            .apply { contentIntent = homeIntent }
    }

    /**
     * The map is empty when Flutter is not ready, the engine is missing, the reply is null or
     * Flutter sends an empty map. Then the cached JSON is used, or defaults if there is none.
     * Fresh data is converted and cached.
     */
    private suspend fun newResidentInfo(): KinjResidentInfo {
        val info: Map<String, Any?> = if (!NativeMainImpl.isMainRunCompleted) {
            emptyMap()
        } else {
            val main = EngineManager.flutterMain
            val default = emptyMap<String, Any?>()
            if (main == null) {
                default
            } else {
                // Suspends until the Flutter reply resumes the continuation; a null reply is
                // tracked and turned into the empty map.
                awaitCallback<Map<String, Any?>> { continuation ->
                    main.queryResidentInfo(PigeonMain.FlutterMain.Reply<Map<String, Any>?> { map ->
                        if (map == null) {
                            AnalyticsUtil.trackEvent("kinj_Android_getfail_fromflutter")
                            continuation.resume(default)
                        } else {
                            continuation.resume(map)
                        }
                    })
                }
            }
        }
        return if (info.isEmpty()) {
            val cachedInfoStr = SpStore.getString("resident_info")
            if (cachedInfoStr.isNullOrEmpty()) {
                toResidentInfo(info)
            } else {
                try {
                    // A null result or a parse failure falls back to defaults built from the empty
                    // map.
                    JsonUtil.gson().fromJson(cachedInfoStr, KinjResidentInfo::class.java) ?: toResidentInfo(info)
                } catch (t: Throwable) {
                    toResidentInfo(info)
                }
            }
        } else {
            // Fresh data is saved as JSON so it can be used the next time Flutter cannot answer; a
            // serialization failure is ignored.
            val residentInfo = toResidentInfo(info)
            try {
                val str = JsonUtil.gson().toJson(residentInfo)
                SpStore.putString("resident_info", str)
            } catch (t: Throwable) {
            }
            residentInfo
        }
    }

    /**
     * Click flags come from ResidentClickStore; the mood, text and counts come from the Flutter
     * map keys.
     */
    fun toResidentInfo(map: Map<String, Any?>): KinjResidentInfo {
        val lastDayTime = ResidentClickStore.lastDayBtnTime
        val lastAmenTime = ResidentClickStore.lastAmenBtnTime
        // Up to 7:00 the day button counts as clicked, so at 6:30 the circle is hidden; after
        // that, the last click time decides.
        val isTodayClickedDay = if (TimeFormatter.currentDayMillis() > 7 * oneHourMillis) {
            lastDayTime.isToday()
        } else {
            true
        }

        // Counts as true up to 7:00 or after a local click today; otherwise Flutter's flag
        // decides, default false.
        val isTodayClickedAmen = if (TimeFormatter.currentDayMillis() <= 7 * oneHourMillis || lastAmenTime.isToday()) {
            true
        } else (map["key_resident_is_today_amened"] ?: false) as Boolean

        // A mood name that is not in Mood, or a value that is not a String, becomes null.
        val mood = map["key_resident_mood"]?.let {
            try {
                Mood.valueOf(it as String)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // Blank text becomes null, so the notification shows the default string resource.
        val moodText = map["key_resident_mood_text"]?.let {
            try {
                (it as String).ifBlank { null }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // A missing value gives 1, and 0 or negative values are raised to 1.
        val installedDays = maxOf((map["key_resident_installed_day"] ?: 1) as Int, 1)
        val amenCount = (map["key_resident_amen_count"] ?: 0) as Int

        return KinjResidentInfo(installedDays, isTodayClickedDay, mood, moodText, amenCount, isTodayClickedAmen)
    }

    /**
     * The fixed id 12001 makes each refresh replace the same notification instead of adding
     * another.
     */
    private suspend fun refreshForegroundNotification(context: Context) {
        val info = newResidentInfo()
        try {
            NotificationManagerCompat.from(context).notify(12001, buildForegroundNotification(context, info))
            if (NotificationPermission.isEnabled(context)) {
                latestResidentInfo = info
                recordForegroundShown()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            AnalyticsUtil.trackEvent("kinj_notificationbar_show_fail")
        }
    }

    /**
     * Both events share one timestamp, read before either update. Last shown yesterday at 23:00
     * and now 8:00: both showonce and show fire. Last shown today at 9:00 and now 11:30: only show
     * fires.
     */
    private fun recordForegroundShown() {
        val lastShowTime = SpStore.getLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", 0)
        val firstShowAfterInstall = !lastShowTime.isToday()
        val curTime = System.currentTimeMillis()
        if (firstShowAfterInstall) {
            AnalyticsUtil.trackEvent("kinj_notificationbar_showonce")
            SpStore.putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", System.currentTimeMillis())
        }
        val interval = abs(curTime - lastShowTime)
        if (interval > 2 * oneHourMillis) {
            AnalyticsUtil.trackEvent("kinj_notificationbar_show")
            SpStore.putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", System.currentTimeMillis())
        }
    }

    /**
     * Starts the repeating check 5 seconds after first access to the object, then every 60
     * seconds.
     */
    init {
        if (refreshTask == null || refreshTask!!.isCancelled) {
            refreshTask = scheduler.scheduleAtFixedRate({ periodicCheck() }, 5000, (1000 * 60).toLong(), TimeUnit.MILLISECONDS)
        }
        Log.d("KinjNotificationLiveSer", "init " + TimeFormatter.formatDuration(windowStart) + " - " + TimeFormatter.formatDuration(windowEnd))
    }

    /**
     * Sends each permission event at most once per day, using a stored timestamp per permission.
     */
    private fun reportPermissionEveryDay() {
        appScope.launch {
            lock.withLock {
                val context = com.blankj.utilcode.util.Utils.getApp()
                // The overlay permission is checked separately from the notification permission
                // below.
                if (PermissionUtils.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (!SpStore.getLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", 0).isToday()) {
                        AnalyticsUtil.trackEvent("kinj_float_on")
                        SpStore.putLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", System.currentTimeMillis())
                    }
                }
                if (NotificationPermission.isEnabled(context)) {
                    if (!SpStore.getLong("KEY_NOTIFY_PERMISSION_REPORT", 0).isToday()) {
                        AnalyticsUtil.trackEvent("kinj_notification_on")
                        SpStore.putLong("KEY_NOTIFY_PERMISSION_REPORT", System.currentTimeMillis())
                    }
                }
            }
        }
    }
}
