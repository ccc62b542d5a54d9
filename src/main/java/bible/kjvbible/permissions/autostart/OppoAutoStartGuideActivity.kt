/*
 * Shows an Oppo auto-start guide with the app's icon and name, and opens the vendor auto-start
 * settings page. init reads the caller's bundle and fills the title, tip, icon and name. bindViews
 * logs the show event with that bundle and wires the button. A press launches the settings page
 * and finishes this screen, and the settings result triggers
 * PermissionUtils.killBackgroundSettings.
 */
package bible.kjvbible.permissions.autostart

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseBindingActivity
import events.PermissionEvent
import appicon.Analytics
import appicon.AppIconRenderer
import appicon.PermissionUtils
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.binding.AutoStartGuideOppoBinding

internal class OppoAutoStartGuideActivity:BaseBindingActivity<AutoStartGuideOppoBinding>(){

    companion object {}

    override fun createBinding(parent: ViewGroup?): AutoStartGuideOppoBinding {
        return AutoStartGuideOppoBinding.inflate(layoutInflater, parent, false)
    }

    var intentBundle: Bundle? = null
    override fun bindViews() {
        Analytics.logEvent(PermissionEvent.perms_guide_show_autostart, intentBundle)
        binding.btnGot.setOnClickListener(::onActionClicked)
    }
    /**
     * Falls back to the general Settings screen when the Oppo intent fails. finish runs after
     * either launch, so this screen closes as settings opens.
     */
    fun openSettings(){
        try {
            settingsLauncher.launch(PermissionUtils.getOppoStartupIntent(this))
        } catch (e: Exception) {
            settingsLauncher.launch(Intent(Settings.ACTION_SETTINGS))
        }
        finish()
    }
    /**
     * Declared as a property so the launcher is registered before the activity starts, as the
     * Activity Result API requires.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingsResult(this, it)
        }

    override fun init() {
        // bindViews logs with this bundle, so it stays null in that event if bindViews runs before
        // init.
        intentBundle = intent.getBundleExtra("intent_bundle")
        setToolbarTitle(getString(StringResources.prems_autostart_txt_title))


        binding.tvTip1
            .text = getString(
            StringResources.prems_autostart_scroll_txt,
            AppIconRenderer.getAppName(this)
        )

        binding.ivAppIcon.setImageResource( AppIconRenderer.getIconResId(this))

        binding.tvAppName.text = AppIconRenderer.getAppName(this)
    }

    private fun onActionClicked(view: View){
        // Ignores the tap when isRapidRepeat returns true, preventing a second settings launch.
        if (!AppIconRenderer.isRapidRepeat()) {
            openSettings()
        }
    }
    private fun onSettingsResult(activity: ComponentActivity, result: ActivityResult){
        PermissionUtils.killBackgroundSettings(activity)
    }

}
