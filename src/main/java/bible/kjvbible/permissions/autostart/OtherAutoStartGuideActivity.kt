/*
 * Shows a generic auto-start hint with the app name and icon, without opening any settings page.
 * onCreate inflates the binding, reads the caller's bundle, logs the show event, then calls init
 * to fill the text and icon and wire the button. Tapping the button, tapping anywhere on the root
 * layout, or pressing back all finish the activity with no transition animation.
 */
package bible.kjvbible.permissions.autostart

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import events.PermissionEvent
import appicon.Analytics
import appicon.AppIconRenderer
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.binding.AutoStartGuideOtherBinding

internal class OtherAutoStartGuideActivity : AppCompatActivity() {
    internal companion object {
        private
        fun onLayoutClicked(activity: OtherAutoStartGuideActivity, view: View) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
        }

        private
        fun onCloseClicked(activity: OtherAutoStartGuideActivity, view: View) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
        }

        public fun start(context: Context, bundle: Bundle?) {
            Log.d("OtherAutoStart", "startOtherAutoStart")
            val intent = Intent(context, OtherAutoStartGuideActivity::class.java)
             intent.putExtra("intent_bundle",bundle)
            context.startActivity(intent)
        }
    }

    private var binding: AutoStartGuideOtherBinding? = null
    private fun init() {
        // init depends on onCreate having inflated the binding first; without it, nothing is
        // filled or wired.
        val binding = this.binding ?: return
        binding.desc.text =
            getString(
                StringResources.prems_autostart_scroll_txt,
                AppIconRenderer.getAppName(this)
            )
        binding.btnGot.setOnClickListener { onCloseClicked(this, it) }
        // Holds the bitmap returned when the app icon is applied to the Lottie view.
        cachedBitmap = AppIconRenderer.applyAppIcon(this, binding.lottieView, 90, 90)
    }

    private var cachedBitmap: Bitmap? = null
    var intentBundle: Bundle? = null
    override fun onBackPressed() {
        // Passing 0 for both animations makes the close instant, matching both click handlers.
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AutoStartGuideOtherBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        intentBundle = intent.getBundleExtra("intent_bundle")
        Analytics.logEvent(
            PermissionEvent.perms_guide_show_autostart,
            intentBundle
        )
        init()
        bindLayoutClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs after super.onDestroy and is skipped when no binding was ever set.
        val binding = this.binding ?: return
        binding.lottieView.cancelAnimation()
        binding.lottieView.removeAllLottieOnCompositionLoadedListener()
    }

    private fun bindLayoutClick() {
        binding?.root?.setOnClickListener { onLayoutClicked(this, it) }
    }
}
