/*
 * Builds and gates a silent morning notification that carries a button. createMsgData takes its
 * title, a random text and an icon from PushNotifier.dayAmenPush, adds an image path and puts the
 * button label in the bundle, and createWidget renders it as a ButtonNotification. checkTrigger
 * passes dayMillis with hours 6 and 16 to isWithinWindow, requires isExpired(), calls reset() and
 * then asks the Flutter engine.
 */
package app.notification.msg

import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.ButtonNotification
import app.pigeon.bridge.wrap
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification

class KinjMorningMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.DAY, PigeonNotification.PushType.DAY) {

    override suspend fun createMsgData(id: Any?): MessageData {
        val data = PushNotifier.dayAmenPush
        val title = text(data.titleRes)
        // texts is asserted non-null, and random() throws on an empty list, so dayAmenPush needs
        // at least one text.
        val desc = data.texts!!.random()
        val icon = data.iconRes
        val imagePath = fetchImagePath()
        val bundle = createBundle().apply {
            val buttonText = text(data.buttonRes)
            putString("KEY_BTN", buttonText)
        }
        return MessageData(this, title, desc, icon, imagePath, bundle)
    }

    override suspend fun checkTrigger(
        now: Long,
        dayMillis: Long,
        lastPushTime: Long
    ): Boolean {
        val readyToShow = isWithinWindow(
            dayMillis,
            startHour = 6,
            endHour = 16
        ) && isExpired()

        // reset() runs as soon as the window and expiry checks pass, even when the Flutter check
        // below then suppresses the message.
        if (readyToShow) {
            reset()
        } else return false
        // Show only if Flutter reports today's morning amen as not done; defaults to false without an engine
        return !EngineManager.flutterMain.wrap(false) { isTodayMorningAmen(it) }
    }

    override suspend fun fetchCount(): Int = PushRotation.advanceInt(1)

    override fun isRepeatable() = canShowFullScreen()

    override fun isSilent(): Boolean {
        return true
    }

    override fun createWidget(data: MessageData): ButtonNotification =
        ButtonNotification(this, data)
}
