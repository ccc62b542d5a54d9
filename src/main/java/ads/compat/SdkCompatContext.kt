package ads.compat

import platform.BaseContext
import random.AbstractRandom
import randomimpl.Api34Random

open class SdkCompatContext : BaseContext() {
    // An unknown SDK level counts as new enough
    private fun isApiAtLeast(api: Int): Boolean {
        return SdkIntHolder.sdkInt == null || SdkIntHolder.sdkInt >= api
    }

    override fun platform(): AbstractRandom {
        // Api34Random is chosen at level 34 or above, and also when the level is unknown.
        return if (isApiAtLeast(34)) Api34Random() else super.platform()
    }

    // Reads the Android SDK level by reflection; null when unavailable or not positive
    private object SdkIntHolder {
        val sdkInt: Int? = try {
            val versionClass = Class.forName("android.os.Build\$VERSION")
            // SDK_INT is static, so no instance is passed.
            val raw = versionClass.getField("SDK_INT").get(null)
            (raw as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            // Any failure, including running off Android, leaves null, which counts as new enough.
            null
        }
    }
}
