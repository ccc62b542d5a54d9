/*
 * Builds and gates the morning-wish notification, whose button shows the current Mood's text and
 * icon rather than a fixed label. createMsgData takes its title, a random text and an icon from
 * PushNotifier.morningPrayPush, adds an image path and a bundle with KEY_BTN and KEY_BTN_ICON, and
 * createWidget renders it as a ButtonIconNotification. checkTrigger passes dayMillis with hours 7
 * and 12 to isWithinWindow, requires isExpired(), resets, then defers to Flutter.
 */
package app.notification.msg

import app.common.Mood
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.ButtonIconNotification
import app.pigeon.bridge.wrap
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification

class KinjMorningWishMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.WISH, PigeonNotification.PushType.MORNING_WISH) {

    override suspend fun createMsgData(id: Any?): MessageData {
        val data = PushNotifier.morningPrayPush
        val mood = Mood.current()
        val leftIcon = mood.iconRes
        val leftText = text(mood.textRes)

        val title = text(data.titleRes)
        // A null texts fails the non-null assertion, and an empty list makes random() throw.
        val desc = data.texts!!.random()
        val icon = data.iconRes
        val imagePath = fetchImagePath()
        val bundle = createBundle().apply {
            putString("KEY_BTN", leftText)
            putInt("KEY_BTN_ICON", leftIcon)
        }
        return app.notification.msg.MessageData(this, title, desc, icon, imagePath, bundle)
    }

    override suspend fun checkTrigger(
        now: Long,
        dayMillis: Long,
        lastPushTime: Long
    ): Boolean {
        val readyToShow = isWithinWindow(
            dayMillis,
            startHour = 7,
            endHour = 12
        ) && isExpired()

        if (readyToShow) {
            // reset() still runs when the Flutter check below returns true and the message is not
            // shown.
            reset()
        } else return false

        // Show only if Flutter reports the morning wish page as not entered today; defaults to false without an engine
        return !EngineManager.flutterMain.wrap(false) { isTodayEnterMorningWish(it) }
    }

    override suspend fun fetchCount(): Int {
        return PushRotation.advanceInt( 7)
    }

    override fun createWidget(data: MessageData): ButtonIconNotification =
        ButtonIconNotification(this, data)
}
