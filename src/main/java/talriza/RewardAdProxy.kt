/*
 * Forwards the Flutter rewarded-ad channel calls to OptReward objects keyed by placementId.
 * Loading reports through the shared load listener tagged with positionId. Showing needs the
 * activity tracked by the ActivityTracker base and reports through the shared show listener. Other
 * calls delegate straight to the ad for that placement.
 */
package talriza

import ad.bridge.toAdInfoData
import ad.bridge.toShowListener
import ad.bridge.toLoadListener
import ads.flutter.AdCache
import com.jalvator.ads.optAdApi.ad.OptReward
import ads.flutter.FlutterAdChannels.AdInfoData
import ads.flutter.FlutterAdChannels.AdLoadListener2 as AdLoadListener
import ads.flutter.FlutterAdChannels.AdRequestParam
import ads.flutter.FlutterAdChannels.AdShowListener
import ads.flutter.FlutterAdChannels.RewardAdApi

class RewardAdProxy(
    private val showListener: AdShowListener,
    private val loadListener: AdLoadListener
) : ActivityTracker(), RewardAdApi {
    private val rewardCache = AdCache<OptReward>()

    /**
     * All methods resolve their ad here, and the factory builds an OptReward for the request's
     * placementId.
     */
    private fun getRewardAd(param: AdRequestParam): OptReward {
        return rewardCache.getOrCreate(param.placementId) { OptReward(param.placementId) }
    }

    override fun isLoadComplete(param: AdRequestParam): Boolean = getRewardAd(param).isLoadComplete()

    override fun loadAd(param: AdRequestParam, autoLoad: Boolean, positionId: String?) {
        getRewardAd(param).loadAd(autoLoad, loadListener.toLoadListener(positionId))
    }

    override fun getReadyInfo(param: AdRequestParam, positionId: String?): AdInfoData? {
        // A blank or null positionId picks the no-argument isReady().
        return if (positionId.isNullOrBlank()) {
            getRewardAd(param).isReady()
        } else {
            getRewardAd(param).isReady(positionId)
        }?.toAdInfoData()
    }

    override fun show(param: AdRequestParam, positionId: String) {
        // With no activity available the call returns silently: no ad is shown and the show
        // listener gets no event.
        activity?.let { getRewardAd(param).show(it, positionId, showListener.toShowListener()) }
    }

    override fun stopAutoLoad(param: AdRequestParam) {
        getRewardAd(param).stopAutoLoad()
    }

    override fun shouldShow(param: AdRequestParam, positionId: String) {
        getRewardAd(param).shouldShow(positionId)
    }

    override fun destroy(param: AdRequestParam) {
        getRewardAd(param).destroy()
    }
}
