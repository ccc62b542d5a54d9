/*
 * Describes one push notification kind by category, page type and push type, with subclasses
 * supplying trigger checks, message data and widgets. Timing state lives in PushNotifier keyed by
 * pushType: scheduleNotification writes the last push time, and getRemainingTime and isExpired
 * read it. Parcelling writes only the three enum names.
 */
package app.notification.msg

import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.common.TimeConstants
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.BaseNotification
import app.pigeon.bridge.wrap
import com.blankj.utilcode.util.TimeUtils as Utils
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import kotlin.math.abs

open class BaseMessage(
    val category: Category,
    var pageType: PageType,
    val pushType: PushType
) : Parcelable, ResourceProvider {

    open fun isKeepLive(): Boolean = false

    open fun isSilent(): Boolean = false

    open fun isRepeatable(): Boolean = false


    /**
     * Fetched from the application context on first read; Kotlin's default lazy is synchronized.
     */
    private val notificationManagerLazy: Lazy<NotificationManager> = lazy {
        com.blankj.utilcode.util.Utils.getApp().getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    var importance: Int = Int.MAX_VALUE

    val notificationManager: NotificationManager
        get() = notificationManagerLazy.value

    open fun createWidget(data: MessageData): BaseNotification = TODO()

    open suspend fun createMsgData(id: Any?): MessageData = TODO()

    suspend fun fetchImagePath(): String {
        // Yields an empty string when EngineManager.flutterMain is null or the call returns null.
        return EngineManager.flutterMain?.wrap("") { getRandomPushImgPath(it) } ?: ""
    }

    open suspend fun fetchCount(): Int = TODO()

    /**
     * 是否显示全屏界面
     */
    fun canShowFullScreen(): Boolean {
        // canUseFullScreenIntent exists from Android 14; older versions are treated as allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            notificationManager.canUseFullScreenIntent()
        } else true
    }

    fun isWithinWindow(
        dayMillis: Long,
        startHour: Int,
        endHour: Int
    ): Boolean {
        // Windows that wrap past midnight, such as 22 to 6, are rejected, and equal hours give an
        // empty range.
        if (startHour > endHour) return false

        val fromTime = startHour * TimeConstants.ONE_HOUR_MILLIS
        val endTime = endHour * TimeConstants.ONE_HOUR_MILLIS

        // dayMillis is compared as millis since midnight. For example, hours 9..17 accept
        // 32,400,000 up to but excluding 61,200,000.
        return dayMillis in fromTime until endTime
    }

    fun createBundle() = Bundle(com.blankj.utilcode.util.Utils.getApp().classLoader)

    open suspend fun checkTrigger(
        now: Long,
        dayMillis: Long,
        lastPushTime: Long
    ): Boolean = TODO()

    open fun scheduleNotification(timeStamp: Long, func: (Any?) -> Unit) {
        // The callback runs first, so if it throws, the last push time is not saved.
        func(null)
        PushNotifier.saveLastPushTime(timeStamp, pushType)
    }

    /**
     * The absolute gap makes a stored time ahead of now count the same as one behind it.
     */
    fun getRemainingTime(now: Long): Long =
        PushRotation.advanceLong(abs(PushNotifier.getLastPushTime(pushType) - now))

    /**
     * 过期了
     */
    fun isExpired(): Boolean {

        // True whenever this pushType's last recorded push time is not on the current day.
        return !Utils.isToday(PushNotifier.getLastPushTime(pushType))
    }


    fun reset() {
    }

    fun text(resId: Int) = getString(resId)

    fun getText(resId: Int) = getString(resId)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // This order must match the reads in createFromParcel.
        writeString(category.name)
        writeString(pageType.name)
        writeString(pushType.name)
    }

    companion object CREATOR : Parcelable.Creator<BaseMessage> {
        /**
         * Rebuilds a plain BaseMessage, so the subclass type and importance are lost, and a null
         * or unknown name throws.
         */
        override fun createFromParcel(parcel: Parcel): BaseMessage {
            return parcel.run {
                BaseMessage(
                    Category.valueOf(readString()!!),
                    PageType.valueOf(readString()!!),
                    PushType.valueOf(readString()!!)
                )
            }
        }

        override fun newArray(size: Int): Array<BaseMessage?> {
            return arrayOfNulls(size)
        }
    }
}
