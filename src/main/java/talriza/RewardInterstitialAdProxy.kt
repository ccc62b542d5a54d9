/*
 * Forwards the Flutter rewarded-interstitial channel calls to OptRewardInterstitial objects, keyed
 * by each request's placementId. Load calls wrap the shared load listener with the caller's
 * positionId. Show takes the activity tracked by the ActivityTracker base and wraps the shared
 * show listener. Readiness checks, stopping auto-load, shouldShow and destroy delegate directly.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toShowListener
import ad.bridge.toLoadListener
import ads.flutter.AdCache
import com.jalvator.ads.optAdApi.ad.OptRewardInterstitial
import ads.flutter.FlutterAdChannels.AdInfoData
import ads.flutter.FlutterAdChannels.AdLoadListener2 as AdLoadListener
import ads.flutter.FlutterAdChannels.AdRequestParam
import ads.flutter.FlutterAdChannels.AdShowListener
import ads.flutter.FlutterAdChannels.RewardInterstitialAdApi

class RewardInterstitialAdProxy(
    private val showListener: AdShowListener,
    private val loadListener: AdLoadListener
) : ActivityTracker(), RewardInterstitialAdApi {
    private val rewardInterstitialCache = AdCache<OptRewardInterstitial>()

    /**
     * This is the single lookup point for every method, keyed by placementId, with a factory that
     * builds the OptRewardInterstitial for that id.
     */
    private fun getRewardInterstitialAd(param: AdRequestParam): OptRewardInterstitial {
        return rewardInterstitialCache.getOrCreate(param.placementId) { OptRewardInterstitial(param.placementId) }
    }

    override fun isLoadComplete(param: AdRequestParam): Boolean = getRewardInterstitialAd(param).isLoadComplete()

    override fun loadAd(param: AdRequestParam, autoLoad: Boolean, positionId: String?) {
        getRewardInterstitialAd(param).loadAd(autoLoad, loadListener.toLoadListener(positionId))
    }

    override fun getReadyInfo(param: AdRequestParam, positionId: String?): AdInfoData? {
        // A null or blank positionId uses the position-free isReady(), and a null result gives
        // null rather than AdInfoData.
        return if (positionId.isNullOrBlank()) {
            getRewardInterstitialAd(param).isReady()
        } else {
            getRewardInterstitialAd(param).isReady(positionId)
        }?.toAdInfoData()
    }

    override fun show(param: AdRequestParam, positionId: String) {
        // Nothing happens without an activity, so callers get no show callback in that case.
        activity?.let { getRewardInterstitialAd(param).show(it, positionId, showListener.toShowListener()) }
    }

    override fun stopAutoLoad(param: AdRequestParam) {
        getRewardInterstitialAd(param).stopAutoLoad()
    }

    override fun shouldShow(param: AdRequestParam, positionId: String) {
        getRewardInterstitialAd(param).shouldShow(positionId)
    }

    override fun destroy(param: AdRequestParam) {
        getRewardInterstitialAd(param).destroy()
    }
}
