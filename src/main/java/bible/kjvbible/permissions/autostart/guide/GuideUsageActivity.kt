/*
 * Shows a short overlay guide that points the user at a permission switch and then closes itself.
 * start opens it in a new task with a guide mode and the caller's bundle. onCreate works around
 * the API 26 orientation check, inflates the layout and runs init. init fills the texts for mode 0
 * or 10, starts the hand animation for mode 10 and schedules a close after five seconds. The
 * activity also finishes on a root tap and in onStop, and every finish uses the perms_anim_no exit
 * animation.
 */
package bible.kjvbible.permissions.autostart.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import bible.kjvbible.permissions.util.bindToLifecycle
import permission.check.PermissionChecker
import events.PermissionEvent
import appicon.Analytics
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.valneren.truth.reading.daily.R.anim as AnimResources
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.binding.GuideUsageBinding
import java.util.concurrent.TimeUnit

open class GuideUsageActivity : AppCompatActivity() {
     companion object {
        private
        fun onRootClicked(activity: GuideUsageActivity, view: View) {
            activity.finish()
        }

        private
        fun onCloseClicked(activity: GuideUsageActivity, view: View) {
            activity.finish()
        }

        private
        val autoCloseDelayMillis = TimeUnit.SECONDS.toMillis(5)

        public fun start(context: Context, guideMode: Int, bundle: Bundle?) {
            // Mode 0 is skipped, with no event logged, unless PermissionChecker.isGranted returns
            // true; any other mode always attempts the start.
            if (guideMode == 0 &&
                !PermissionChecker.isGranted()
            ) {
                return
            }
            try {
                val intent = Intent(context, GuideUsageActivity::class.java)
                intent.putExtra("KEY_GUIDE_MODE", guideMode)
                intent.putExtra("intent_bundle", bundle)
                // Needed because the context may not be an Activity, and starting from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (t: Throwable) {
                Analytics.logEvent(PermissionEvent.perms_guide_show_none, bundle)
            }
        }
    }

    private lateinit var binding: GuideUsageBinding

    /**
     * Force unlock screen orientation
     *
     * @return if is success
     */
    private fun forceUnlockOrientation(): Boolean {
        try {
            // Writes the private mActivityInfo field through reflection and sets its orientation
            // to unspecified. Any reflective failure prints the stack trace and returns false.
            val activityInfo = Activity::class.java.getDeclaredField("mActivityInfo")
            activityInfo.isAccessible = true
            val info = activityInfo[this] as ActivityInfo
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfo.isAccessible = false
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Is translucent or floating for android api 26
     */
     fun isTranslucentWindow(): Boolean {
        var result = false
        var array: TypedArray? = null
        try {
            // Reads the hidden Window styleable array and passes the resolved attributes to the
            // hidden static ActivityInfo.isTranslucentOrFloating. Any failure leaves the result
            // false, and the TypedArray is recycled in every case.
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowAttr = styleableClass.getField("Window").get(null)
            array = obtainStyledAttributes(windowAttr as IntArray)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            isTranslucentOrFloating.isAccessible = true
            result = isTranslucentOrFloating.invoke(null, array) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            array?.recycle()
        }
        return result
    }

    override fun finish() {
        super.finish()
        // Applies to every close, including the timer, root-tap and onStop paths.
        overridePendingTransition(0, AnimResources.perms_anim_no)
    }

    private fun init() {
        val guideMode = intent.getIntExtra("KEY_GUIDE_MODE", 0)
        when (guideMode) {
            0 -> {
                binding.tvTitle.text = getString(StringResources.prems_notify_float_title)
                binding.tvPermissionName.text = getString(StringResources.prems_notify_float_switch)
                val intentBundle = intent.getBundleExtra("intent_bundle")
                Analytics.logEvent(
                    PermissionEvent.perms_guide_show_notify,
                    intentBundle
                )
            }

            // Mode 10 takes its title and description from the "intent_title" and "intent_desc"
            // extras, and it is the only mode that wires the close button.
            10 -> {
                binding.tvTitle.text = intent.getStringExtra("intent_title")
                binding.tvPermissionName.text = intent.getStringExtra("intent_desc")
                binding.cbOpen.isChecked = true
                binding.ivClose.setOnClickListener { onCloseClicked(this, it) }
                val transX = ObjectAnimator.ofFloat(binding.ivHand, "translationX", -60f)
                val scaleX = ObjectAnimator.ofFloat(binding.ivHand, "scaleX", 1f, 0.7f, 1f)
                val scaleY = ObjectAnimator.ofFloat(binding.ivHand, "scaleY", 1f, 0.7f, 1f)
                val animSet = AnimatorSet()
                // The hand first slides to -60 px, then pulses from 1 to 0.7 to 1 on both axes.
                // AnimatorSet's duration applies to each child, so the sequence lasts 1800 plus
                // 1800, or 3600 ms.
                animSet.play(scaleX).with(scaleY).after(transX)
                animSet.duration = 1800
                animSet.addListener(object :Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The switch starts checked and is shown unchecked once the hand sequence
                        // ends.
                        binding.cbOpen.isChecked = false
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                animSet.bindToLifecycle(this.lifecycle)
                animSet.start()
            }

            else -> {
            }
        }
        // Launched in lifecycleScope, so the five-second close is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            delay(autoCloseDelayMillis)
            finish()
        }
    }

    private fun bindRootClick() {
        binding.root.setOnClickListener { onRootClicked(this, it) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 a translucent or floating activity with a fixed orientation is rejected during
        // Activity.onCreate, so the orientation is cleared before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {
            forceUnlockOrientation()
        }
        super.onCreate(savedInstanceState)
       binding = GuideUsageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        bindRootClick()
    }

    /**
     * Finishing whenever the activity stops means the guide is gone when the user comes back.
     */
    public override fun onStop() {
        super.onStop()
        finish()
    }
}
