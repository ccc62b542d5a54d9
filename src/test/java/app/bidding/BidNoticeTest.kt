/*
 * Checks that the win and loss notices sent by BidNotifier's tasks reach only the bidders whose
 * platform ids are listed. Fake AdnEntry objects, registered through MediationManager.init, write
 * each call they get into heard. It also checks that one NotifyRecord stops a loss with the same
 * bid JSON from being sent twice. Each task is run through run, which executes it and keeps the
 * main looper turning until the task finishes.
 */
package app.bidding

import android.os.Looper
import app.bidding.task.BidNotifier
import app.bidding.task.LossNotifyTask
import app.bidding.task.WinNotifyTask
import manager.MediationManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import registry.AdnEntry

@RunWith(RobolectricTestRunner::class)
class BidNoticeTest {

    private val heard = mutableListOf<String>()

    /**
     * The fake bidder records the platform id, the kind of notice, the bid JSON and the timeout in
     * one line.
     */
    private fun entry(id: String) = object : AdnEntry {
        override fun getPlatformId() = id
        override fun getBidder() = object : AdnEntry.Bidder {
            override fun onWin(bidJson: String, timeoutMs: Long) { heard.add("$id win $bidJson $timeoutMs") }
            override fun onLoss(bidJson: String, timeoutMs: Long) { heard.add("$id loss $bidJson $timeoutMs") }
        }
    }

    /**
     * The task's finishing step runs on the main looper, so that looper is idled in the loop.
     * After ten seconds the loop gives up and the asserts that follow decide.
     */
    private fun run(task: android.os.AsyncTask<Any, Void, String>) {
        task.execute()
        val end = System.currentTimeMillis() + 10_000
        while (task.status != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun noticesReachOnlyTheListedBiddersAndTheSameLossIsSentOnce() {
        // "6" is registered but not listed, so it must hear nothing.
        MediationManager.init(listOf(entry("11"), entry("6"), entry("19")))
        val record = BidNotifier.NotifyRecord()
        val listed = hashSetOf("11", "19")
        val bid = JSONObject().put("price", 1.5)

        run(WinNotifyTask(record, listed, bid, 3000))
        assertEquals(listOf("""11 win {"price":1.5} 3000""", """19 win {"price":1.5} 3000"""), heard)

        heard.clear()
        run(LossNotifyTask(record, listed, bid, 3000))
        // A new JSONObject with the same price makes the same loss: the asserts expect this second
        // task to add nothing.
        run(LossNotifyTask(record, listed, JSONObject().put("price", 1.5), 3000))
        assertEquals(listOf("""11 loss {"price":1.5} 3000""", """19 loss {"price":1.5} 3000"""), heard)

        heard.clear()
        // A different price is a new loss and is sent. 2.0 prints as 2 in the JSON text.
        run(LossNotifyTask(record, listed, JSONObject().put("price", 2.0), 3000))
        assertEquals(listOf("""11 loss {"price":2} 3000""", """19 loss {"price":2} 3000"""), heard)
    }
}
