/*
 * Reports an SDK extension version on API 30 and above, and 0 below it; the nested object keeps
 * the SdkExtensions call behind that check.
 */
package lanvomex

import android.os.Build
import android.os.ext.SdkExtensions

import androidx.annotation.RequiresApi

object SdkExtensionInfo {
    fun getExtensionVersion(): Int {
        return if (Build.VERSION.SDK_INT >= 30)
            Extensions30.getExtensionVersion()
        else 0
    }

    @RequiresApi(30)
    object Extensions30 {
        fun getExtensionVersion(): Int {
            // 1000000 identifies the ad services SDK extension
            return SdkExtensions.getExtensionVersion(1000000)
        }
    }
}
