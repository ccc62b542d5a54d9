/*
 * Feeds paid revenue through RevenueReporter and waits until AdRevenueStore's day total and
 * TopxRevenueManager's tier match. The tier thresholds come from a config placed into
 * AdConfigManager in setUp. The totals are updated off the test thread, so waitFor polls until
 * they change.
 */
package app.revenue

import app.adloader.AdConfigManager
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.jalvator.ads.optBean.net.AdConfigRsp
import model.AdInfo
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.SharedPrefsUtil
import revenue.RevenueReporter
import settings.AdConfigHolder

@RunWith(RobolectricTestRunner::class)
class RevenueTiersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.init(app)
        AdConfigManager.instance = null
        // The thresholds are unsorted. The expected tiers match counting how many of them the
        // total reaches: 0.6 reaches 0.5 for tier 1, 1.2 reaches 0.5 and 1.0 for tier 2, and 2.1
        // reaches all three for tier 3.
        val rsp = Gson().fromJson("""{"code":0,"data":{"topxRevenueLevels":[0.5,2.0,1.0]}}""", AdConfigRsp::class.java)
        AdConfigManager.getInstance().adConfig = AdConfigHolder(rsp, false)
    }

    @After
    fun tearDown() {
        AdConfigManager.instance = null
    }

    private fun paid(value: Double) = AdInfo(value, "USD", 1, "pangle", 2, 6, "")

    /** Waits until the day's total and tier are [total] and [level]. */
    private fun waitFor(total: String, level: Int) {
        val end = System.currentTimeMillis() + 10_000
        // toPlainString compares exact decimal text, so 0.2 plus 0.4 must read "0.6".
        while (AdRevenueStore.getRevenue(app).toPlainString() != total || TopxRevenueManager.getTopxLevel(app) != level) {
            // Once ten seconds pass, the assert fails and shows the current total and tier.
            assertTrue("total ${AdRevenueStore.getRevenue(app)}, level ${TopxRevenueManager.getTopxLevel(app)}",
                System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun paidRevenueAddsUpIntoTheDaysTierAndANewDayStartsFromZero() {
        RevenueReporter.report(paid(0.2))
        waitFor("0.2", 0)
        RevenueReporter.report(paid(0.4))
        waitFor("0.6", 1)
        RevenueReporter.report(paid(1.5))
        waitFor("2.1", 3)

        // A total kept under yesterday's date is cleared before today's first revenue is added.
        SharedPrefsUtil.putString(app, UserInfo.getUserId() + "_user_revenue_date", "19990101")
        // The old 2.1 is cleared, so only 1.2 counts, which is tier 2.
        RevenueReporter.report(paid(1.2))
        waitFor("1.2", 2)
    }
}
