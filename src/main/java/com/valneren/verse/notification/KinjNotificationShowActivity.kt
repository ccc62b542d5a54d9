/*
 * Shows a pushed message as a banner pinned to the top of the screen, built from the BaseMessage
 * and MessageData passed in the launch intent. onCreate wires the dismiss gestures and sizes the
 * window, then refresh picks a layout by push type, inflates it into the swipe layout, slides it
 * in and schedules an automatic dismissal after ten seconds. Every exit path (mask tap, swipe,
 * close icon, card tap, timer, dismissCurrent) goes through slideOutAndFinish, which animates the
 * card up and finishes only when that animation ends. The companion object shares currentPushId,
 * set in refresh and reset to -1 in onStop once finishing, and lets other code find and dismiss
 * the running instance.
 */
package com.valneren.verse.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valneren.truth.reading.daily.R
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.data.KinjQuiz
import com.valneren.verse.databinding.AuthorBinding
import com.valneren.verse.databinding.ItemBinding
import com.valneren.verse.databinding.KinjActivityHeadUpNotificationBinding
import app.ui.binding.NotificationStyle5Binding
import app.ui.binding.NotificationStyle6Binding
import app.ui.binding.NotificationStyle7Binding
import com.valneren.verse.databinding.QuizBinding
import com.valneren.verse.databinding.WishBinding
import com.valneren.verse.pigeon.PigeonNotification
import com.valneren.verse.widget.KinjSwipeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import v4.HostType
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import app.common.AnalyticsUtil
import app.common.CommonUtils
import app.common.SpStore
import app.common.TimeConstants
import app.common.ViewBindingDelegate
import java.util.Locale

/**
 * Activity whose only content is one notification card chosen per push type; the card's extras
 * bundle doubles as a scratch area where click handlers record the user's choice before it is
 * forwarded to KinjMainActivity.
 */
class KinjNotificationShowActivity : AppCompatActivity() {

    val binding: KinjActivityHeadUpNotificationBinding by ViewBindingDelegate(KinjActivityHeadUpNotificationBinding::class.java, this)
    /**
     * Read lazily from the "KEY_MESSAGE" extra; when it is null, refresh returns at once, so no
     * card, no timer and no currentPushId update happen.
     */
    val message: BaseMessage? by lazy {
        intent.getParcelableExtra("KEY_MESSAGE")
    }
    /**
     * The bundle's class loader is set to the app's loader so that custom Parcelables stored in
     * it, such as the KinjQuiz read by the quiz views, can be unmarshalled.
     */
    val msgData: MessageData? by lazy {
        intent.getParcelableExtra<MessageData>("KEY_DATA")?.apply {
            bundle?.classLoader = this@KinjNotificationShowActivity.classLoader
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A tap on the mask only slides the card out; unlike the close icon it neither cancels the
        // system notification nor logs a close event.
        binding.maskView.setOnClickListener { this@KinjNotificationShowActivity.slideOutAndFinish() }
        // A swipe-away counts as an explicit close: the notification is cancelled and the close
        // event is logged before the slide-out.
        binding.swipeLayout.callback = object : KinjSwipeLayout.Callback {
            override fun onClose() {
                closeNotification()
                slideOutAndFinish()
            }
        }
        // Passing whether a saved state exists stops refresh from logging the show event a second
        // time after a configuration change.
        refresh(savedInstanceState != null)

        // Maps the push type to a height class, e.g. NIGHT gives 2 and so a wrap-content window,
        // while a null message or any other type gives 0 and a full-size window.
        val heightType = when (message?.pushType) {
            null -> 0
            PigeonNotification.PushType.DAY -> 1
            PigeonNotification.PushType.NIGHT -> 2
            else -> 0
        }
        // Day and night pushes wrap their content, all others fill the width and height
        val heightSize = when (heightType) {
            1, 2 -> ViewGroup.LayoutParams.WRAP_CONTENT
            else -> ViewGroup.LayoutParams.MATCH_PARENT
        }
        window.run {
            val attributes = getAttributes()
            // With FLAG_NOT_TOUCH_MODAL, touches outside the window's bounds go to the windows
            // behind it instead of being consumed here.
            setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, heightSize)
            attributes.gravity = Gravity.TOP
            setAttributes(attributes)
        }
    }

