package app.compat

import android.content.pm.PackageManager
import com.facebook.internal.FeatureManager
import crashguard.CrashGuard
import sdk.ContextHolder
import java.util.concurrent.atomic.AtomicBoolean

object PlayBillingChecker {

    /**
     * Set only by start(); logPlayBillingIfEnabled does nothing until this is true.
     */
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun start() {
        // Once CrashGuard has flagged this class, each entry point returns at once without doing
        // anything.
        if (CrashGuard.isCrashing(PlayBillingChecker::class.java)) return
        try {
            initialized.set(true)
            logPlayBillingIfEnabled()
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, PlayBillingChecker::class.java)
        }
    }

    /**
     * Starts in-app purchase logging once [start] was called: the automatic
     * logger for Billing Library v2+ when the IapLoggingLib2 feature is enabled,
     * the activity tracker otherwise.
     */
    @JvmStatic
    fun logPlayBillingIfEnabled() {
        if (CrashGuard.isCrashing(PlayBillingChecker::class.java)) return
        try {
            if (!initialized.get()) return
            if (isBillingLibraryV2()) {
                if (FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                    BillingAutoLogger.startLogging(ContextHolder.getApplicationContext())
                    return
                }
            }
            // Reached when billing is below v2, its version cannot be read, or the feature is off.
            PurchaseActivityTracker.startTracking()
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, PlayBillingChecker::class.java)
        }
    }

    /**
     * Checks whether the host app uses Billing Library v2.0.0 or higher
     * by reading the version string from the app's metadata.
     */
    fun isBillingLibraryV2(): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            val context = ContextHolder.getApplicationContext()
            val packageInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A missing metadata bundle or key ends up as false, either through the null check or
            // through the Exception catch.
            val versionString = packageInfo.metaData.getString("com.google.android.play.billingclient.version")
            if (versionString != null) {
                // For example, "5.2.1" gives "5", which returns true, and "1.2" gives "1". A
                // non-numeric major part throws NumberFormatException, which yields false.
                val majorVersion = versionString.split(".", limit = 3)[0]
                if (majorVersion.toInt() >= 2) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            // ignore
            false
        } catch (t: Throwable) {
            // Only throwables that are not Exceptions, such as Errors, are reported to CrashGuard.
            CrashGuard.handleThrowable(t, this)
            false
        }
    }
}
