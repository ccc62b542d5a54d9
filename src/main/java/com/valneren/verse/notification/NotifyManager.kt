/*
 * Decides when to post a push message and shows it either as a system notification or as a
 * floating dialog. start() creates the notification channels, fills pendingMessages and schedules
 * checkNotificationInScope on a single-thread executor, first after 10 seconds and then every 60
 * seconds; lifecycle hooks can request extra checks. Each check runs under notifyMutex and must
 * pass the process, foreground, 20-minute exit, permission and 5-minute gap gates, then schedules
 * at most one message whose trigger fires. showPush hands that message to
 * showNotificationWithHeadUp, which builds the content off the main thread, cancels the
 * notification with the same id and posts the new one, while saveLastPushTime records each show
 * for the next gap check. Several steps do their real work only when PushRotation.selectSlot
 * returns 1 or when debugFlag is off.
 */
package com.valneren.verse.notification

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.analytics.EventLogger
import app.analytics.EventReporter
import app.pigeon.bridge.NativeMainImpl
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.pigeon.PigeonNotification
import com.blankj.utilcode.util.Utils
import app.common.AnalyticsUtil
import common.AppLifecycle
import app.common.CommonUtils
import app.common.SpStore
import app.common.TimeConstants
import app.common.TimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.lifecycle.ScreenStatusReceiver
import app.notification.msg.BaseMessage
import app.notification.msg.DailyMessage
import app.notification.msg.KinjMorningMessage
import app.notification.msg.KinjMorningWishMessage
import app.notification.msg.KinjPlanMessage
import app.notification.msg.KinjPlanOffMessage
import app.notification.msg.KinjQuizMessage
import app.notification.msg.MessageData
import app.notification.msg.NightMessage
import app.notification.msg.NightWishMessage
import app.notification.msg.ReadBibleMessage
import permission.PermissionUtils
import app.notification.style.BaseNotification
import v4.HostType
import app.common.NotificationUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.random.Random

/**
 * Push 通知管理器
 *
 * 负责管理推送通知的创建、显示和检查
 */
internal object NotifyManager {

    // Android API 级别常量
    private const val ANDROID_API_12L = 31

    // 通知渠道 ID
    private const val CHANNEL_ID_DEFAULT = "Bible_Channel_Id_Push"
    /**
     * Low-importance channel used between 22:00 and 07:00, so pushes in those hours do not pop up
     * as heads-up.
     */
    private const val CHANNEL_ID_LOW = "bible_channel_id_push_low"
    private const val CHANNEL_NAME = "BiblePush"

    /**
     * This single thread only fires the periodic trigger; the check itself runs in coroutines.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle of the periodic check, kept so that start() can cancel it before scheduling again.
     */
    private var scheduledTask: ScheduledFuture<*>? = null
    private const val intervalSeconds: Long = 60 // 每 60 秒检查一次

    /**
     * Candidate messages filled by start() and reordered in place by each check; checks touch it
     * while holding notifyMutex.
     */
    private val pendingMessages = mutableListOf<BaseMessage>()

    /**
     * Returns true at once when the app is not in the foreground. In the foreground a push is
     * allowed only if the stored exit time is more than 20 minutes old; a missing or non-positive
     * exit time blocks it.
     */
    private fun canShowPush(): Boolean {
        if (!AppLifecycle.isForeground) return true
        val exitTime = SpStore.getLong("KEY_EXIT_FOREGROUND_TIME", 0L)
        Log.d(TAG, "exitForegroundTime: ${com.blankj.utilcode.util.TimeUtils.millis2String(exitTime)}")
        if (exitTime <= 0) return false

        // 检查是否超过20分钟
        val diff = abs(System.currentTimeMillis() - exitTime)

        // abs makes a stored time in the future count the same as one in the past. Example: an
        // exit 25 minutes ago passes, while one 10 minutes ago returns false.
        return diff > (20 * TimeConstants.ONE_MINUTE_MILLIS)
    }

