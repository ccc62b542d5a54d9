/*
 * Forwards the Flutter native-ad channel calls to OptNative objects, one per placementId. Each
 * method resolves the placement through the cache and delegates to it, and load events go back
 * through the single load listener, tagged with the caller's positionId.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toLoadListener
import ads.flutter.AdCache
import com.jalvator.ads.optAdApi.ad.OptNative
import ads.flutter.FlutterAdChannels.AdInfoData
import ads.flutter.FlutterAdChannels.AdLoadListener2 as AdLoadListener
import ads.flutter.FlutterAdChannels.AdRequestParam
import ads.flutter.FlutterAdChannels.NativeAdApi

class NativeAdProxy(
    private val loadListener: AdLoadListener
) : NativeAdApi {
    private val nativeCache = AdCache<OptNative>()

    /**
     * Every method resolves its ad here, keyed by placementId, with a factory that builds an
     * OptNative for that id.
     */
    private fun getNativeAd(param: AdRequestParam): OptNative {
        return nativeCache.getOrCreate(param.placementId) { OptNative(param.placementId) }
    }

    override fun isLoadComplete(param: AdRequestParam): Boolean = getNativeAd(param).isLoadComplete()

    override fun loadAd(param: AdRequestParam, autoLoad: Boolean, positionId: String?) {
        getNativeAd(param).loadAd(autoLoad, loadListener.toLoadListener(positionId))
    }

    override fun getReadyInfo(param: AdRequestParam, positionId: String?): AdInfoData? {
        // A null or blank positionId, such as "" or " ", uses the position-free isReady(); a null
        // readiness result is returned as null instead of AdInfoData.
        return if (positionId.isNullOrBlank()) {
            getNativeAd(param).isReady()
        } else {
            getNativeAd(param).isReady(positionId)
        }?.toAdInfoData()
    }

    override fun stopAutoLoad(param: AdRequestParam) {
        getNativeAd(param).stopAutoLoad()
    }

    override fun shouldShow(param: AdRequestParam, positionId: String) {
        getNativeAd(param).shouldShow(positionId)
    }

    override fun destroy(param: AdRequestParam) {
        getNativeAd(param).destroy()
    }
}
