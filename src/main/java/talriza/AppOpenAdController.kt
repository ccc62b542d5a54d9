/*
 * Bridges app-open ad calls from the Flutter channel API to OptAppOpen objects held in adCache,
 * one per placement ID, and fetched through getAd. Each method resolves the ad object first and
 * then forwards the call to it. Flutter listeners are wrapped with toShowListener or
 * toLoadListener, and readiness results are converted with toAdInfoData. Showing needs an Activity
 * supplied through ActivityTracker, so show does nothing until setActivity or setActivityForAll
 * has run.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toLoadListener
import ad.bridge.toShowListener
import ads.flutter.AdCache
import ads.flutter.FlutterAdChannels
import com.jalvator.ads.optAdApi.ad.OptAppOpen
import com.jalvator.ads.optAdApi.bean.OptAdInfo

class AppOpenAdController(
    val showListener: FlutterAdChannels.AdShowListener,
    val loadListener: FlutterAdChannels.AdLoadListener2
) : ActivityTracker(), FlutterAdChannels.AppOpenAdApi {

    private val adCache = AdCache<OptAppOpen>()

    override fun isReady(param: FlutterAdChannels.AdRequestParam, positionId: String?): FlutterAdChannels.AdInfoData? {
        // A null or blank positionId, such as "" or " ", uses the readiness check without a
        // position; otherwise the position-specific check runs. A null OptAdInfo means not ready
        // and is returned as null.
        val adInfo: OptAdInfo? = if (positionId.isNullOrBlank()) {
            getAd(param).isReady()
        } else {
            getAd(param).isReady(positionId)
        }
        return adInfo?.toAdInfoData()
    }

    override fun show(param: FlutterAdChannels.AdRequestParam, positionId: String) {
        // With no Activity set, the call is skipped silently and this method triggers no show
        // callback.
        activity?.let { getAd(param).show(it, positionId, showListener.toShowListener()) }
    }

    /**
     * Every public method goes through here, so adCache, keyed by placementId, decides which
     * OptAppOpen a call reaches; the lambda builds one for that ID.
     */
    private fun getAd(param: FlutterAdChannels.AdRequestParam): OptAppOpen =
        adCache.getOrCreate(param.placementId) { OptAppOpen(param.placementId) }

    override fun isLoadComplete(param: FlutterAdChannels.AdRequestParam): Boolean = getAd(param).isLoadComplete()

    override fun loadAd(param: FlutterAdChannels.AdRequestParam, autoLoad: Boolean, configId: String?) {
        // configId is given only to the listener adapter, not to the ad object.
        getAd(param).loadAd(autoLoad, loadListener.toLoadListener(configId))
    }

    override fun stopAutoLoad(param: FlutterAdChannels.AdRequestParam) { getAd(param).stopAutoLoad() }

    override fun shouldShow(param: FlutterAdChannels.AdRequestParam, positionId: String) { getAd(param).shouldShow(positionId) }

    override fun destroy(param: FlutterAdChannels.AdRequestParam) { getAd(param).destroy() }
}
