/*
 * Builds settings intents for notifications and auto-start, and runs the auto-start permission
 * flow. Candidate packages and activities sit in lists paired by index. Each startup lookup tries
 * its pairs in order and keeps the first that resolveExportedActivity accepts; otherwise it falls
 * back to a general settings or app-details screen. openAutoStartSettingsAndGuide takes one branch
 * from the RomUtils checks and either launches a settings intent through the caller's launcher or
 * starts a guide activity. It then logs analytics and shows AutoStartConfirmDialog, while brandTag
 * and cachedAutoStartNeeded hold state in this object for the process lifetime.
 */
package appicon

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import bible.kjvbible.permissions.autostart.HWAutoStartGuideActivity
import bible.kjvbible.permissions.autostart.OppoAutoStartGuideActivity
import bible.kjvbible.permissions.autostart.OtherAutoStartGuideActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.guide.AutoStartConfirmDialog
import events.PermissionEvent
import java.util.Locale

object PermissionUtils {

    /**
     * Paired with systemManagerActivities by index; getHuaweiStartupIntent reads both lists with
     * one index, so they must keep the same length and order.
     */
    val systemManagerPackages = arrayListOf(
        "com.hihonor.systemmanager",
        "com.hihonor.systemmanager",
        "com.huawei.systemmanager",
        "com.huawei.systemmanager"
    )

    val systemManagerActivities = arrayListOf(
        "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity",
        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
    )

    val miuiPackages = arrayListOf("com.miui.securitycenter")
    val miuiActivities =
        arrayListOf("com.miui.permcenter.autostart.AutoStartManagementActivity")

    /**
     * Paired by index with vivoActivities; the lookup loops over this list's indices, so both
     * lists need equal length.
     */
    val vivoPackages = arrayListOf(
        "com.vivo.permissionmanager",
        "com.iqoo.secure",
        "com.iqoo.secure",
        "com.iqoo.secure"
    )

    val vivoActivities = arrayListOf(
        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
        "com.iqoo.secure.safeguard.SoftPermissionDetailActivity",
        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
        "com.iqoo.secure.MainActivity"
    )

    val oppoPackages = arrayListOf(
        "com.coloros.safecenter",
        "com.coloros.safecenter",
        "com.oppo.safe",
        "com.coloros.oppoguardelf",
        "com.coloros.safecenter"
    )

    val oppoActivities = arrayListOf(
        "com.coloros.safecenter.startupapp.StartupAppListActivity",
        "com.coloros.safecenter.permission.startup.StartupAppListActivity",
        "com.oppo.safe.permission.startup.StartupAppListActivity",
        "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity",
        "com.coloros.privacypermissionsentry.PermissionTopActivity"
    )

    /**
     * Stays empty until openAutoStartSettingsAndGuide sets it for the branch it takes; nothing
     * here resets it afterwards.
     */
    var brandTag = ""
    /**
     * Null means not yet computed; needsAutoStartGuide fills it on its first call.
     */
    var cachedAutoStartNeeded: Boolean? = null

