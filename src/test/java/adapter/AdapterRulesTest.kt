package adapter

import app.ads.meta.MetaAdProvider
import app.ads.topon.EcpmHelper
import bid.BidStatus
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.google.android.gms.ads.AdValue
import com.jalvator.ads.optAdApi.bean.OptAdPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The adapters' own rules that revenue and bidding rest on: how a network's paid value becomes an
 * eCPM record, how TopOn's fills are priced, and the bid notices sent back to the networks.
 */
@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {

    @Test
    fun paidValuesBecomeEcpmRecordsWithTheirPrecisionAndServingNetwork() {
        // AdMob: micro-units per impression / 1000 = USD per mille; precision 1→2, 2→3, 3→1.
        val paid = ads.admob.AdmobAdUtils.buildPaidInfo(2, AdValue(2, "USD", 1_234_567), "11198165126854996598", "inst-1")
        assertEquals(1234.567, paid.ecpm, 0.0)
        assertEquals(3, paid.precision)
        assertEquals(11, paid.adnId)
        assertEquals(OptAdPlatform.getPlatFormName(4), paid.platformName)
        assertEquals(-1, ads.admob.AdmobAdUtils.getPlatformCode("5450213213286189855"))
        assertEquals(14, ads.admob.AdmobAdUtils.getPlatformCode("6250601289653372374"))

        // TopOn: only an AdMob fill (firm 2) carries a paid value; it is counted for network 4.
        val admobFill = ATAdInfo("p", "s", 2, 0.0, mapOf<String, Any>("precision_type" to 3, "value_micros" to 1_234_567L))
        val record = EcpmHelper.createBidResult(admobFill, 2)!!
        assertEquals(1234.567, record.ecpm, 0.0)
        assertEquals(1, record.precision)
        assertEquals(4, record.adnId)
        assertNull(EcpmHelper.createBidResult(ATAdInfo("p", "s", 1, 0.0, mapOf<String, Any>("precision_type" to 3, "value_micros" to 5L)), 2))
        assertNull(EcpmHelper.createBidResult(ATAdInfo("p", "s", 2, 0.0, emptyMap<String, Any>()), 2))

        assertEquals(listOf(4, 30, 11, 19, -1), listOf(2, 28, 1, 59, 5).map { EcpmHelper.mapNetworkFirmId(it) })
    }

    @Test
    fun topOnEstimatesAnAdmobFillsEcpmFromTheSdksPriceReview() {
        ATSDK.fillEcpm = 3.7
        val fill = ATSDK.fill("estimate-placement")
        ATSDK.fillEcpm = 1.0
        val estimate = EcpmHelper.estimateEcpm(2.5, 20.5, fill.placementId)
        assertEquals(3.7, estimate, 0.1)
        // A price the review passes at once is narrowed from below.
        ATSDK.fillEcpm = 0.4
        ATSDK.fill("cheap-placement")
        ATSDK.fillEcpm = 1.0
        assertEquals(0.4, EcpmHelper.estimateEcpm(2.5, 20.5, "cheap-placement"), 0.1)
    }

    @Test
    fun metaNoticesCarryThePriceAndTheLossCode() {
        val url = "https://bid.invalid/n?p=\${AUCTION_PRICE}&m=\${MIN_BID_TO_WIN}&l=\${AUCTION_LOSS}"
        val meta = MetaAdProvider()
        assertEquals("https://bid.invalid/n?p=1.5&m=1.5&l=0", meta.buildWinNotice(url, null, 1.5))
        assertEquals("https://bid.invalid/n?p=2.0&m=2.0&l=0", meta.buildShowNotice(url, null, 2.0))
        assertEquals(
            listOf("l=102", "l=9", "l=2", "l=2"),
            listOf(BidStatus.LOST_TO_HIGHER_BIDDER, BidStatus.AD_LOAD_FAIL, BidStatus.TIMEOUT, null)
                .map { meta.buildLossNotice(url, null, 3.0, it).substringAfterLast('&') })
        assertNull(meta.buildLossNotice(null, null, 3.0, BidStatus.TIMEOUT))
    }
}
