/*
 * Converts between the Flutter channel types and the ad SDK. Channel config data becomes an
 * OptAdSdkConfig, SDK errors and ad info become channel data objects, and channel senders are
 * wrapped as SDK listener objects. Forwarded SDK events are first converted with toAdInfoData or
 * toAdErrorData and then passed to the matching channel method inside runOnMain, so the channel
 * call runs on the main dispatcher instead of the SDK's calling thread. The config also wires two
 * hooks back to the channel: the assist callback triggers initSdk, and the id callback asks the
 * channel for id data and hands the reply to the SDK.
 */
package ad.bridge

import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptBannerType
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optAdApi.helper.OnIdGotCallback
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import testtool.NativeAdCallbacks
import ads.flutter.FlutterAdChannels
import ads.flutter.ViewRegistry

/**
 * The when lists both channel sizes with no else branch, so adding a size to the enum stops
 * compiling until a branch is added here.
 */
fun FlutterAdChannels.BannerSizeType.toBannerType() = when(this) {
  FlutterAdChannels.BannerSizeType.TYPE_320_50 -> OptBannerType.TYPE_BANNER_320_50
  FlutterAdChannels.BannerSizeType.TYPE_300_250 -> OptBannerType.TYPE_BANNER_300_250
}

/**
 * Each nullable field falls back to a fixed default. Strings become empty, debug and enableLog
 * become false, mute and disableAutoLoadInBackground become true, and a missing filter list
 * becomes empty. Only adUrl and adEventUrl are passed through unchanged.
 */
fun FlutterAdChannels.SdkConfigData.toSdkConfig(
  sdkCallback: FlutterAdChannels.InterstitialEventSender,
  infoFetcher: FlutterAdChannels.AdEventSender): OptAdSdkConfig {

  return OptAdSdkConfig.Builder().apply {
    setAppId(appId ?: "")
    setAppKey(appKey ?: "")
    setAppName(appName ?: "")
    // A missing icon id becomes -1; for example, null gives -1 while 42 gives 42.
    setAppIconId(appIconId?.toInt() ?: -1)
    setDebug(debug ?: false)
    setChannel(channel ?: "")
    setMute(mute ?: true)
    setEnableLog(enableLog ?: false)
    setLanguage(language ?: "")
    setLocalConfig(localConfig ?: "")
    setUseIp(useIp ?: "")
    setDisableAutoLoadInBackground(disableAutoLoadInBackground ?: true)
    setMediaSource(mediaSource ?: "")
    setCampaign(campaign ?: "")
    setFilterForegroundActivity(filterForegroundActivity ?: emptyList())
    // The assist hook takes no input from the SDK and only triggers initSdk on the channel.
    setAssistCallback { invokeSdkCallback(sdkCallback) }
    // The SDK supplies an OnIdGotCallback, which is answered later, once the channel returns id
    // data.
    setIdCallback { onIdGotCallback -> handleIdCallback(infoFetcher, onIdGotCallback) }
    setAdUrl(adUrl)
    setAdEventUrl(adEventUrl)
  }.build()
}

/**
 * The numeric codes are converted with toLong for the channel type, so an errorCode of 3 becomes
 * 3L; the message is passed through unchanged.
 */
fun OptAdError.toAdErrorData() = FlutterAdChannels.AdErrorData.AdErrorDataBuilder()
  .code(errorCode.toLong())
  .message(errorMsg)
  .thirdErrorCode(thirdErrorCode.toLong())
  .build()

/**
 * Copies the ad info field by field; platformId, adType and precision are converted with toLong,
 * and the rest pass through unchanged.
 */
fun OptAdInfo.toAdInfoData() = FlutterAdChannels.AdInfoData.AdInfoDataBuilder()
  .placementId(placementId)
  .instanceId(instanceId)
  .adId(adId)
  .platformId(platformId.toLong())
  .adType(adType.toLong())
  .ecpm(ecpm)
  .precision(precision.toLong())
  .currency(currency)
  .positionId(positionId)
  .isAdmob(isAdmob)
  .build()

// Runs the block in a coroutine on the main scope.
private fun runOnMain(block: () -> Unit) {
  // Each call builds a fresh MainScope, whose dispatcher is Dispatchers.Main, so the block is
  // dispatched to the main thread rather than run inline.
  MainScope().launch { block() }
}

/**
 * The captured placementId is sent only with loadEnd; the other two callbacks carry no placement.
 */
