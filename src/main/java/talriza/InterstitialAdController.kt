/*
 * Serves interstitial ad calls from the Flutter channel API, using one OptInterstitial per
 * placement ID taken from adCache. Unlike the other controllers, its show methods return a view
 * ID. The view that the ad returns is stored in ViewRegistry under that ID, so the Flutter side
 * can refer to it and later remove it through ViewDestroyer. Both show calls need the Activity
 * held by ActivityTracker.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toLoadListener
import ad.bridge.toShowListener
import ads.flutter.AdCache
import ads.flutter.FlutterAdChannels
import ads.flutter.ViewRegistry
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import java.util.UUID

class InterstitialAdController(
    val showListener: FlutterAdChannels.AdShowListener,
    val loadListener: FlutterAdChannels.AdLoadListener2
) : ActivityTracker(), FlutterAdChannels.InterstitialAdApi {

    companion object

    private val adCache = AdCache<OptInterstitial>()

    /**
     * A null or blank positionId uses the readiness check without a position, and a null OptAdInfo
     * becomes null.
     */
    override fun isReady(param: FlutterAdChannels.AdRequestParam, positionId: String?): FlutterAdChannels.AdInfoData? {
        val adInfo: OptAdInfo? = if (positionId.isNullOrBlank()) {
            getAd(param).isReady()
        } else {
            getAd(param).isReady(positionId)
        }
        return adInfo?.toAdInfoData()
    }

    override fun show(param: FlutterAdChannels.AdRequestParam, positionId: String): String {
        // With no Activity, nothing is shown or registered and the empty string is returned, so
        // callers can recognise that case by "".
        activity?.let { act ->
            val viewId = "OptInterstitialImpl_" + UUID.randomUUID()
            val view = getAd(param).show(act, positionId, showListener.toShowListener(viewId))
            // Registration happens only after show has returned the view, so the ID is not in
            // ViewRegistry until then.
            ViewRegistry.addView(viewId, view)
            return viewId
        }
        return ""
    }

    override fun showWithMode(param: FlutterAdChannels.AdRequestParam, positionId: String, isCacheFirstMode: Boolean): String {
        // This behaves like show, including the empty-string result when there is no Activity, but
        // it also passes isCacheFirstMode to the ad's show overload.
        activity?.let { act ->
            val viewId = "OptInterstitialImpl_" + UUID.randomUUID()
            val view = getAd(param).show(act, positionId, isCacheFirstMode, showListener.toShowListener(viewId))
            ViewRegistry.addView(viewId, view)
            return viewId
        }
        return ""
    }

    private fun getAd(param: FlutterAdChannels.AdRequestParam): OptInterstitial =
        adCache.getOrCreate(param.placementId) { OptInterstitial(param.placementId) }

    override fun isLoadComplete(param: FlutterAdChannels.AdRequestParam): Boolean = getAd(param).isLoadComplete()

    override fun loadAd(param: FlutterAdChannels.AdRequestParam, autoLoad: Boolean, configId: String?) {
        getAd(param).loadAd(autoLoad, loadListener.toLoadListener(configId))
    }

    override fun stopAutoLoad(param: FlutterAdChannels.AdRequestParam) { getAd(param).stopAutoLoad() }

    override fun shouldShow(param: FlutterAdChannels.AdRequestParam, positionId: String) { getAd(param).shouldShow(positionId) }

    override fun destroy(param: FlutterAdChannels.AdRequestParam) { getAd(param).destroy() }
}