    override fun onStop() {
        super.onStop()
        // Only a real finish clears the shared id; a stop caused by leaving the app keeps it,
        // since the banner may still come back.
        if (isFinishing) {
            currentPushId = -1
        }
    }

    /**
     * Left empty so Back does nothing; the banner can only leave through a tap, swipe, close icon
     * or the timer.
     */
    override fun onBackPressed() {
    }

    /**
     * Fills the NotificationStyle6 card. The listeners and the view are attached before the null
     * check, so with no MessageData an empty but clickable card still appears.
     */
    fun showPlanOffView() {
        val inner = NotificationStyle6Binding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData ?: return
            inner.apply {
                titleText.text = msgData?.title
                contentText.text = msgData?.content
                btnATextView.text = msgData?.bundle?.getString("KEY_BTN")
                btnBText.text = msgData?.bundle?.getString("KEY_BTN2")
                // Bundle.getInt gives 0 when "KEY_PORTRAIT" is absent.
                val portrait = msgData?.bundle?.getInt("KEY_PORTRAIT")
                Glide.with(this@KinjNotificationShowActivity).load(msgData?.iconRes).into(appIcon)
                Glide.with(this@KinjNotificationShowActivity).load(portrait).into(portraitImage)
                Glide.with(this@KinjNotificationShowActivity).load(CommonUtils.buildImageUrl(msgData?.imagePath)).into(imgView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the NotificationStyle7 card with up to three plan rows, taken by index from the
     * parallel id and label lists; getOrNull keeps shorter or missing lists from throwing.
     */
    fun showPlanView() {
        val inner = NotificationStyle7Binding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData ?: return
            inner.apply {
                titleText.text = msgData?.title
                btnText.text = msgData?.bundle?.getString("KEY_BTN")
                val listPlanId = msgData?.bundle?.getStringArrayList("key_plan_id_list")
                val listPlanStr = msgData?.bundle?.getStringArrayList("key_plan_str_list")
                planTitle1.text = listPlanStr?.getOrNull(0)
                planTitle2.text = listPlanStr?.getOrNull(1)
                planTitle3.text = listPlanStr?.getOrNull(2)
                // A row is hidden when its label is missing or blank, e.g. labels ["A", " "] show
                // row 1 and hide rows 2 and 3.
                planItem1.visibility = if (listPlanStr?.getOrNull(0).isNullOrBlank()) View.GONE else View.VISIBLE
                planItem2.visibility = if (listPlanStr?.getOrNull(1).isNullOrBlank()) View.GONE else View.VISIBLE
                planItem3.visibility = if (listPlanStr?.getOrNull(2).isNullOrBlank()) View.GONE else View.VISIBLE
                // A row tap only stores that row's plan id in the bundle and does not navigate;
                // the stored id travels to KinjMainActivity when the card itself is tapped later,
                // because openMainActivity copies this bundle.
                planItem1.setOnClickListener { _ -> msgData?.bundle?.putString("key_sel_plan_id", listPlanId?.getOrNull(0)) }
                planItem2.setOnClickListener { _ -> msgData?.bundle?.putString("key_sel_plan_id", listPlanId?.getOrNull(1)) }
                planItem3.setOnClickListener { _ -> msgData?.bundle?.putString("key_sel_plan_id", listPlanId?.getOrNull(2)) }
                Glide.with(this@KinjNotificationShowActivity).load(msgData?.iconRes).into(appIcon)
                Glide.with(this@KinjNotificationShowActivity).load(CommonUtils.buildImageUrl(msgData?.imagePath)).into(imgView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * openMainActivity passes false so a click is not also logged as a close; the system
     * notification is cancelled either way, using the id from MessageData.
     */
    fun closeNotification(track: Boolean = true) {
        if (track) {
            message?.also { AnalyticsUtil.trackAppendedEvent("kinj_push_activity_close", AnalyticsUtil.getPushTypeName(it.pushType)) }
        }
        msgData?.let { NotifyManager.cancelNotification(this@KinjNotificationShowActivity, it.notificationId) }
    }

    fun slideOutAndFinish() {
        // The guard keeps a second call, e.g. the ten-second timer firing after a close tap, from
        // running on a finishing or destroyed activity.
        if (!isFinishing && !isDestroyed) {
            val viewToAnimate = findViewById<View>(R.id.sw_layout)
            if (viewToAnimate == null) return
            animateOut(viewToAnimate, 300, true, object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                // finish is deferred to the end of the 300 ms animation so the card is seen
                // leaving before the window goes away.
                override fun onAnimationEnd(animation: Animation) = finish()
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Launches KinjMainActivity with the push type, page type, notification id and a copy of the
     * extras bundle, which carries any quiz answer or plan id the click handlers wrote. Without a
     * message nothing is launched or logged, but the banner still slides out.
     */
    fun openMainActivity() {
        closeNotification(false)
        message?.also { message ->
            val intent = Intent(this@KinjNotificationShowActivity, KinjMainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("push_other_params", msgData?.bundle?.clone() as Bundle?)
                putExtra("push_host_type", HostType.ACTIVITY)
                putExtra("push_nav_from", message.pushType)
                putExtra("push_nav_to", message.pageType)
                putExtra("push_id", msgData?.notificationId)
            }
            startActivity(intent)
            AnalyticsUtil.trackAppendedEvent("kinj_push_activity_click", AnalyticsUtil.getPushTypeName(message.pushType))
        }
        slideOutAndFinish()
    }

    /**
     * Slides the view up by its own full height (Y from 0 to -1 relative to itself), optionally
     * fading it out, over the given duration, and reports completion through the listener.
     */
    fun animateOut(view: View?, duration: Long, shouldAlpha: Boolean, listener: Animation.AnimationListener) {
        if (view == null) return
        // Visibility is set to INVISIBLE up front; while the animation is attached the parent
        // still draws the view, and fillAfter holds it at the end offset until finish.
        view.visibility = View.INVISIBLE
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.duration = duration
        if (shouldAlpha) {
            animationSet.addAnimation(AlphaAnimation(1.0f, 0.0f))
        }
        animationSet.addAnimation(translateAnim)
        animationSet.setAnimationListener(listener)
        view.animation = animationSet
        view.startAnimation(animationSet)
    }

    /**
     * Mirror of animateOut: the view starts one own height above its place and moves down to it
     * while fading from 0 to 1; no listener is needed because nothing waits for the entrance.
     */
    fun animateIn(view: View?, duration: Long) {
        if (view == null) return
        view.visibility = View.INVISIBLE
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        val alphaAnim = AlphaAnimation(0.0f, 1.0f)
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.duration = duration
        animationSet.addAnimation(translateAnim)
        animationSet.addAnimation(alphaAnim)
        view.animation = animationSet
        view.startAnimation(animationSet)
    }

    /**
     * Dispatches on push type to one of the show* builders, then animates the card in, arms the
     * auto-dismiss timer and records the shown notification id.
     */
    fun refresh(isRecreate: Boolean) {
        if (message == null) return
        if (!isRecreate) {
            AnalyticsUtil.trackAppendedEvent("kinj_push_activity", AnalyticsUtil.getPushTypeName(message!!.pushType))
        }
        when (message?.pushType) {
            PigeonNotification.PushType.MORNING_WISH -> showWishView()
            PigeonNotification.PushType.NIGHT_WISH -> showWishView()
            PigeonNotification.PushType.READ_BIBLE -> showAuthorView()
            PigeonNotification.PushType.QUIZ -> {
                // An extra of exactly "0" selects the NotificationStyle5 quiz card; any other
                // value, null included, gives the plain quiz card.
                if (msgData?.extra == "0") {
                    showQuizFsiView()
                } else {
                    showQuizView()
                }
                // The time is saved for every quiz push, whichever of the two layouts was chosen.
                SpStore.putLong("KEY_LAST_SHOW_QUIZ_FSI_TIME", System.currentTimeMillis())
            }

            PigeonNotification.PushType.PLAN_OFF -> showPlanOffView()
            PigeonNotification.PushType.PLAN -> {
                // Same "0" switch as for quizzes: PLAN with extra "0" reuses the plan-off card,
                // anything else shows the list of plan rows.
                if (msgData?.extra == "0") {
                    showPlanOffView()
                } else {
                    showPlanView()
                }
            }

            else -> showMessageView()
        }
        animateIn(binding.swipeLayout, 300L)
        // Dismiss the notification automatically after a while
        lifecycleScope.launch {
            delay(TimeConstants.ONE_SECOND_MILLIS * 10L)
            slideOutAndFinish()
        }
        // Falls back to -1 when there is no MessageData, the same value onStop uses for "none
        // shown".
        currentPushId = msgData?.notificationId ?: -1
    }

    /**
     * Default card for push types without their own layout; when MessageData is null the card
     * keeps its layout defaults.
     */
    fun showMessageView() {
        val inner = ItemBinding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData?.apply {
                inner.contentText.text = content
                inner.titleText.text = title
                inner.btnText.text = bundle?.getString("KEY_BTN")
                Glide.with(this@KinjNotificationShowActivity).load(CommonUtils.buildImageUrl(imagePath)).into(inner.imgView)
                Glide.with(this@KinjNotificationShowActivity).load(iconRes).into(inner.appIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Quiz card with two answer slots; aCorrect decides whether slot A holds the right answer and
     * slot B the wrong one, or the reverse.
     */
    fun showQuizView() {
        val inner = QuizBinding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData ?: return
            inner.apply {
                titleText.text = msgData?.title
                contentText.text = msgData?.content
                val quiz: KinjQuiz? = msgData?.bundle?.getParcelable("KEY_QUIZ")
                // The answer stored for each button is always the text shown in its slot: with
                // aCorrect true, pickRight stores rightAnswer, otherwise getErrorAnswer(),
                // matching answerA below.
                pickRight.setOnClickListener { _ ->
                    val answer = if (quiz?.aCorrect == true) quiz.rightAnswer else quiz?.getErrorAnswer()
                    msgData?.bundle?.putString("key_quiz_sel_answer", answer)
                    this@KinjNotificationShowActivity.openMainActivity()
                }
                pickWrong.setOnClickListener { _ ->
                    val answer = if (quiz?.aCorrect == true) quiz.getErrorAnswer() else quiz?.rightAnswer
                    msgData?.bundle?.putString("key_quiz_sel_answer", answer)
                    this@KinjNotificationShowActivity.openMainActivity()
                }
                if (quiz?.aCorrect == true) {
                    answerA.text = quiz.rightAnswer
                    answerB.text = quiz.getErrorAnswer()
                } else {
                    answerA.text = quiz?.getErrorAnswer()
                    answerB.text = quiz?.rightAnswer
                }
                Glide.with(this@KinjNotificationShowActivity).load(msgData?.iconRes).into(appIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Quote-style card; a present author is shown as "--" plus the name, e.g. "--John", and a
     * missing one leaves the line empty.
     */
    fun showAuthorView() {
        val inner = AuthorBinding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData?.apply {
                inner.contentText.text = content
                inner.titleText.text = title
                val author = bundle?.getString("KEY_AUTHOR")
                inner.authorText.text = if (author != null) "--$author" else ""
                Glide.with(this@KinjNotificationShowActivity).load(CommonUtils.buildImageUrl(imagePath)).into(inner.imgView)
                Glide.with(this@KinjNotificationShowActivity).load(iconRes).into(inner.appIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Missing button text or icon in the bundle fall back to an empty string and 0.
     */
    fun showWishView() {
        val inner = WishBinding.inflate(layoutInflater)
        inner.closeIcon.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData?.apply {
                inner.contentText.text = content
                inner.titleText.text = title
                val btnText = bundle?.getString("KEY_BTN") ?: ""
                val btnIcon = bundle?.getInt("KEY_BTN_ICON") ?: 0
                inner.btnText.text = btnText
                Glide.with(this@KinjNotificationShowActivity).load(CommonUtils.buildImageUrl(imagePath)).into(inner.imgView)
                Glide.with(this@KinjNotificationShowActivity).load(iconRes).into(inner.appIcon)
                Glide.with(this@KinjNotificationShowActivity).load(btnIcon).into(inner.btnIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same answer-slot rule as showQuizView, but on the NotificationStyle5 card, with each label
     * prefixed by decorateAnswer.
     */
    fun showQuizFsiView() {
        val inner = NotificationStyle5Binding.inflate(layoutInflater)
        inner.closeButton.setOnClickListener { _ ->
            this@KinjNotificationShowActivity.closeNotification()
            this@KinjNotificationShowActivity.slideOutAndFinish()
        }
        binding.swipeLayout.addView(inner.root)
        inner.root.setOnClickListener { this@KinjNotificationShowActivity.openMainActivity() }
        try {
            msgData ?: return
            inner.apply {
                titleText.text = msgData?.title
                contentText.text = msgData?.content
                val quiz: KinjQuiz? = msgData?.bundle?.getParcelable("KEY_QUIZ")
                btnA.setOnClickListener {
                    val answer = if (quiz?.aCorrect == true) quiz.rightAnswer else quiz?.getErrorAnswer()
                    msgData?.bundle?.putString("key_quiz_sel_answer", answer)
                    this@KinjNotificationShowActivity.openMainActivity()
                }
                btnB.setOnClickListener {
                    val answer = if (quiz?.aCorrect == true) quiz.getErrorAnswer() else quiz?.rightAnswer
                    msgData?.bundle?.putString("key_quiz_sel_answer", answer)
                    this@KinjNotificationShowActivity.openMainActivity()
                }
                if (quiz?.aCorrect == true) {
                    btnTextA.text = decorateAnswer(quiz.rightAnswer)
                    btnTextB.text = decorateAnswer(quiz.getErrorAnswer())
                } else {
                    btnTextA.text = decorateAnswer(quiz?.getErrorAnswer())
                    btnTextB.text = decorateAnswer(quiz?.rightAnswer)
                }
                Glide.with(this@KinjNotificationShowActivity).load(msgData?.iconRes).into(appIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prefixes a check mark when the answer is "true" in any letter case and a cross otherwise,
     * e.g. "True" gives a check plus "True" and "No" gives a cross plus "No"; a null answer gives
     * the cross plus "null". Locale.ROOT keeps the lowercase comparison independent of the device
     * language.
     */
    fun decorateAnswer(answer: String?): String {
        return (if (answer?.lowercase(Locale.ROOT) == "true") "\u2714\ufe0f" else "\u274c") + answer
    }

    companion object {

        /**
         * Id of the notification on screen, or -1 when none; only the activity can write it, from
         * refresh and onStop.
         */
        var currentPushId: Int = -1
            private set

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers outside an activity, such as a receiver or service,
         * start it; the extra keys must match the ones read by message and msgData.
         */
        fun createIntent(context: Context, message: BaseMessage, msgData: MessageData): Intent =
            Intent(context, KinjNotificationShowActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("KEY_MESSAGE", message)
                putExtra("KEY_DATA", msgData)
            }

        /**
         * Takes the first instance found in ActivityUtils' activity list, or null when none is
         * running.
         */
        fun findCurrentActivity(): KinjNotificationShowActivity? =
            ActivityUtils.getActivityList().find { it is KinjNotificationShowActivity } as? KinjNotificationShowActivity?

        fun dismissCurrent() {
            // Does nothing when no instance is found; otherwise the banner leaves through the
            // usual slide-out path, without cancelling the notification or logging a close.
            findCurrentActivity()?.slideOutAndFinish()
        }
    }
}
