package talriza

import ads.flutter.FlutterAdChannels
import com.jalvator.ads.optAdApi.bean.OptAdPlatform

/**
 * Resolves a platform ID to a human-readable name via [OptAdPlatform].
 */
class PlatformNameResolver : FlutterAdChannels.PlatformNameProvider {
    override fun getPlatformName(platform: Long): String {
        // toInt() keeps only the low 32 bits of the Long.
        return OptAdPlatform.getPlatFormName(platform.toInt())
    }
}
