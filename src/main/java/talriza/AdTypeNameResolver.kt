package talriza

import ads.flutter.FlutterAdChannels
import com.jalvator.ads.optAdApi.bean.OptAdType

/**
 * Resolves an ad-type ID to a human-readable name via [OptAdType].
 */
class AdTypeNameResolver : FlutterAdChannels.AdTypeNameProvider {
    override fun getAdTypeName2(adType: Long): String {
        // toInt() keeps only the low 32 bits of the Long.
        return OptAdType.getAdTypeName(adType.toInt())
    }
}
