/*
 * Drives a rewarded ad from load to paid reward through the real SDK classes under Robolectric.
 * Every load and show callback is recorded as a string in one list, so each test can check both
 * the order and the content of what it heard. Before each test Pangle is readied. After each test
 * the activity is torn down, every registered loader is destroyed, and the registry and pool
 * singletons are nulled, so no loader or cached ad carries over into the next test.
 */
package ad.placement

import android.app.Activity
import ads.placement.PangleStack
import com.jalvator.ads.optAdApi.ad.OptReward
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The rewarded stack end to end: OptReward, AdSlot, AdLoaderRegistry, the strategy loader the
 * placement's rule names, RewardedAdPool, ActualAdRewarded and Pangle's rewarded ad through
 * AdnRegistry, with the Pangle SDK stand-in filling, showing and paying the reward.
 */
@RunWith(RobolectricTestRunner::class)
class RewardedStackTest {

    /**
     * Both listeners write to this list. Tests clear it between phases so each assertion sees only
     * the callbacks of that phase.
     */
    private val heard = mutableListOf<String>()

    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() { heard += "busy" }
        override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) {
            // A null info or error prints as "null", so a successful end reads "end STATUS_SUCCESS
            // pangle-81 null".
            heard += "end $status ${info?.adId} ${error?.errorCode}"
        }
        override fun onAdLoadFirst(info: OptAdInfo) { heard += "first ${info.adId}" }
    }

    private val showListener = object : OptAdShowListener {
        override fun onAdShowSuccess(info: OptAdInfo) { heard += "shown ${info.positionId}" }
        override fun onAdShowFailed(info: OptAdInfo?, error: OptAdError) { heard += "show failed ${error.errorCode}" }
        override fun onAdClicked(info: OptAdInfo) { heard += "clicked" }
        override fun onAdClose(info: OptAdInfo) { heard += "closed" }
        override fun onAdReward(info: OptAdInfo, transId: Int) { heard += "reward $transId" }
        override fun onAdmobPingBack(info: OptAdInfo) {}
    }

    /**
     * The test keeps the controller rather than the activity, so teardown can move the same
     * activity to the background.
     */
    private val screen = Robolectric.buildActivity(Activity::class.java)

    @Before
    fun pangleReady() = PangleStack.ready()

    @After
    fun dropLoadersAndPool() {
        // Leaves the foreground tracker in the background, as it was found.
        screen.pause().stop().destroy()
        // toList takes a copy of the keys, so the loop never walks the live map while loaders are
        // destroyed.
        AdLoaderRegistry.getInstance().loaders.keys.toList().forEach { AdLoaderRegistry.getInstance().destroyLoader(it) }
        AdLoaderRegistry.instance = null
        RewardedAdPool.instance = null
    }

    @Test
    fun aWaterfallRewardedAdLoadsIntoThePoolShowsThroughPangleAndPaysItsReward() {
        // Unit 81 yields the ad id "pangle-81" asserted below. Type 4 is the one the name lookup
        // in OptAdPluginTest calls Rewarded.
        PangleStack.config(PangleStack.rule("reward_w", 1, 1, PangleStack.unit("reward_w", 81, 1, 3.0, adType = 4)))
        val reward = OptReward("reward_w")
        val activity = screen.setup().get()

        reward.loadAd(false, loadListener)
        // The load finishes off the test thread, so the test waits for the end callback instead of
        // asserting at once.
        PangleStack.until { heard.any { it.startsWith("end") } }
        assertEquals(listOf("first pangle-81", "end STATUS_SUCCESS pangle-81 null"), heard)
        assertEquals(true, reward.isLoadComplete)
        assertEquals("level_end", reward.isReady("level_end")!!.positionId)
        assertEquals(1, RewardedAdPool.getInstance().getCacheList("reward_w").size)

        heard.clear()
        // The whole show completes inside this call: shown at the given position, one reward with
        // transId 1, then close.
        assertNotNull(reward.show(activity, "level_end", showListener))
        assertEquals(listOf("shown level_end", "reward 1", "closed"), heard)
        // The shown ad has left the pool, so nothing is ready any more.
        assertNull(reward.isReady())

        // stopAutoLoad takes the loader out of the registry.
        reward.stopAutoLoad()
        assertFalse(reward.isLoadComplete)
    }
}