    /**
     * On API 26+ this returns the platform app notification settings action with
     * EXTRA_APP_PACKAGE. Older versions first try an explicit Settings component when
     * RomUtils.isMiui() holds, keeping it only if resolveExportedActivity accepts it. Otherwise
     * they send the same action with "app_package" and "app_uid" extras.
     */
    fun getNotificationSettingsIntent(context: Context): Intent {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            return intent
        } else {
            if (RomUtils.isMiui()) {
                val component = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$NotificationFilterActivity"
                )
                val intent = Intent()
                intent.component = component
                intent.putExtra("packageName", context.packageName)
                intent.putExtra("appName", context.applicationInfo.loadLabel(context.packageManager))
                if (resolveExportedActivity(context, intent) != null) {
                    return intent
                }
            }
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            return intent
        }
    }

    fun needsAutoStartGuide(context: Context): Boolean {
        // The first result, true or false, is stored, so later calls return it without re-running
        // the RomUtils checks.
        return cachedAutoStartNeeded ?: (RomUtils.isMiui() ||
                RomUtils.isVivo() ||
                RomUtils.isOppo() ||
                RomUtils.isHuawei()).also { cachedAutoStartNeeded = it }
    }

    /**
     * Returns the same intent when it resolves under MATCH_DEFAULT_ONLY to an exported activity.
     * It returns null both when nothing matches and when the match is not exported, and only the
     * log tells the two cases apart.
     */
    fun resolveExportedActivity(context: Context, intent: Intent): Intent? {
        val resolveInfo: ActivityInfo? = intent.resolveActivityInfo(
            context.packageManager,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        if (resolveInfo == null) {
            Log.d("prems", "no activity matched")
            return null
        } else if (!resolveInfo.exported) {
            Log.d("prems", "has activity but not exported")
            return null
        }

        return intent
    }

    /**
     * True only if notifications are enabled and, on API 26+, no channel has importance NONE.
     * Example: three channels with one at IMPORTANCE_NONE give false even though two are enabled.
     * Below API 26 only areNotificationsEnabled counts.
     */
    fun hasEnabledNotificationChannels(context: Context?): Boolean {
        if (context == null) return false

        val notificationManager = NotificationManagerCompat.from(context)

        // Check if notifications are enabled at all
        if (!notificationManager.areNotificationsEnabled()) {
            return false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val channels = notificationManager.notificationChannels
                // Check if any channel has importance NONE (disabled)
                val disabledChannels =
                    channels.any { channel -> channel.importance == NotificationManager.IMPORTANCE_NONE }

                if (disabledChannels) {
                    return false
                }
            } catch (e: Exception) {
                // If we can't get channels, assume notifications are blocked
                return false
            }
        }

        return true
    }

    /**
     * Targets the settings package, or the other package when RomUtils.isMiui() holds below API
     * 23. Exceptions from killBackgroundProcesses are printed and swallowed rather than passed to
     * the caller.
     */
    @SuppressLint("MissingPermission")
    fun killBackgroundSettings(context: Context) {
        var packageToKill = "com.android.settings"
        if (RomUtils.isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            packageToKill = "com.miui.securitycenter"
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            am.killBackgroundProcesses(packageToKill)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getOppoStartupIntent(context: Context): Intent {
        for (i in oppoPackages.indices) {
            val component = ComponentName(oppoPackages[i], oppoActivities[i])
            val intent = Intent()
            intent.component = component
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
        }

        // The fallback is this app's details screen, flagged NEW_TASK so it can also be started
        // from a non-activity context.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.packageName, null)
        return intent
    }

    fun getHuaweiStartupIntent(context: Context): Intent {
        val brand = Build.MANUFACTURER
        val huawei = "honor"
        // Index 0 is tried only when the manufacturer name, lowercased, contains "honor". Example:
        // a manufacturer string with that word in any letter case tries indices 0 to 3, while any
        // other tries 1 to 3.
        var start = 1
        if (brand.lowercase(Locale.ROOT).contains(huawei)) start = 0

        for (i in start until systemManagerActivities.size) {
            val component = ComponentName(systemManagerPackages[i], systemManagerActivities[i])
            val intent = Intent()
            intent.component = component
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
        }

        // With no exported candidate, the top-level Settings screen is returned.
        return Intent(Settings.ACTION_SETTINGS)
    }

    fun getMiuiStartupIntent(context: Context): Intent {
        for (i in miuiPackages.indices) {
            val component = ComponentName(miuiPackages[i], miuiActivities[i])
            val intent = Intent()
            intent.component = component
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
        }

        return Intent(Settings.ACTION_SETTINGS)
    }

    /**
     * Builds the details screen from a "package:" URI without NEW_TASK.
     * openAutoStartSettingsAndGuide launches it through its ActivityResultLauncher when a vendor
     * intent fails to launch.
     */
    fun getAppDetailsIntent(context: Context): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:${context.packageName}")
        return intent
    }

    // VIVO
    fun getVivoStartupIntent(activity: Activity): Intent {
        // Each candidate carries an explicit component, which decides resolution. It also carries
        // the candidate package string as its action and this app's package under the
        // "packagename" extra.
        val context: Context = activity
        for (i in vivoPackages.indices) {
            val component = ComponentName(vivoPackages[i], vivoActivities[i])
            val intent = Intent()
            intent.component = component
            intent.action = vivoPackages[i]
            intent.putExtra("packagename", context.packageName)
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
        }

        return Intent(Settings.ACTION_SETTINGS)
    }

    /**
     * Only the first matching RomUtils check runs, so branch order decides the path on a device
     * that matches several. Settings results return through the callback registered with
     * settingsResultLauncher.
     */
    fun openAutoStartSettingsAndGuide(
        settingsResultLauncher: ActivityResultLauncher<Intent>,
        activity: FragmentActivity,
        analyticsParams: Bundle?
    ) {
        // Set only at the end of a branch that finished; it stays false when no check matches or a
        // branch throws into the outer catch.
        var guideShown = false
        try {
            when {
                RomUtils.isMiui() -> {
                    // If the vendor intent fails to launch, the app-details screen is launched
                    // instead. If that also throws, control jumps to the outer catch and no guide
                    // starts.
                    try {
                        brandTag = "MI"
                        settingsResultLauncher.launch(PermissionUtils.getMiuiStartupIntent(activity))
                    } catch (e: Exception) {
                        settingsResultLauncher.launch(PermissionUtils.getAppDetailsIntent(activity))
                    }
                    // The guide starts 200 ms after the settings launch, inside lifecycleScope, so
                    // it is cancelled if the activity is destroyed during the delay.
                    activity.lifecycleScope.launch {
                        delay(200)
                        OtherAutoStartGuideActivity.start(activity, analyticsParams)
                    }
                    guideShown = true
                }

                // This branch and the isOppo branch launch no settings intent; they only start a
                // guide activity.
                RomUtils.isHuawei() -> {
                    brandTag = "HUAWEI"
                    HWAutoStartGuideActivity.start(activity, analyticsParams)
                    guideShown = true
                }

                RomUtils.isVivo() -> {
                    brandTag = "VIVO"
                    try {
                        settingsResultLauncher.launch(PermissionUtils.getVivoStartupIntent(activity))
                    } catch (e: Exception) {
                        settingsResultLauncher.launch(PermissionUtils.getAppDetailsIntent(activity))
                    }
                    activity.lifecycleScope.launch {
                        delay(200)
                        OtherAutoStartGuideActivity.start(activity, analyticsParams)
                    }
                    guideShown = true
                }

                RomUtils.isOppo() -> {
                    brandTag = "OPPO"
                    activity.startActivity(Intent(activity, OppoAutoStartGuideActivity::class.java))
                    guideShown = true
                }
            }
        } catch (_: Throwable) {
        }

        if (!guideShown) {
            Analytics.logEvent(PermissionEvent.perms_guide_show_none, analyticsParams)
        }
        // Logged whether or not a guide was shown.
        Analytics.logEvent(PermissionEvent.perms_click_auto, analyticsParams)
        try {
            // The dialog receives analyticsParams as its arguments and uses the tag "check". If
            // show throws, for instance after the fragment manager has saved its state, the
            // failure is only logged.
            AutoStartConfirmDialog().apply {
                arguments = analyticsParams
            }.show(activity.supportFragmentManager, "check")
        } catch (_: Throwable) {
            Analytics.logEvent(PermissionEvent.perms_confirm_show_none, analyticsParams)
        }
    }
}
