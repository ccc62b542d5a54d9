/*
 * Fills the style-6 notification layouts with two button labels and a portrait image on top of
 * BaseNotification's binding. The labels come from KEY_BTN and KEY_BTN2 and the image resource
 * from KEY_PORTRAIT in the message bundle. Each override checks PushRotation state: either
 * defaultValues holding more than 100 entries, or selectSlot. Then it either runs the super
 * binding followed by bindButtons, or makes one random PushRotation call. bindButtons checks
 * selectSlot(true) again before it binds anything.
 */
package app.notification.style

import android.widget.RemoteViews
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import random.AbstractRandom

class TwoButtonNotification(
    message: BaseMessage,
    data: MessageData
) :
    BaseNotification(
        message, data,
        R.layout.kinj_notification_bible_normal_style_6,
        R.layout.kinj_notification_bible_expand_style_6,
        R.layout.kinj_notification_bible_normal_12_style_6,
        R.layout.kinj_notification_bible_expand_12_style_6
    ) {
    /**
     * Null when there is no bundle or no KEY_BTN entry; passed to setTextViewText unchanged.
     */
    private val buttonText = msgData.bundle?.getString("KEY_BTN")

    private val secondButtonText = msgData.bundle?.getString("KEY_BTN2")

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only without a bundle. A bundle
     * lacking KEY_PORTRAIT yields resource id 0.
     */
    private val portraitIcon = msgData.bundle?.getInt("KEY_PORTRAIT")

    /**
     * More than 100 defaultValues entries means no base binding and no buttons, only one of five
     * PushRotation calls chosen by a random value below 5.
     */
    override fun bindBase(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.bindBase(remoteViews)
            bindButtons(remoteViews)
        }
    }

    /**
     * Same split as bindBase, applied to the normal layout.
     */
    override fun fillNormal(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillNormal(remoteViews)
            bindButtons(remoteViews)
        }
    }

    /**
     * Slot 1 runs the base expanded binding and the buttons. Slot 2 makes one PushRotation call
     * for a random value below 10; 7 has no branch. Other slot values bind nothing.
     */
    override fun fillExpand(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                super.fillExpand(remoteViews)
                bindButtons(remoteViews)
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
     * Same defaultValues split as fillNormal, applied to the small expanded layout.
     */
    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillExpand12(remoteViews)
            bindButtons(remoteViews)
        }
    }

    /**
     * selectSlot(true) is called again here rather than reusing the caller's result. Labels and
     * portrait are set only when this call returns 1, so a caller that took slot 1 can still end
     * up without them.
     */
    private fun bindButtons(views: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                views.setTextViewText(R.id.notification_id_style_6_btn_a_text, buttonText)
                views.setTextViewText(R.id.notification_id_style_6_btn_b_text, secondButtonText)
                // Any exception from the portrait call is caught and dropped; the two labels set
                // just before stay in place.
                try {
                    portraitIcon?.let {
                        views.setImageViewResource(R.id.notification_id_portrait, it)
                    }
                } catch (e: Exception) {
                }

            }

            // Same random PushRotation dispatch as in fillExpand; no view is bound on this path.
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
}
