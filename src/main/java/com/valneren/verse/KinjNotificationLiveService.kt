/*
 * Keeps an ongoing notification with id 12001 on screen. It shows the install day, a mood icon and
 * text, and amen status, each with a tap target that opens KinjMainActivity on a chosen page. The
 * companion asks the Flutter engine for resident data through a Pigeon reply, falls back to JSON
 * cached in KvStore, and re-posts only when the result differs from the last posted info. The
 * service instance posts a placeholder through startForegroundMode on create and on each start
 * command. startWork then schedules a one-minute task on the shared scheduler that refreshes the
 * notification and logs permission events once per day.
 */
package com.valneren.verse

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.valneren.truth.reading.daily.R
import com.blankj.utilcode.util.Utils
import com.valneren.verse.data.KinjResidentInfo
import com.valneren.verse.pigeon.PigeonMain
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import daemon.BaseWorkService
import com.blankj.utilcode.util.TimeUtils.isToday
import app.pigeon.bridge.NativeMainImpl
import app.pigeon.bridge.awaitCallback
import util.JsonHelper.parser as appGson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import permission.PermissionUtils.isGranted as isPermissionGranted
import app.common.NotificationUtils
import v4.HostType
import app.lifecycle.PushNotifier
import app.common.AnalyticsUtil
import utils.InstallInfo
import app.common.SpStore as KvStore
import app.common.CommonUtils
import app.common.Mood
import app.common.appScope
import app.common.TimeConstants
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.reflect.typeOf

