package ads.placement

import android.os.Looper
import app.adloader.AdConfigManager
import app.adloader.AdConfigManager2
import app.adloader.AdPlatformManager
import ads.lifecycle.ForegroundTracker
import cache.AdConfigCache
import com.google.gson.Gson
import com.jalvator.ads.adapter.pangle.PangleAdPlatform
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optBean.net.AdConfigRsp
import init.InitCallback
import init.InitError
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.AdConfigHolder
import util.CommonUtil

/**
 * What the format stack tests share: Pangle registered and started as the SDK's start does, the
 * server config as the config fetch leaves it, and a wait on the loaders' threads.
 */
object PangleStack {

    fun ready() {
        AdConfigManager2.getInstance().setConfig(OptAdSdkConfig.Builder().build())
        val pangle = PangleAdPlatform("pangle-app")
        AdPlatformManager.getInstance().addPlatform(pangle)
        pangle.init(object : InitCallback {
            override fun onInitSuccess(platformId: Int) {}
            override fun onInitFailure(platformId: Int, error: InitError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The SDK's start registers the tracker with this test's application.
        ForegroundTracker.registered = false
        ForegroundTracker.getTracker().init(RuntimeEnvironment.getApplication())
    }

    /** The server config: each placement one rule of the given strategy mode over its units. */
    fun config(placements: String) {
        val rsp = Gson().fromJson("""{"code":0,"data":{"placements":{$placements}}}""", AdConfigRsp::class.java)
        val context = RuntimeEnvironment.getApplication()
        AdConfigCache.saveConfig(rsp)
        AdConfigCache.setConfigKey(CommonUtil.getConfigKey(context))
        AdConfigCache.setLastUpdateTime(System.currentTimeMillis())
        AdConfigManager.getInstance().adConfig = AdConfigHolder(rsp, false)
    }

    fun unit(placementId: String, instanceId: Long, mode: Int, ecpm: Double, adType: Int = 2, adId: String = "pangle-$instanceId") =
        """{"adId":"$adId","adType":$adType,"platformId":6,"instanceId":$instanceId,"placementId":"$placementId","placementStrategyMode":$mode,"ecpm":$ecpm}"""

    fun rule(placementId: String, mode: Int, cacheCount: Int, vararg groups: String) =
        """"$placementId":{"rules":[{"ruleId":1,"adExtraInfo":{"placementId":"$placementId"},"setting":{"strategyMode":$mode,"cacheCount":$cacheCount},"groups":[${groups.joinToString(",") { """{"adList":[$it]}""" }}]}]}"""

    /** Runs the main looper until the condition holds (the loaders work on their own threads). */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
