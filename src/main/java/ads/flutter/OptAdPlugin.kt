/*
 * Connects the ad SDK to the Flutter engine. On engine attach it registers three platform view
 * factories. If the application context unwraps to an Application, it also sets up each host API
 * channel with its handler and shared callback senders. The activity lifecycle callbacks keep the
 * SDK's base activity and ActivityTracker pointed at the current activity.
 */
package ads.flutter

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.jalvator.ads.optAdApi.OptAdSdk
import talriza.ActivityTracker
import talriza.AdTypeNameResolver
import talriza.AppOpenAdController
import talriza.BannerAdController
import talriza.InterstitialAdController
import talriza.MediationSdk
import talriza.MixBannerNativeController
import talriza.NativeAdProxy
import talriza.PlatformNameResolver
import talriza.RewardAdProxy
import talriza.RewardInterstitialAdProxy
import talriza.TestToolProxy
import talriza.ViewDestroyer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

/** OptAdPlugin */
class OptAdPlugin : FlutterPlugin, ActivityAware {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = flutterPluginBinding.binaryMessenger

        // Flutter looks up each factory by these view type strings when a platform view is
        // created.
        flutterPluginBinding.platformViewRegistry.apply {
            registerViewFactory("ad_flutter/banner", ads.flutter.BannerViewFactory(messenger))
            registerViewFactory("ad_flutter/native", NativeViewFactory(messenger))
            registerViewFactory("ad_flutter/mix_banner", ads.flutter.MixBannerViewFactory(messenger))
        }

        // Without an Application no channel is set up, but the view factories above are already
        // registered.
        unwrapApplication(flutterPluginBinding.applicationContext)?.let { registerChannels(it, messenger) }
    }

    /**
     * Follows baseContext through wrapper layers until an Application appears, so a wrapper around
     * the Application resolves in one step. Any other context gives null.
     */
    private fun unwrapApplication(context: Context): Application? = when (context) {
        is Application -> context
        is ContextWrapper -> unwrapApplication(context.baseContext)
        else -> null
    }

    /**
     * Each sender is created once and shared: loadListener goes to seven handlers and showListener
     * to four, so events of different ad types leave through the same objects.
     */
    private fun registerChannels(application: Application, messenger: BinaryMessenger) {
        val showListener = FlutterAdChannels.AdShowListener(messenger)
        val loadListener = FlutterAdChannels.AdLoadListener2(messenger)
        val testEndListener = FlutterAdChannels.AdEndListener(messenger)
        val adEventSender = FlutterAdChannels.AdEventSender(messenger)
        // Passed only to MediationSdk, together with adEventSender.
        val initListener = FlutterAdChannels.InterstitialEventSender(messenger)

        FlutterAdChannels.MediationSdkApi.setUp(messenger, MediationSdk(application, initListener, adEventSender))
        FlutterAdChannels.PlatformNameProvider.setUp(messenger, PlatformNameResolver())
        FlutterAdChannels.AdTypeNameProvider.setUp(messenger, AdTypeNameResolver())
        FlutterAdChannels.BannerAdApi.setUp(messenger, BannerAdController(loadListener))
        FlutterAdChannels.NativeAdApi.setUp(messenger, NativeAdProxy(loadListener))
        FlutterAdChannels.MixBannerNativeApi.setUp(messenger, MixBannerNativeController(loadListener))
        FlutterAdChannels.ViewDestroyCallback.setUp(messenger, ViewDestroyer())
        FlutterAdChannels.AppOpenAdApi.setUp(messenger, AppOpenAdController(showListener, loadListener))
        FlutterAdChannels.InterstitialAdApi.setUp(messenger, InterstitialAdController(showListener, loadListener))
        FlutterAdChannels.RewardAdApi.setUp(messenger, RewardAdProxy(showListener, loadListener))
        FlutterAdChannels.RewardInterstitialAdApi.setUp(messenger, RewardInterstitialAdProxy(showListener, loadListener))
        FlutterAdChannels.TestToolApi.setUp(messenger, TestToolProxy(testEndListener))
    }

    /**
     * The SDK and the tracker receive the same activity instance.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        OptAdSdk.setBaseActivity(binding.activity)
        ActivityTracker.setActivityForAll(binding.activity)
    }

    override fun onDetachedFromActivity() {
        // Each detach, including one for a config change, clears the tracker. The SDK's base
        // activity is replaced on the next attach.
        ActivityTracker.clearActivityForAll()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    /**
     * Reattach reuses the attach path, so both receive the new activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * No channel is cleared and ViewRegistry is not emptied here.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

}