class KinjNotificationLiveService : BaseWorkService() {
    companion object {
        private val TAG = KinjNotificationLiveService::class.java.simpleName
        /**
         * There is one scheduler thread for the whole process, so every scheduled refresh and
         * report runs on it.
         */
        private val scheduler = Executors.newSingleThreadScheduledExecutor()

        /**
         * Set true only in startForegroundMode when isServiceAlive() agrees, and reset to false in
         * onCreate and onDestroy.
         */
        var isRunning = false
        /**
         * Makes concurrent reportPermissionEveryDay coroutines run one at a time, so each reads
         * the stored time only after the previous one has written it.
         */
        private val mutex = Mutex(false)
        /**
         * Holds the last info that was posted while notifications were enabled, so
         * refreshForegroundNotification can skip posting identical content.
         */
        var residentInfo: KinjResidentInfo? = null

        /**
         * Any exception from startService is discarded, so a refused start just leaves the service
         * not running.
         */
        fun startIfNotRunning(context: Context) {
            if (!isRunning) {
                try {
                    context.startService(Intent(context, KinjNotificationLiveService::class.java))
                } catch (_: Exception) {
                }
            }
        }

        /**
         * INVISIBLE rather than GONE hides the day circle and red dot without shifting the layout.
         * Tap areas use request codes 1, 2 and 3, and the body of the notification uses 0, so each
         * gets its own PendingIntent.
         */
        fun buildForegroundNotification(context: Context, residentInfo: KinjResidentInfo): Notification {
            val layout = RemoteViews(context.packageName, R.layout.kinj_layout_foreground_notification)
            val dayVisibility = if (residentInfo.isTodayClickedDay) View.INVISIBLE else View.VISIBLE
            val redDotVisibility = if (residentInfo.isTodayClickedAmend) View.INVISIBLE else View.VISIBLE
            val iconRes = residentInfo.curMood?.iconRes ?: R.drawable.svg_add_to_wish
            val pushType = PushType.RESIDENT

            layout.setViewVisibility(R.id.iv_circle, dayVisibility)
            layout.setTextViewText(R.id.tv_day, residentInfo.installDay.toString())

            layout.setImageViewResource(R.id.iv_status_icon, iconRes)
            layout.setTextViewText(R.id.tv_status, residentInfo.curMoodText ?: context.getString(R.string.kinj_me_txt_talktogod))
            layout.setViewVisibility(R.id.iv_red_dot, redDotVisibility)

            layout.setOnClickPendingIntent(R.id.fl_day, buildPendingIntent(context, pushType, PageType.HOME, 1))
            layout.setOnClickPendingIntent(R.id.ll_status, buildPendingIntent(context, pushType, PageType.WISH, 2))
            layout.setOnClickPendingIntent(R.id.ll_pray, buildPendingIntent(context, pushType, PageType.AMEN, 3))
            val contentIntent = buildPendingIntent(context, pushType, PageType.HOME, 0)

            // The same RemoteViews serves as both the collapsed and expanded view, and setOngoing
            // stops the user from swiping the notification away.
            val builder = NotificationCompat.Builder(context, "foreground_notification").setSmallIcon(R.drawable.ic_notice).setCustomContentView(layout).setCustomBigContentView(layout).setOngoing(true).setContentIntent(contentIntent)
            return builder.build()
        }

        /**
         * PendingIntents that differ only in extras count as equal, so the distinct request code
         * keeps each target page. For example, WISH gets 11001 + 2 = 11003 while HOME gets 11002.
         * With one shared code, FLAG_UPDATE_CURRENT would overwrite every button's extras with the
         * last ones.
         */
        fun buildPendingIntent(context: Context, pushType: PushType, pageType: PageType, requestCode: Int): PendingIntent {
            val intent = Intent(context, KinjMainActivity::class.java).apply {
                putExtra("push_host_type", HostType.SYS_FOREGROUND)
                putExtra("push_nav_from", pushType)
                putExtra("push_nav_to", pageType)
                putExtra("push_id", 11001)
            }

            return PendingIntent.getActivity(context, 11001 + requestCode, intent, CommonUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        }

        fun parseResidentInfo(data: Map<String, Any?>): KinjResidentInfo {
            val lastDayBtnTime = PushNotifier.lastDayBtnTime
            val lastAmenBtnTime = PushNotifier.lastAmenBtnTime

            // For installs up to seven days this is forced true, so the day circle stays hidden.
            // After that it is true only if the day button was tapped today.
            val isTodayClickedDay = if (InstallInfo.installedDuration() > TimeConstants.ONE_DAY_MILLIS * 7) isToday(lastDayBtnTime) else true

            // True when the install is at most seven days old or the amen button was tapped today.
            // Otherwise it comes from the map, and a missing key gives false, which shows the red
            // dot.
            val isTodayClickedAmend = if (InstallInfo.installedDuration() > 7 * TimeConstants.ONE_DAY_MILLIS && !isToday(lastAmenBtnTime)) {
                (data["key_resident_is_today_amened"] ?: false) as Boolean
            } else {
                true
            }

            // Mood.valueOf throws for an unknown name, and the cast throws for a non-String value.
            // Both end up as null, which selects the default icon.
            val mood = try {
                (data["key_resident_mood"] as String?)?.run { Mood.valueOf(this) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // A blank text becomes null, so the notification falls back to the default string.
            val moodText = try {
                (data["key_resident_mood_text"] as String?)?.takeUnless { it.isBlank() }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Missing keys give installDay 1 and amenCount 0; a value of another type throws
            // ClassCastException to the caller.
            return KinjResidentInfo(
                installDay = (data["key_resident_installed_day"] ?: 1) as Int,
                isTodayClickedDay = isTodayClickedDay,
                curMood = mood,
                curMoodText = moodText,
                amenCount = (data["key_resident_amen_count"] ?: 0) as Int,
                isTodayClickedAmend = isTodayClickedAmend
            )
        }

        /**
         * Flutter is queried only after its main run has completed and an engine exists. Otherwise
         * the empty map sends the lookup to the cache.
         */
        private suspend fun newResidentInfo(): KinjResidentInfo {
            //get resid info from flutter layer
            val isFlutterReady = NativeMainImpl.isMainRunCompleted
            val engine = if (isFlutterReady) EngineManager.flutterMain else null

            val emptyResMap = emptyMap<String, Any?>()
            val resMap = if (isFlutterReady) {
                if (engine != null) {
                    awaitCallback { continuation ->
                        engine.queryResidentInfo(object : PigeonMain.FlutterMain.Reply<Map<String, Any?>?> {
                            override fun reply(reply: Map<String, Any?>?) {
                                // The queried type has no "?", so isMarkedNullable is false; a
                                // null reply therefore always logs the failure event and resumes
                                // with the empty map.
                                if (reply == null && !typeOf<Map<String, Any>>().isMarkedNullable) {
                                    AnalyticsUtil.trackEvent("kinj_Android_getfail_fromflutter")
                                    continuation.resume(emptyResMap)
                                } else {
                                    continuation.resume(reply)
                                }
                            }
                        })
                    } as Map<String, Any?>?
                } else {
                    emptyResMap
                }
            } else {
                emptyResMap
            }

            // If the Flutter result is null or empty, the cached JSON is used. When the cache is
            // missing, empty or unparseable, the defaults from an empty map are used instead.
            if (resMap.isNullOrEmpty()) {
                return (KvStore.getString("resident_info")
                    ?.takeIf { it.isNotEmpty() }
                    ?.runCatching { appGson().fromJson(this, KinjResidentInfo::class.java) }
                    ?.getOrNull() ?: parseResidentInfo(emptyMap()))
            } else {
                // A non-empty result is parsed and cached for the next fallback, and any failure
                // while writing the cache is ignored.
                return parseResidentInfo(resMap).also { residentInfo ->
                    runCatching {
                        val json = appGson().toJson(residentInfo)
                        KvStore.putString("resident_info", json)
                    }
                }
            }
        }

        private suspend fun refreshForegroundNotification(context: Context) {
            val residentInfo = newResidentInfo()

            // Compared with equals against the last posted info; a match means nothing is
            // re-posted.
            if (residentInfo == KinjNotificationLiveService.residentInfo) {
                return
            }

            try {
                NotificationManagerCompat.from(context).run {
                    notify(
                        12001, buildForegroundNotification(context, residentInfo)
                    )

                    // Info is remembered only while notifications are enabled, so while they are
                    // disabled every refresh posts again.
                    if (NotificationUtils.isNotificationEnabled(context)) {
                        KinjNotificationLiveService.residentInfo = residentInfo
                        reportNotificationShown()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Any failure while posting is logged and recorded as an analytics event rather
                // than rethrown.
                AnalyticsUtil.trackEvent("kinj_permanent_show_fail")
            }
        }

        /**
         * Synchronized on the companion, so two callers cannot both read the old time and report
         * twice. If the last stored time was yesterday 10:00 and now is 09:00, the daily event
         * fires but 23 h is not over two days. A stored 0 fires both.
         */
        @Synchronized
        private fun reportNotificationShown() {
            val lastShowTime = KvStore.getLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", 0L)
            val currentTimeMillis = System.currentTimeMillis()

            if (!isToday(lastShowTime)) {
                AnalyticsUtil.trackEvent("kinj_permanent_showonce")
                KvStore.putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", System.currentTimeMillis())
            }

            if (abs(currentTimeMillis - lastShowTime) > 2 * TimeConstants.ONE_DAY_MILLIS) {
                AnalyticsUtil.trackEvent("kinj_permanent_show")
                KvStore.putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", System.currentTimeMillis())
            }
        }

        /**
         * Each permission has its own stored time key, so each event is sent at most once per
         * calendar day while its permission is on.
         */
        private fun reportPermissionEveryDay() {
            appScope.launch {
                mutex.withLock {
                    val context = Utils.getApp()

                    if (isPermissionGranted(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
                        val lastReportTime = KvStore.getLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", 0L)

                        if (!isToday(lastReportTime)) {
                            AnalyticsUtil.trackEvent("kinj_float_on")
                            KvStore.putLong("KEY_ALERT_WINDOW_PERMISSION_REPORT", System.currentTimeMillis())
                        }
                    }

                    if (NotificationUtils.isNotificationEnabled(context)) {
                        val lastReportTime = KvStore.getLong("KEY_NOTIFY_PERMISSION_REPORT", 0L)

                        if (!isToday(lastReportTime)) {
                            AnalyticsUtil.trackEvent("kinj_notification_on")
                            KvStore.putLong("KEY_NOTIFY_PERMISSION_REPORT", System.currentTimeMillis())
                        }
                    }
                }
            }
        }

        /**
         * The refresh runs in GlobalScope, so it is not cancelled when the service is destroyed.
         */
        fun showResidentNotification() {
            GlobalScope.launch {
                refreshForegroundNotification(Utils.getApp())
            }
        }
    }


    //========================================Service methods
    private var foregroundJob: ScheduledFuture<*>? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        Log.d(TAG, "attachBaseContext")
    }

    /**
     * With isFirst true, only the placeholder is posted; the refresh waits for the first start
     * command.
     */
    override fun onCreate() {
        super<BaseWorkService>.onCreate()
        Log.d(TAG, "onCreate")
        isRunning = false
        startForegroundMode(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
    }

    /**
     * Runs startForegroundMode before the base class handles the command.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundMode(false)
        return super<BaseWorkService>.onStartCommand(intent, flags, startId)
    }

    /**
     * The placeholder has installDay 0 and all flags false, so the circle and red dot show with
     * the default icon and text until a refresh posts under the same id 12001. The placeholder
     * does not update the companion residentInfo.
     */
    fun startForegroundMode(isFirst: Boolean) {
        reportPermissionEveryDay()

        if (!isRunning && isServiceAlive()) {
            isRunning = true
        }

        try {
            startForeground(
                12001, buildForegroundNotification(context = this, residentInfo = KinjResidentInfo(0, false, null, null, 0, false))
            )

            GlobalScope.launch {
                if (NotificationUtils.isNotificationEnabled(applicationContext)) {
                    reportNotificationShown()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (!isFirst) {
            onServiceStarted()
            showResidentNotification()
        }
    }

    override fun onBind(intent: Intent?, data: Void?): IBinder {
        Log.d(TAG, "onBind: ")
        // 返回一个 Binder 对象
        return Binder()
    }

    override fun onServiceKilled(intent: Intent?) {

    }

    /**
     * Work counts as running only while a scheduled job exists and has not been cancelled.
     */
    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        val isWorking = !((foregroundJob == null) || foregroundJob?.isCancelled == true)
        Log.d(TAG, "isWorkRunning: $isWorking")

        return isWorking
    }

    /**
     * Always false, so the base class is never asked to stop this service.
     */
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean {
        return false
    }

    /**
     * Schedules only when no live job exists, so repeated start commands do not stack tasks. The
     * first run comes after 0 h + 5 s = 5000 ms, and later runs come every 60000 ms.
     */
    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        Log.d(TAG, "startWork: ${android.os.Process.myPid()}")

        if ((foregroundJob == null) || foregroundJob?.isCancelled == true) {
            foregroundJob = scheduler.scheduleAtFixedRate({
                showResidentNotification()
                reportPermissionEveryDay()
            }, HOURS.toMillis(0) + SECONDS.toMillis(5),
                MINUTES.toMillis(1), MILLISECONDS)
        }
    }

    /**
     * Cancels with interruption and clears the field, so the next startWork creates a new
     * schedule.
     */
    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        foregroundJob?.cancel(true)
        foregroundJob = null
        Log.d(TAG, "stopWork: ")
    }
}
