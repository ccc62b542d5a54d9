package ads.placement

import android.os.Looper
import app.adloader.AdConfigManager
import app.adloader.AdConfigManager2
import app.adloader.AdPlatformManager
import cache.AdConfigCache
import com.google.gson.Gson
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optBean.net.AdConfigRsp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.AdConfigHolder
import util.CommonUtil

/**
 * What the format stack tests share: the SDK's settings and the server config as the SDK's start
 * and config fetch leave them (Pangle and AdMob made and started by the SDK), and a wait on the
 * loaders' threads.
 */
object PangleStack {

    fun ready() {
        AdConfigManager2.getInstance().setConfig(OptAdSdkConfig.Builder().build())
    }

    /** The server config: each placement one rule of the given strategy mode over its units, on Pangle and AdMob. */
    fun config(placements: String) {
        val rsp = Gson().fromJson("""{"code":0,"data":{"placements":{$placements},"adnData":{"4":{},"6":{"sdkKey":"pangle-app"}},"adnSwitches":{"4":true,"6":true}}}""", AdConfigRsp::class.java)
        val context = RuntimeEnvironment.getApplication()
        AdConfigCache.saveConfig(rsp)
        AdConfigCache.setConfigKey(CommonUtil.getConfigKey(context))
        AdConfigCache.setLastUpdateTime(System.currentTimeMillis())
        AdConfigManager.getInstance().adConfig = AdConfigHolder(rsp, false)
        AdConfigManager.getInstance().initAdnPlatforms()
        until { listOf(4, 6).all { AdPlatformManager.getInstance().getPlatform(it).isInitSucceed } }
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
