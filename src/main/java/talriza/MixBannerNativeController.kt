/*
 * Routes mixed banner-native ad calls from the Flutter channel API to OptMixBannerNative objects
 * looked up in adCache by placement ID. Each method resolves the ad through getMixBannerNative and
 * forwards the call. Load calls wrap the load listener with the config ID, and readiness results
 * are converted into AdInfoData. The class has no show path and does not track an Activity.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toLoadListener
import ads.flutter.AdCache
import ads.flutter.FlutterAdChannels
import com.jalvator.ads.optAdApi.ad.OptMixBannerNative
import com.jalvator.ads.optAdApi.bean.OptAdInfo

class MixBannerNativeController(
    val loadListener: FlutterAdChannels.AdLoadListener2
) : FlutterAdChannels.MixBannerNativeApi {

    private val adCache = AdCache<OptMixBannerNative>()

    /**
     * All methods resolve through here. adCache, keyed only by placementId, chooses the object,
     * and the lambda builds one for that ID.
     */
    private fun getMixBannerNative(param: FlutterAdChannels.AdRequestParam): OptMixBannerNative =
        adCache.getOrCreate(param.placementId) { OptMixBannerNative(param.placementId) }

    override fun isLoadComplete(param: FlutterAdChannels.AdRequestParam): Boolean = getMixBannerNative(param).isLoadComplete()

    override fun loadAd(param: FlutterAdChannels.AdRequestParam, autoLoad: Boolean, configId: String?) {
        // autoLoad is forwarded unchanged, while configId only shapes the listener adapter built
        // by toLoadListener.
        getMixBannerNative(param).loadAd(autoLoad, loadListener.toLoadListener(configId))
    }

    override fun destroy(param: FlutterAdChannels.AdRequestParam) { getMixBannerNative(param).destroy() }

    /**
     * A null or blank positionId selects the readiness check without a position, and null results
     * pass through as null.
     */
    override fun isReady(param: FlutterAdChannels.AdRequestParam, positionId: String?): FlutterAdChannels.AdInfoData? {
        val adInfo: OptAdInfo? =
            if (positionId.isNullOrBlank()) getMixBannerNative(param).isReady()
            else getMixBannerNative(param).isReady(positionId)
        return adInfo?.toAdInfoData()
    }

    override fun shouldShow(param: FlutterAdChannels.AdRequestParam, positionId: String) { getMixBannerNative(param).shouldShow(positionId) }

    override fun stopAutoLoad(param: FlutterAdChannels.AdRequestParam) { getMixBannerNative(param).stopAutoLoad() }
}
