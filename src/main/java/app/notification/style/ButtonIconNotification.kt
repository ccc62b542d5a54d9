/*
 * Fills the style-4 notification layouts, adding a labelled button with an icon to what
 * BaseNotification binds. The button text and icon resource come from the message bundle under
 * KEY_BTN and KEY_BTN_ICON. bindButton writes them in bindBase after the base binding, in slot 1
 * of fillNormal, and in the non-random branches of fillExpand and fillExpand12. Which branch each
 * fill method takes depends on PushRotation state: selectSlot, the size of defaultValues, or
 * debugFlag.
 */
package app.notification.style

import android.widget.RemoteViews
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import random.AbstractRandom

class ButtonIconNotification(
    message: BaseMessage,
    data: MessageData
) :
    BaseNotification(
        message, data,
        R.layout.kinj_notification_bible_normal_style_4,
        R.layout.kinj_notification_bible_expand_style_4,
        R.layout.kinj_notification_bible_normal_12_style_4,
        R.layout.kinj_notification_bible_expand_12_style_4
    ) {
    /**
     * Null when msgData has no bundle or no KEY_BTN entry; it is passed to setTextViewText as is.
     */
    private val buttonText = msgData.bundle?.getString("KEY_BTN")

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when there is no bundle;
     * with a bundle but no KEY_BTN_ICON, resource id 0 reaches setImageViewResource.
     */
    private val buttonIcon = msgData.bundle?.getInt("KEY_BTN_ICON")

    /**
     * The base binding runs first, so the button views are set on top of it.
     */
    override fun bindBase(remoteViews: RemoteViews) {
        super.bindBase(remoteViews)
        bindButton(remoteViews)
    }

    /**
     * Slot 1 binds text, button and the image at index 4 without calling super. Slot 2 draws a
     * value below 10 and makes one PushRotation call; 7 has no branch, so nothing happens. No view
     * is bound in slot 2 or for any other slot value.
     */
    override fun fillNormal(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                bindText(remoteViews)
                bindButton(remoteViews)
                bindImageAt(remoteViews, 4)
            }

            2 -> when (AbstractRandom.DEFAULT.nextIntBound(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }
        }
    }

    /**
     * With more than 100 entries in PushRotation.defaultValues, one of five PushRotation calls is
     * chosen by a random value below 5 and the view is left unbound. Otherwise the base expanded
     * binding runs, then the button.
     */
    override fun fillExpand(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillExpand(remoteViews)
            bindButton(remoteViews)
        }
    }

    /**
     * Same split as fillExpand, but keyed on PushRotation.debugFlag instead of the size of
     * defaultValues.
     */
    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.debugFlag) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillExpand12(remoteViews)
            bindButton(remoteViews)
        }
    }

    /**
     * The text is set even when null; the icon is set only when buttonIcon is non-null.
     */
    private fun bindButton(views: RemoteViews) {
        views.setTextViewText(R.id.notification_id_style_4_btn_a_text, buttonText)
        buttonIcon?.let {
            views.setImageViewResource(R.id.notification_id_style_4_btn_a_icon, it)
        }
    }
}