fun FlutterAdChannels.AdLoadListener2.toLoadListener(placementId: String?): OptAdLoadListener {

  return object : OptAdLoadListener {
    override fun cannotConcurrencyLoadByPlacementIsLoading() {
      runOnMain { concurrencyLoad { } }
    }

    override fun onAdLoadEnd(status: OptStatus?, info: OptAdInfo?, adError: OptAdError?) {
      runOnMain {
        // The status is sent as its enum constant's name, or null when the SDK passes no status.
        loadEnd(status?.name, info?.toAdInfoData(), adError?.toAdErrorData(), placementId) {}
      }
    }

    override fun onAdLoadFirst(info: OptAdInfo?) {
      runOnMain { loadFirst(info?.toAdInfoData()) {} }
    }

  }

}

fun toRenderListener(api: FlutterAdChannels.RenderCallbackApi, viewId: String, tag: String?): OptAdRenderShowListener {
  // The tag serves as the placement id sent with delayReady and refresh.
  val placementId = tag
  return with(api) { object : OptAdRenderShowListener {
    override fun onAdClicked(info: OptAdInfo?) {
      runOnMain { click(info?.toAdInfoData()) {} }
    }

    override fun onAdClose(info: OptAdInfo?) {
      // Close events are not forwarded.
    }

    override fun onAdDelayReady() {
      runOnMain { delayReady(placementId) {} }
    }

    override fun onAdRefresh(info: OptAdInfo?) {
      runOnMain { refresh(info?.toAdInfoData(), placementId) {} }
    }

    override fun onAdReward(info: OptAdInfo?, reward: Int) {
      runOnMain { reward(info?.toAdInfoData(), reward.toLong()) {} }
    }

    override fun onAdShowFailed(info: OptAdInfo?, adError: OptAdError?) {
      runOnMain { showFailed(info?.toAdInfoData(), adError?.toAdErrorData()) {} }
    }

    override fun onAdShowSuccess(info: OptAdInfo?) {
      runOnMain { showSuccess(info?.toAdInfoData()) {} }
    }

    override fun onAdmobPingBack(info: OptAdInfo?) {
      runOnMain { pingBack(info?.toAdInfoData()) {} }
    }

  } }

}

/**
 * Unlike the render listener, this one forwards close, and the reply to close triggers cleanup.
 */
fun FlutterAdChannels.AdShowListener.toShowListener(placementId: String? = null): OptAdShowListener {

  return object : OptAdShowListener {
    override fun onAdClicked(info: OptAdInfo?) {
      runOnMain { click(info?.toAdInfoData()) {} }
    }

    override fun onAdClose(info: OptAdInfo?) {
      // placementId is the id the shown view is registered under (interstitials): once Dart
      // acknowledges the close, the view leaves ViewRegistry and is destroyed.
      runOnMain { close(info?.toAdInfoData()) { ViewRegistry.removeView(placementId) } }
    }

    override fun onAdReward(info: OptAdInfo?, reward: Int) {
      runOnMain { reward(info?.toAdInfoData(), reward.toLong()) {} }
    }

    override fun onAdShowFailed(info: OptAdInfo?, adError: OptAdError?) {
      runOnMain { showFailed(info?.toAdInfoData(), adError?.toAdErrorData()) {} }
    }

    override fun onAdShowSuccess(info: OptAdInfo?) {
      runOnMain { showSuccess(info?.toAdInfoData()) {} }
    }

    override fun onAdmobPingBack(info: OptAdInfo?) {
      runOnMain { pingBack(info?.toAdInfoData()) {} }
    }

  }

}

/**
 * Both view callbacks carry no data and only trigger viewFirst or viewSecond on the main
 * dispatcher.
 */
fun FlutterAdChannels.AdEndListener.toViewListener() =
  object : NativeAdCallbacks.NativeAdCallback {

    override fun onViewFirst() {
      runOnMain { viewFirst {  } }
    }

    override fun onViewSecond() {
      runOnMain { viewSecond {  } }
    }

  }

private fun invokeSdkCallback(sdkCallback: FlutterAdChannels.InterstitialEventSender) {
  runOnMain {
    sdkCallback.initSdk {}
  }
}

private fun handleIdCallback(
  infoFetcher: FlutterAdChannels.AdEventSender,
  onIdGotCallback: OnIdGotCallback
) {
  // fetchIdData is called on whatever thread the SDK uses for the id hook; only the reply handling
  // moves to main.
  infoFetcher.fetchIdData { idData ->
    notifyIdGot(onIdGotCallback, idData)
  }
}

private fun notifyIdGot(
  onIdGotCallback: OnIdGotCallback,
  idData: FlutterAdChannels.IdData
) {
  runOnMain {
    // The reply's id and idType go straight to the SDK callback.
    onIdGotCallback.onIdGot(idData.id, idData.idType)
  }
}
