/*
 * Schedules a night wish notification built from PushNotifier.nightPrayPush. It is eligible inside
 * the 20–24 window of dayMillis, once the previous push has expired and while Flutter does not
 * report the night wish page as entered today. Unlike the plain night message, its button takes
 * both text and icon from the current Mood, and the result is rendered as a
 * ButtonIconNotification.
 */
package app.notification.msg

import app.common.Mood
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.ButtonIconNotification
import app.pigeon.bridge.wrap
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification

class NightWishMessage : BaseMessage(
    Category.IMPOTENT,
    PigeonNotification.PageType.WISH,
    PigeonNotification.PushType.NIGHT_WISH
) {
    override suspend fun checkTrigger(
        now: Long, dayMillis: Long, lastPushTime: Long
   ): Boolean {
        val shouldShowNotification =
            isWithinWindow(dayMillis, 20, 24)
                    && isExpired()
        // As in the night message, reset happens before the Flutter check, so it applies even when
        // the push is then suppressed.
        if (shouldShowNotification) {
            reset()
        }
        // Flutter reports whether the night wish page was already entered today; false when no engine is attached
        return shouldShowNotification && !EngineManager.flutterMain.wrap(false) { isTodayEnterNightWish(it) }
    }

    override suspend fun createMsgData(id: Any?): MessageData {
        val nightPray = PushNotifier.nightPrayPush
        val mood = Mood.current()
        val buttonIcon = mood.iconRes
        val buttonText = getText(mood.textRes)

        val title = getText(nightPray.titleRes)
        // Throws if texts is null or empty.
        val description = nightPray.texts!!.random()
        val image = nightPray.iconRes
        val bigImage = fetchImagePath()
        val extras = createBundle().apply {
            putString("KEY_BTN", buttonText)
            putInt("KEY_BTN_ICON", buttonIcon)
        }
        return MessageData(
            this, title, description, image, bigImage, extras
        )
    }

    override fun createWidget(data: MessageData): ButtonIconNotification {
        return ButtonIconNotification(this, data)
    }

    override suspend fun fetchCount(): Int {
        return PushRotation.advanceInt(8)
    }
}
