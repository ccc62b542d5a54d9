/*
 * Builds the button-style notification views on the four style-1 layouts and adds a call-to-action
 * label, read once from the bundle's KEY_BTN entry, to what BaseNotification binds. Each
 * overridden hook checks shared PushRotation state, either passedValues growing past 100 entries
 * or selectSlot(true). On the other path it makes one PushRotation call chosen by AbstractRandom
 * instead of binding. The label is bound by bindButtonText, which checks selectSlot again itself,
 * so text, image and label each depend on a separate check.
 */
package app.notification.style

import android.widget.RemoteViews
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import random.AbstractRandom

// Implements button-style notification with call-to-action button

class ButtonNotification(
    message: BaseMessage,
    data: MessageData
) : BaseNotification(
    message, data,
    R.layout.kinj_notification_bible_normal_style_1,
    R.layout.kinj_notification_bible_expand_style_1,
    R.layout.kinj_notification_bible_normal_12_style_1,
    R.layout.kinj_notification_bible_expand_12_style_1
) {

    /**
     * Null when msgData.bundle is null or has no KEY_BTN entry.
     */
    val buttonText: String? = (msgData.bundle?.getString("KEY_BTN"))

    override fun fillNormal(remoteViews: RemoteViews) {
        // Used by buildExpand12View on Android 12+. Once passedValues has more than 100 entries,
        // the text and label are skipped.
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            bindText(remoteViews)
            bindButtonText(remoteViews)
        }
        // This call sits outside the if/else, so the image is loaded on both paths, and
        // bindImageAt ignores the index 4.
        bindImageAt(remoteViews, 4)
    }

    override fun fillExpand(remoteViews: RemoteViews) {
        // selectSlot is consulted here and again inside bindText and bindButtonText, so a 1 here
        // does not by itself ensure that every field is bound.
        when (PushRotation.selectSlot(true)) {
            1 -> {
                super.fillExpand(remoteViews)
                bindButtonText(remoteViews)
            }
            2 -> when (AbstractRandom.nextIntBound(10)) {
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
        }
    }

    /**
     * Called by buildNormalView for the collapsed view on every API level.
     */
    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillExpand12(remoteViews)
            bindButtonText(remoteViews)
        }
    }

    fun bindButtonText(views: RemoteViews) {
        // Only a result of 1 sets the label on notification_id_style_1_btn_text. A result of 2
        // makes one PushRotation call, and other results do nothing.
        when (PushRotation.selectSlot(true)) {
            1 -> views.setTextViewText(R.id.notification_id_style_1_btn_text, buttonText)
            2 -> when (AbstractRandom.nextIntBound(10)) {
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
        }
    }

    override fun bindBase(remoteViews: RemoteViews) {
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.bindBase(remoteViews)
            bindButtonText(remoteViews)
        }
    }
}
