/*
 * Exposes SDK-wide operations from the Flutter channel API by delegating to OptAdSdk and
 * AdPlatformManager. loadConfig and initialize both convert the Flutter SdkConfigData with
 * toSdkConfig and pass in the two event senders, so the SDK can report back through them. The
 * status queries read OptAdSdk directly. initMax starts one platform obtained from
 * AdPlatformManager and logs the outcome.
 */
package talriza

import android.app.Application
import android.util.Log
import ad.bridge.toSdkConfig
import ads.events.EventBus
import ads.flutter.FlutterAdChannels
import init.InitCallback
import init.InitError
import app.adloader.AdPlatformManager
import com.jalvator.ads.optAdApi.OptAdSdk
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MediationSdk(
    val application: Application,
    val sdkCallback: FlutterAdChannels.InterstitialEventSender,
    val infoFetcher: FlutterAdChannels.AdEventSender
) : ActivityTracker(), FlutterAdChannels.MediationSdkApi {
    override fun isInitialized(): Boolean = OptAdSdk.isInitialize()

    override fun isMuted(): Boolean = OptAdSdk.isMute()

    override fun checkInitialize(): Boolean = OptAdSdk.checkInitialize()

    override fun isDebug(): Boolean = OptAdSdk.isDebug()

    override fun loadConfig(
        adAppId: String,
        adAppKey: String,
        adUrl: String,
        adEventUrl: String,
        language: String,
        isDebug: Boolean,
        optAdSdkConfig: FlutterAdChannels.SdkConfigData
    ) {
        // Both senders are wired into the converted config, so SDK callbacks reach Flutter through
        // sdkCallback and infoFetcher.
        val sdkConfig = optAdSdkConfig.toSdkConfig(
            sdkCallback = sdkCallback,
            infoFetcher = infoFetcher
        )
        // The trailing lambda runs when OptAdSdk invokes it. It hops to the main thread through
        // MainScope before calling sdkCallback.registerConfigListener.
        OptAdSdk.loadConfig(adAppId, adAppKey, adUrl, adEventUrl, language, isDebug, sdkConfig) {
            MainScope().launch {
                sdkCallback.registerConfigListener { data ->

            }
            }
        }
    }

    override fun initialize(optAdSdkConfig: FlutterAdChannels.SdkConfigData) {
        // Registers an event listener that ignores all events
        EventBus.getInstance().addListener { event, params ->
        }

        val sdkConfig = optAdSdkConfig.toSdkConfig(
            sdkCallback = sdkCallback,
            infoFetcher = infoFetcher
        )
        // The Application given at construction is passed here together with the config that was
        // just converted.
        OptAdSdk.initialize(application, sdkConfig)
    }

    override fun clearCaches() {
        OptAdSdk.removeCaches(4)
    }


    override fun initMax() {
        Log.d("MAX init", "MAX start init" )

        // Success and failure are only logged, with the error code and message on failure. Neither
        // outcome is reported to Flutter, and initMax returns before the callback fires.
        AdPlatformManager.getInstance()
            .getPlatform(20)
            .init(object : InitCallback {
                override fun onInitSuccess(platformId: Int) {
                    Log.d("MAX init", "MAX onInitSuccess" )
                }

                override fun onInitFailure(platformId: Int, initError: InitError) {
                    Log.d("MAX init", "MAX onInitFailure : ${initError.code()} | ${initError.message()}" )
                }
            })
    }
}
