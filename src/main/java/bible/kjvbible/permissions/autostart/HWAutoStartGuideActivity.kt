/*
 * Shows a Huawei auto-start guide and sends the user to the system page where auto-start can be
 * allowed. start in the companion puts the caller's bundle under "intent_bundle". init reads that
 * bundle back, sets the toolbar title and chooses between a highlighted tip text and a Lottie
 * animation. bindViews logs the show event with the bundle and wires the button. Tapping the
 * button launches the settings page through settingsLauncher and finishes this screen, and when
 * the settings result arrives PermissionUtils.killBackgroundSettings runs.
 */
package bible.kjvbible.permissions.autostart

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import base.BaseBindingActivity
import events.PermissionEvent
import appicon.Analytics
import appicon.AppIconRenderer
import appicon.PermissionUtils
import com.valneren.truth.reading.daily.R.color as ColorResources
import com.valneren.truth.reading.daily.R.raw as RawResources
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.binding.AutoStartGuideHwBinding

internal class HWAutoStartGuideActivity:BaseBindingActivity<AutoStartGuideHwBinding>(){

    
    override fun createBinding(parent:ViewGroup?):AutoStartGuideHwBinding{
        return AutoStartGuideHwBinding.inflate(layoutInflater,parent,false)
    }

    /**
     * Keeps the bitmap returned when init applies the app icon to the Lottie view.
     */
    private var cachedBitmap:Bitmap? = null
    override fun bindViews() {
        Analytics.logEvent(PermissionEvent.perms_guide_show_autostart, intentBundle)
        binding.btnGot.setOnClickListener(::onActionClicked)
    }
    /**
     * Set in init from the launching intent; bindViews logs with it, so the event carries null if
     * bindViews runs before init.
     */
    var intentBundle: Bundle? = null
    /**
     * If the Huawei intent cannot be built or started, the exception is caught and the general
     * Settings screen opens instead, through the same launcher so the result callback still runs.
     */
    fun openSettings(){
        try {
            settingsLauncher.launch(PermissionUtils.getHuaweiStartupIntent(this))
        } catch (e: Exception) {
            settingsLauncher.launch(Intent(Settings.ACTION_SETTINGS))
        }
    }
    /**
     * Declared as a property initializer so the launcher is registered at construction, before the
     * activity is STARTED, as the Activity Result API requires.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingsResult(this, it)
        }

    override fun init() {
        setToolbarTitle(getString(StringResources.prems_autostart_perm_hw))
        intentBundle = intent.getBundleExtra("intent_bundle")
        val appLabel=  AppIconRenderer.getAppName(this)
        // The highlighted text is used only on API 26 and above while guideShown is false;
        // otherwise the animated variant is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !guideShown) {
            val str1 = getString(StringResources.prems_autostart_hw_guide_content2, appLabel)
            val str2 = ", ${getString(StringResources.prems_autostart_hw_guide_content3)}"
            val str = "$str1$str2"
            val spannableString = SpannableString(str)
            // Example: with str1 "Allow MyApp" and str2 ", then tap OK", start is 11, so the span
            // runs from 6 to 11 and covers the five characters of "MyApp"; this relies on the
            // formatted string ending with the app label.
            val start = str.indexOf(str2)
            if (start != -1) {
                // Highlights the app name that ends right before the appended hint
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            ColorResources.prems_auto_hw_hint
                        )
                    ),
                    start - appLabel.length,
                    start,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.tvTip1.text = spannableString
        } else {
            // guideShown lives in the companion, so every instance shares it; clearing it here
            // lets the next launch on API 26 and above take the highlighted-text path.
            if (guideShown) {
                guideShown = false
            }

            binding.lottieView.setAnimation(RawResources.perms_autostart_guide_hw_7)
            binding.lottieView.playAnimation()
            val txt = getString(StringResources.prems_autostart_scroll_txt,appLabel)

            binding.tvTip1.text =txt
            // The animated variant uses only the first tip, so the second one is hidden.
            binding.tvTip2.visibility = View.GONE
        }
        cachedBitmap =  AppIconRenderer.applyAppIcon(this,binding.lottieView,90,90)
    }
    
    private fun onSettingsResult(activity: ComponentActivity, result: ActivityResult){
        PermissionUtils.killBackgroundSettings(activity)
    }
    private fun onActionClicked(view: View){

        // Does nothing when isRapidRepeat reports a repeated tap, so one press opens one settings
        // page.
        if (!AppIconRenderer.isRapidRepeat()) {
            openSettings()
            finish()
        }
    }


    /**
     * Stops the animation and drops its composition listeners before the base teardown runs.
     */
    override fun onDestroy() {
        binding.lottieView.cancelAnimation()
        binding.lottieView.removeAllLottieOnCompositionLoadedListener()
        super.onDestroy()
    }


    internal companion object {

        private var guideShown = false

        public fun start(context:Context, bundle: Bundle?){
            val intent = Intent(context,HWAutoStartGuideActivity::class.java)
            intent.putExtra("intent_bundle",bundle)
            context.startActivity(intent)
        }

    }
}
