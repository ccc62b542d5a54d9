/*
 * Builds a plan-list notification that shows up to three plan titles, each with its own click
 * target, plus a button label, all read from the message bundle. Each layout override renders
 * through the base class and then bindPlanItems, but only when PushRotation allows it (at most 100
 * records, or state 1). Otherwise it records a random value instead. bindPlanItems checks
 * PushRotation.state again, so the rows are filled only when that check also returns 1. Tapping a
 * row fires its own PendingIntent from createPendingIntent, which carries a copy of the bundle
 * holding that row's plan id.
 */
package app.notification.style

import android.app.PendingIntent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.blankj.utilcode.util.Utils
import com.valneren.truth.reading.daily.R
import com.valneren.verse.notification.NotifyManager
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import random.AbstractRandom

class PlanNotification(message: BaseMessage, data: MessageData) : BaseNotification(
    message, data,
    R.layout.kinj_notification_bible_normal_style_7,
    R.layout.kinj_notification_bible_expand_style_7,
    R.layout.kinj_notification_bible_normal_12_style_7,
    R.layout.kinj_notification_bible_expand_12_style_7
) {

    val btnText: String? = msgData.bundle?.getString("KEY_BTN")
    /**
     * The two lists are matched by index: row i shows planStrList[i], and its tap carries
     * planIdList[i]. Either list may be null or shorter than three.
     */
    val planStrList: ArrayList<String>? = msgData.bundle?.getStringArrayList("key_plan_str_list")
    val planIdList: ArrayList<String>? = msgData.bundle?.getStringArrayList("key_plan_id_list")

    override fun bindBase(remoteViews: RemoteViews) {
        // With more than 100 records, the base layout is left untouched and one of five values is
        // recorded; at 100 or fewer it binds normally.
        if (PushRotation.records().size > 100) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("115")
                3 -> PushRotation.recordString("11")
                4 -> PushRotation.recordInt(12)
            }
        } else {
            super.bindBase(remoteViews)
            bindPlanItems(remoteViews)
        }
    }

    override fun fillNormal(remoteViews: RemoteViews) {
        if (PushRotation.records().size > 100) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("115")
                3 -> PushRotation.recordString("11")
                4 -> PushRotation.recordInt(12)
            }
        } else {
            super.fillNormal(remoteViews)
            bindPlanItems(remoteViews)
        }
    }

    override fun fillExpand(remoteViews: RemoteViews) {
        // Only state 1 renders the views; state 2 just records a random value
        when (PushRotation.state(true)) {
            1 -> {
                super.fillExpand(remoteViews)
                // bindPlanItems reads the state again itself, so the plan rows are filled only if
                // that second call also returns 1.
                bindPlanItems(remoteViews)
            }
            2 -> when (AbstractRandom.Default.nextInt(10)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("11")
                3 -> PushRotation.recordInt(12)
                4 -> PushRotation.recordInt(13)
                5 -> PushRotation.recordLong(14L)
                6 -> PushRotation.recordInt(145)
                8 -> PushRotation.recordString("115")
                9 -> PushRotation.recordInt(135)
            }
        }
    }

    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.records().size > 100) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("115")
                3 -> PushRotation.recordString("11")
                4 -> PushRotation.recordInt(12)
            }
        } else {
            // This uses the same 100-record threshold as bindBase and fillNormal.
            super.fillExpand12(remoteViews)
            bindPlanItems(remoteViews)
        }
    }

    fun createPendingIntent(index: Int): PendingIntent {
        // The intent starts from the default one NotifyManager builds for this message, and the
        // per-row data is added on top of it.
        val intent = NotifyManager.createIntentDefault(Utils.getApp(), message, msgData)
        // The bundle is cloned so that adding key_sel_plan_id leaves msgData.bundle itself
        // unchanged. The added value is this row's plan id, or null when there is none.
        val cloneBundle = msgData.bundle?.clone() as Bundle?
        cloneBundle?.putString("key_sel_plan_id", planIdList?.getOrNull(index))
        // When msgData.bundle is null the copy is null too, so the tapped row carries no plan id
        // in push_other_params.
        intent.putExtra("push_other_params", cloneBundle)
        // Offsetting by index + 1 gives each row a request code distinct from the notification id
        // and from the other rows; for example, id 500 yields 501, 502 and 503. Android matches
        // PendingIntents without comparing extras, so rows that differ only in their plan id would
        // otherwise be treated as one.
        val requestCode = msgData.notificationId + index + 1
        return NotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intent, requestCode)
    }

    fun bindPlanItems(remoteViewsBase: RemoteViews) {
        when (PushRotation.state(true)) {
            1 -> {
                // Text is set for all three rows even when the list is short. getOrNull then
                // yields null, and the visibility calls below hide that row.
                remoteViewsBase.setTextViewText(R.id.notification_id_style_1_btn_text, btnText)
                remoteViewsBase.setTextViewText(R.id.tv_plan_item_1, planStrList?.getOrNull(0))
                remoteViewsBase.setTextViewText(R.id.tv_plan_item_2, planStrList?.getOrNull(1))
                remoteViewsBase.setTextViewText(R.id.tv_plan_item_3, planStrList?.getOrNull(2))
                remoteViewsBase.setViewVisibility(R.id.ll_plan_item_1, planStrList?.getOrNull(0).toVisibility())
                remoteViewsBase.setViewVisibility(R.id.ll_plan_item_2, planStrList?.getOrNull(1).toVisibility())
                remoteViewsBase.setViewVisibility(R.id.ll_plan_item_3, planStrList?.getOrNull(2).toVisibility())
                // Click targets are attached to all three rows whatever their visibility, so each
                // bind calls createPendingIntent three times.
                remoteViewsBase.setOnClickPendingIntent(R.id.ll_plan_item_1, createPendingIntent(0))
                remoteViewsBase.setOnClickPendingIntent(R.id.ll_plan_item_2, createPendingIntent(1))
                remoteViewsBase.setOnClickPendingIntent(R.id.ll_plan_item_3, createPendingIntent(2))
            }
            2 -> when (AbstractRandom.Default.nextInt(10)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("11")
                3 -> PushRotation.recordInt(12)
                4 -> PushRotation.recordInt(13)
                5 -> PushRotation.recordLong(14L)
                6 -> PushRotation.recordInt(145)
                8 -> PushRotation.recordString("115")
                9 -> PushRotation.recordInt(135)
            }
        }
    }

    /**
     * Null, empty and whitespace-only strings map to GONE, so the row takes no space; any other
     * text maps to VISIBLE.
     */
    fun String?.toVisibility(): Int {
        return if (this?.isNotBlank() == true) View.VISIBLE else View.GONE
    }
}
