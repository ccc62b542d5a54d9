package app.ads.manager

import android.widget.FrameLayout
import ads.placement.PangleStack
import com.jalvator.ads.optAdApi.ad.OptNative
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import render.NativeAdView2

/**
 * The render/native stack end to end: OptNative, AdPlacementController, its loader manager, the
 * strategy loader the placement's rule names, AdObjectCache, ActualAdNative and Pangle's native ad
 * through AdnRegistry, bound into a NativeAdView2 in the host's container.
 */
@RunWith(RobolectricTestRunner::class)
class NativeStackTest {

    private val heard = mutableListOf<String>()

    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() { heard += "busy" }
        override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) {
            heard += "end $status ${info?.adId} ${error?.errorCode}"
        }
        override fun onAdLoadFirst(info: OptAdInfo) { heard += "first ${info.adId}" }
    }

    private val renderListener = object : OptAdRenderShowListener {
        override fun onAdShowSuccess(info: OptAdInfo) { heard += "shown ${info.positionId}" }
        override fun onAdShowFailed(info: OptAdInfo?, error: OptAdError) { heard += "show failed ${error.errorCode}" }
        override fun onAdClicked(info: OptAdInfo) { heard += "clicked" }
        override fun onAdClose(info: OptAdInfo) { heard += "closed" }
        override fun onAdReward(info: OptAdInfo, transId: Int) {}
        override fun onAdmobPingBack(info: OptAdInfo) {}
        override fun onAdDelayReady() { heard += "delay ready" }
        override fun onAdRefresh(info: OptAdInfo) {}
    }

    @Before
    fun pangleReady() = PangleStack.ready()

    @After
    fun dropLoadersAndCache() {
        AdLoaderManager.getInstance().loaders.keys.toList().forEach { AdLoaderManager.getInstance().destroyLoader(it) }
        AdLoaderManager.instance = null
        AdObjectCache.instance = null
    }

    @Test
    fun aShowBeforeTheLoadWaitsForTheAdThenRendersItIntoTheContainer() {
        PangleStack.config(PangleStack.rule("native_l", 3, 1, PangleStack.unit("native_l", 91, 3, 1.5, adType = 7)))
        val native = OptNative("native_l")
        val container = FrameLayout(RuntimeEnvironment.getApplication())

        // Nothing cached yet: the show fails and the listener waits for the placement's ad.
        assertNull(native.show(container, "feed", renderListener))
        native.loadAd(false, loadListener)
        PangleStack.until { heard.any { it.startsWith("end") } }
        assertEquals(listOf("show failed -5002", "delay ready", "first pangle-91", "end STATUS_SUCCESS pangle-91 null"), heard)

        val cached = AdObjectCache.getInstance().getCacheList("native_l").size
        heard.clear()
        assertNotNull(native.show(container, "feed", renderListener))
        assertEquals(listOf("shown feed"), heard)
        assertSame(NativeAdView2::class.java, container.getChildAt(0).javaClass)
        assertEquals(1, container.childCount)
        // The rendered ad leaves the cache (a MIX_LITE round may keep more than one).
        assertEquals(cached - 1, AdObjectCache.getInstance().getCacheList("native_l").size)

        // A tap on the shown ad is a click; the ad stays on screen, so no close is reported.
        heard.clear()
        container.getChildAt(0).performClick()
        assertEquals(listOf("clicked"), heard)
    }
}
