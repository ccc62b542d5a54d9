/*
 * Routes banner requests from the Flutter channel API to OptBanner objects cached per placement
 * and banner type. getBanner builds the cache key and creates the OptBanner with the converted
 * banner type. Every other method resolves the banner through getBanner and forwards the call,
 * wrapping the load listener and converting readiness results. There is no show method here, and
 * the class does not track an Activity.
 */
package talriza

import ad.bridge.toBannerType
import ad.bridge.toAdInfoData
import ad.bridge.toLoadListener
import ads.flutter.AdCache
import ads.flutter.FlutterAdChannels
import com.jalvator.ads.optAdApi.ad.OptBanner
import com.jalvator.ads.optAdApi.bean.OptAdInfo

class BannerAdController(
    val loadListener: FlutterAdChannels.AdLoadListener2
) : FlutterAdChannels.BannerAdApi {

    private val bannerCache = AdCache<OptBanner>()

    private fun getBanner(param: FlutterAdChannels.BannerRequestParam): OptBanner {
        // Including the type keeps banners of different types apart. Placement "p1" with
        // optBannerType 2 gives the key "p1_banner_type_2", which is separate from
        // "p1_banner_type_1".
        val key = "${param.placementId}_banner_type_${param.optBannerType}"
        return bannerCache.getOrCreate(key) {
            OptBanner(param.placementId, param.optBannerType.toBannerType())
        }
    }

    override fun isLoadComplete(param: FlutterAdChannels.BannerRequestParam): Boolean = getBanner(param).isLoadComplete

    override fun loadAd(param: FlutterAdChannels.BannerRequestParam, autoLoad: Boolean, configId: String?) {
        getBanner(param).loadAd(autoLoad, loadListener.toLoadListener(configId))
    }

    override fun destroy(param: FlutterAdChannels.BannerRequestParam) { getBanner(param).destroy() }

    override fun isReady(param: FlutterAdChannels.BannerRequestParam, positionId: String?): FlutterAdChannels.AdInfoData? {
        // A null or blank positionId uses the readiness check without a position. A null OptAdInfo
        // is returned as null.
        val adInfo: OptAdInfo? =
            if (positionId.isNullOrBlank()) getBanner(param).isReady()
            else getBanner(param).isReady(positionId)
        return adInfo?.toAdInfoData()
    }

    override fun shouldShow(param: FlutterAdChannels.BannerRequestParam, positionId: String) { getBanner(param).shouldShow(positionId) }

    override fun stopAutoLoad(param: FlutterAdChannels.BannerRequestParam) { getBanner(param).stopAutoLoad() }
}