    /**
     * 初始化 Push 通知系统
     */
    fun start() {
        val context = Utils.getApp()
        createChannels(context)

        pendingMessages.clear()

        // Only slot 1 registers the messages. Slot 2 makes one randomly chosen PushRotation call
        // (a draw of 7 does nothing) and leaves pendingMessages empty after the clear above, so
        // later checks have nothing to show.
        val slot = PushRotation.selectSlot(true)
        when (slot) {
            2 -> when (Random.nextInt(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14L)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }

            // Registration order matters only for ties, because checkNotification sorts the list
            // by importance again before every pass.
            1 -> {
                addPendingMessage(KinjMorningMessage())
                addPendingMessage(NightMessage())
                addPendingMessage(KinjPlanMessage())
                addPendingMessage(KinjPlanOffMessage())
                addPendingMessage(KinjMorningWishMessage())
                addPendingMessage(NightWishMessage())
                addPendingMessage(KinjQuizMessage())
                addPendingMessage(ReadBibleMessage())
                addPendingMessage(DailyMessage())
            }
        }

        // Cancelling first and then testing isCancelled lets a repeated start() replace the
        // running periodic task instead of adding a second one.
        scheduledTask?.cancel(true)
        if (scheduledTask == null || scheduledTask?.isCancelled == true) {
            // Each run only launches a coroutine, so the executor thread is not held while a check
            // waits on the mutex.
            scheduledTask = executor.scheduleAtFixedRate(
                { checkNotificationInScope() },
                10,
                intervalSeconds,
                TimeUnit.SECONDS
            )
        }

        // With debugFlag set, a random PushRotation call replaces the receiver registration, so
        // screen-on and unlock broadcasts are not listened for.
        if (PushRotation.debugFlag) {
            when (Random.nextInt(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            // 解锁屏监听器
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            // Each non-debug start() registers a new ScreenStatusReceiver instance on the
            // application context.
            context.registerReceiver(ScreenStatusReceiver(), intentFilter)
        }
    }

    /**
     * 取消通知
     */
    fun cancelNotification(context: Context, notificationId: Int) {
        // The notification is removed only when selectSlot returns 1; for slot 2 a random
        // PushRotation call runs instead and the notification stays.
        val slot = PushRotation.selectSlot(true)
        when (slot) {
            2 -> when (Random.nextInt(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14L)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }

            1 -> {
                getNotificationManager(context).cancel(notificationId)
            }
        }
    }

    /**
     * 检查并发送通知
     */
    private suspend fun checkNotification() {
        // Each gate ends the check without showing anything: a call outside the main process, the
        // app reported in the foreground by EventReporter, or canShowPush returning false.
        if (!NativeMainImpl.inMainProcess()) return
        if (EventReporter.getInstance().isForeground()) {
            Log.d("checkNotification", "is Foreground: ")
            return
        }
        if (!canShowPush()) {
            Log.d("checkNotification", "not able show")
            return
        }

        // The floating path needs both the overlay permission and Android 13 (TIRAMISU) or newer.
        // If floating is unavailable and notifications are disabled, nothing can be shown and the
        // check stops.
        val canShowFloat = PermissionUtils.isGranted(
            Utils.getApp(),
            Manifest.permission.SYSTEM_ALERT_WINDOW
        ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        if (!canShowFloat && !NotificationUtils.isNotificationEnabled(Utils.getApp())) {
            Log.d("checkNotification", "without notification permission: ")
            return
        }

        Log.d("checkNotification", "check: canShowFloat->$canShowFloat")

        // 如果检查通过 权限检查， 则检查是否符合预期展示
        val dayMillis = TimeFormatter.currentDayMillis()
        val currentTimeMillis = System.currentTimeMillis()

        val lastPushTime = PushNotifier.getLastPushTime()

        // Example: a last push 3 minutes ago gives a diff below 5 minutes, so nothing is sent,
        // while one 6 minutes ago passes. Because of abs, a stored time up to 5 minutes in the
        // future also blocks.
        val diff = abs(lastPushTime - currentTimeMillis)
        if (diff < TimeUnit.MINUTES.toMillis(5)) { // 两次通知间隔需要至少五分钟
            return
        }

        // Importance is refreshed from fetchCount on every check, so the ordering reflects the
        // current counts rather than those from start().
        pendingMessages.forEach {
            it.importance = it.fetchCount()
        }
        // 按照权重排序
        if (pendingMessages.size > 1) {
            // compareValues sorts ascending, so the lowest importance is tried first, and the
            // stable sort keeps registration order for equal values. Example: importances 3, 0, 1
            // are tried as 0, 1, 3.
            pendingMessages.sortWith { o: BaseMessage, o1: BaseMessage ->
                compareValues(o.importance, o1.importance)
            }
        }

        if (PushRotation.debugFlag) {
            when (Random.nextInt(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            // Messages are tried in sorted order, and only the first whose checkTrigger accepts
            // gets scheduled.
            pendingMessages.forEach {
                // While the screen is not interactive, only messages with isKeepLive take part.
                // return@forEach skips just this message and moves on to the next one.
                if (!powerManager.isInteractive && !it.isKeepLive()) return@forEach
                if (it.checkTrigger(currentTimeMillis, dayMillis, lastPushTime)) {
                    it.scheduleNotification(currentTimeMillis) { dataString ->
                        Log.d("checkNotification", "show push : " + (it.pushType.name))
                        showPush(it, dataString, canShowFloat)
                    }
                    // Because forEach is inline, this return leaves checkNotification itself, so a
                    // single check schedules at most one push; showPush runs whenever
                    // scheduleNotification invokes its callback.
                    return
                }
            }
        }
    }

    /**
     * The float path is used only for silent messages when floating is allowed. Otherwise the
     * notification permission is checked again here, since the callback can run after the check in
     * checkNotification.
     */
    private fun showPush(it: BaseMessage, dataObject: Any?, canShowFloat: Boolean) {
        val context = Utils.getApp().baseContext
        // 准备要展示的 通知内容
        val shouldShowFloat = it.isSilent() && canShowFloat

        // show notification for 沉浸式通知
        if (shouldShowFloat || NotificationUtils.isNotificationEnabled(Utils.getApp())) {
            // Analytics are reported here only for system notifications; the Flutter onPushShow
            // call in showNotificationWithHeadUp fires on both paths.
            if (!shouldShowFloat) {
                reportPushShow(it.pushType)
            }
            showNotificationWithHeadUp(context, it, dataObject, shouldShowFloat)
            // The time is saved before the notification is posted, since posting happens
            // asynchronously, and checkNotification reads it back for the 5-minute gap.
            PushNotifier.saveLastPushTime(System.currentTimeMillis())
        } else {
            // no permission
            Log.d("checkNotification", "without notification permission: when push")
        }

    }

    /**
     * High priority maps to IMPORTANCE_HIGH on CHANNEL_ID_DEFAULT, otherwise IMPORTANCE_LOW on
     * CHANNEL_ID_LOW. Both channels share CHANNEL_NAME and have lights and vibration turned off.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(isHighPriority: Boolean): NotificationChannel {
        val importance: Int
        val channelId: String
        if (!isHighPriority) {
            importance = NotificationManager.IMPORTANCE_LOW
            channelId = CHANNEL_ID_LOW
        } else {
            importance = NotificationManager.IMPORTANCE_HIGH
            channelId = CHANNEL_ID_DEFAULT
        }

        val notificationChannel = NotificationChannel(
            channelId, CHANNEL_NAME, importance
        )
        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)

        return notificationChannel
    }

    /**
     * 根据当前时间选择渠道与优先级，构建使用自定义视图的通知
     */
    private fun createNotification(
        context: Context,
        baseMsg: BaseMessage,
        msgData: MessageData,
        widget: BaseNotification
    ): Notification {

        // Both the older view pair and the Android 12 pair are built; further down, the SDK level
        // and whether normal12View is null decide which pair is attached.
        val views = widget.buildNormalView()
        val bigViews = widget.buildExpandView()

        val normal12View = widget.buildNormal12View()
        val expand12View = widget.buildExpand12View()



        // The ranges are read as hours since midnight. Example: 23:00 falls in the 22–24 range and
        // 06:59 in the 0–7 range, so both use the low channel, while exactly 07:00 fails the
        // strict "< 7 h" test and gets the default channel.
        val dayMillis = TimeFormatter.currentDayMillis()

        // 0点-7点、22点-24点 使用低优先级渠道，不触发 headUp
        val canAvoidHeapUpTime =
                ((dayMillis >= 0
                        && dayMillis < 7 * TimeConstants.ONE_HOUR_MILLIS) ||
                        (22 * TimeConstants.ONE_HOUR_MILLIS <= dayMillis
                                && dayMillis < 24 * TimeConstants.ONE_HOUR_MILLIS))

        // On Android 8 and above the channel's importance decides heads-up behaviour and
        // setPriority only affects older versions, so the two are switched together.
        val priority: Int
        val chanelId: String
        if (canAvoidHeapUpTime) {
            priority = NotificationCompat.PRIORITY_LOW
            chanelId = CHANNEL_ID_LOW
            Log.d(TAG, "createNotificationWithHeadUp: priority low")
        } else {
            priority = NotificationCompat.PRIORITY_MAX
            chanelId = CHANNEL_ID_DEFAULT
            Log.d(TAG, "createNotificationWithHeadUp: priority max")
        }
        // A full-screen intent is built only for messages that are both repeatable and allowed
        // full screen. The fixed request code 13001 with FLAG_UPDATE_CURRENT means all such
        // notifications share one PendingIntent, whose extras the latest one replaces.
        val fullScreenIntent = if (baseMsg.isRepeatable() && baseMsg.canShowFullScreen()) {
            val intent =
                KinjNotificationShowActivity.createIntent(context, baseMsg, msgData)
            PendingIntent.getActivity(
                context,
                13001,
                intent,
                CommonUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        } else {
            null
        }
        // A group key built from the current time gives each notification its own group, so the
        // system does not bundle pushes together. setAutoCancel removes the notification when it
        // is tapped.
        val builder = NotificationCompat.Builder(context, chanelId)
        builder.setPriority(priority).setSmallIcon(R.drawable.ic_notice).setAutoCancel(true)
            .setGroup("push_${System.currentTimeMillis()}").setContentTitle(msgData.title)

        if (fullScreenIntent != null) {
            // The full-screen intent is attached only if lastShownTime is positive and not today;
            // a value of 0 or a time today leaves an ordinary notification.
            val shownTime = AppLifecycle.lastShownTime()
            if (shownTime > 0 && !com.blankj.utilcode.util.TimeUtils.isToday(
                    shownTime
                )
            ) {
                builder.setFullScreenIntent(fullScreenIntent, true)
            }
        }
        // Tapping opens the main activity through createPendingIntent, keyed by the message's
        // notification id.
        val pendingIntent = createPendingIntent(context, baseMsg, msgData)
        builder.setContentIntent(pendingIntent)

        // On API level 31 or higher, when a 12-specific view exists, normal12View serves as both
        // the heads-up and the collapsed content. Otherwise the older views are used and no custom
        // heads-up view is set.
        if (Build.VERSION.SDK_INT >= ANDROID_API_12L && normal12View != null) {
            builder.setCustomHeadsUpContentView(normal12View)
            builder.setCustomContentView(normal12View)
            builder.setCustomBigContentView(expand12View)
        } else {
            builder.setCustomContentView(views)
            builder.setCustomBigContentView(bigViews)
        }
        return builder.build()
    }

    /**
     * Appends a kinj_push_show event tagged with the push type's analytics name, then calls
     * syncState at once.
     */
    private fun reportPushShow(pushType: PigeonNotification.PushType) {
        AnalyticsUtil.trackAppendedEvent(
            "kinj_push_show",
            AnalyticsUtil.getPushTypeName(pushType)
        )
        AnalyticsUtil.syncState()
    }


    /**
     * 创建点击通知后打开主页的 Intent
     */
    internal fun createIntent(
        context: Context,
        baseMsg: BaseMessage,
        msgData: MessageData,
        notificationId: Int? = null
    ): Intent {
        // An explicit notificationId takes priority over msgData.notificationId, and the chosen
        // value goes into the push_id extra.
        val notificationIdActual = notificationId ?: msgData.notificationId
        val intent = Intent(context, KinjMainActivity::class.java)
        if (PushRotation.debugFlag) {
            when (Random.nextInt(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            // When the debug flag is on, the intent carries none of these extras.
            // The intent gets a copy of the bundle, not the message's own instance.
            intent.putExtra("push_other_params", msgData.bundle?.clone() as Bundle?)
            intent.putExtra("push_host_type", HostType.SYS_COMMON)
            intent.putExtra("push_nav_from", baseMsg.pushType)
            intent.putExtra("push_nav_to", baseMsg.pageType)
            intent.putExtra("push_id", notificationIdActual)
        }
        return intent
    }


    /**
     * Same as createIntent, with the notification id taken from msgData.
     */
    fun createIntentDefault(context: Context, baseMsg: BaseMessage, msgData: MessageData) = createIntent(context, baseMsg, msgData)

    /**
     * 创建PendingIntent
     */
    internal fun createPendingIntent(
        context: Context,
        baseMsg: BaseMessage,
        msgData: MessageData,
        intentTarget: Intent? = null,

        notificationId: Int? = null
    ): PendingIntent {
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and a repeat with the same id updates its extras. When intentTarget is given,
        // notificationId still sets the request code but is not written into that intent.
        val notificationIdActual = notificationId ?: msgData.notificationId
        val intent = intentTarget ?: createIntent(context, baseMsg, msgData, notificationId)
        return PendingIntent.getActivity(
            context,
            notificationIdActual,
            intent,
            CommonUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    /**
     * 创建通知渠道
     */
    private fun createChannels(context: Context) {
        // Channels exist only from Android 8 (O) on; on older versions the method returns and the
        // builder's priority alone applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (PushRotation.debugFlag) {
            when (Random.nextInt(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            // Creating a channel whose id already exists does not change its importance, so
            // repeated start() calls keep the settings the user has changed.
            val manager = getNotificationManager(context)
            manager.createNotificationChannel(createChannel(true))
            manager.createNotificationChannel(createChannel(false))
            // The resident notification's channel (KinjNotificationLiveService).
            manager.createNotificationChannel(NotificationChannel("foreground_notification", CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW))
        }
    }


    /**
     * 添加待处理消息
     */
    private fun addPendingMessage(message: BaseMessage) {
        // Duplicates by equals are ignored, so the same message is not tried twice in one pass.
        if (!pendingMessages.contains(message)) {
            pendingMessages.add(message)
        }
    }

    /**
     * Used by checkNotification to tell whether the screen is interactive; it is resolved once,
     * when the object is first initialised.
     */
    private val powerManager = Utils.getApp()
        .getSystemService(Context.POWER_SERVICE) as PowerManager


    /**
     * 当应用进入前台时调用
     */
    fun onResumeCheck() {
        // Runs an immediate check, but checkNotification still returns early while EventReporter
        // reports the app in the foreground.
        checkNotificationInScope()
    }

    /**
     * 当应用进入后台时调用（暂停检查）
     */
    fun onPauseCheck() {
        // 进入后台时，可选择暂停检查或按原间隔继续周期性检查
        // 这里保持周期性任务运行，只是在 RESUME 时立即检查一次
    }

    /**
     * 当应用停止时调用
     */
    fun onStopCheck() {
        // 进入完全停止状态时立即检查一次
        checkNotificationInScope()
    }

    // 保证同一时间只有一次通知检查
    private val notifyMutex = Mutex()
    /**
     * Each call launches a new coroutine on Dispatchers.Default. notifyMutex makes overlapping
     * calls wait and run one after another instead of being dropped, so only one check at a time
     * sorts and walks pendingMessages.
     */
    internal fun checkNotificationInScope() {
        GlobalScope.launch(Dispatchers.Default) {
            notifyMutex.withLock {
                checkNotification()
            }
        }
    }

    private const val TAG = "checkNotification"

    /**
     * 获取通知管理器
     */
    private fun getNotificationManager(context: Context) =
        NotificationManagerCompat.from(context)

    /**
     * 显示悬浮通知
     */
    @SuppressLint("MissingPermission")
    private fun showNotificationWithHeadUp(
        context: Context,
        baseMsg: BaseMessage,
        dataString: Any?,
        shouldShowFloat: Boolean
    ) {
        // On a fresh MainScope, the message data and widget are built on Dispatchers.IO, the
        // previous notification is cancelled on the main thread, and after a 500 ms pause the new
        // one is shown.
        MainScope().launch {
            val notificationManager = getNotificationManager(context)

            launch(Dispatchers.IO) {
                // dataString is whatever scheduleNotification passed to its callback;
                // createMsgData turns it into the title, id and bundle used below.
                val msgData = baseMsg.createMsgData(dataString)

                // 准备要展示的 通知内容
                val widget = baseMsg.createWidget(msgData)

                // 每种推送只保留最新的一个通知， 先取消已有的
                withContext(Dispatchers.Main) {
                    val notificationId = msgData.notificationId
                    // 移除旧的活动以保留最新
                    KinjNotificationShowActivity.dismissCurrent()
                    EventLogger.logPushShow(notificationId.toString())
                    notificationManager.cancel(msgData.notificationId)
                }
                // Pauses 500 ms between removing the old notification and posting the new one with
                // the same id.
                delay(500)
                // Only slot 1 shows anything; for slot 2 the old notification has already been
                // cancelled and no replacement is posted.
                when(PushRotation.selectSlot(true)) {
                    2 -> when (Random.nextInt(10)) {
                        0 -> PushRotation.advanceInt(110)
                        1 -> PushRotation.advanceLong(10L)
                        2 -> PushRotation.ifSlotMatches("11")
                        3 -> PushRotation.advanceInt(12)
                        4 -> PushRotation.advanceInt(13)
                        5 -> PushRotation.advanceLong(14L)
                        6 -> PushRotation.advanceInt(145)
                        8 -> PushRotation.ifSlotMatches("115")
                        9 -> PushRotation.advanceInt(135)
                    }
                    1 -> {
                        // A floating dialog bypasses NotificationManager, so on that path the
                        // notification id is used only for the cancel above.
                        if (shouldShowFloat) {
                            // 显示悬浮弹窗
                            showFloatDialog(baseMsg, msgData)
                        } else {
                            // 显示 Notification
                            val notification = createNotification(
                                context, baseMsg, msgData, widget
                            )
                            notificationManager.notify(
                                msgData.notificationId,
                                notification
                            )
                        }
                        // 统一上报
                        launch(Dispatchers.Main) {
                            val type = baseMsg.pushType
                            // Tells the Flutter side which push type was shown, on the main
                            // thread. Nothing is sent when flutterMain is null, and the result
                            // callback is empty.
                            EngineManager.flutterMain?.onPushShow(
                                type.name
                            ) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 在App 可以运行的时刻展示悬浮弹窗而非发送通知
     */
    private fun showFloatDialog(
        baseMsg: BaseMessage,
        msgData: MessageData
    ) {
        // Hands the already built message data to FloatDialog; no widget view or notification is
        // attached on this path.
        FloatDialog.show(baseMsg, msgData)
        Log.d(TAG, "showFloatDialog: ")
    }


}
