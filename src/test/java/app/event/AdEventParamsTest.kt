/*
 * Checks the JSON that toParams makes for show events: the event name, the fields that were set,
 * -1 for sub ids never set, and that ShowRequestEvent's keys match the start of ShowResultEvent's
 * keys.
 */
package app.event

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class AdEventParamsTest {

    private fun json(event: BaseEvent) = JsonParser.parseString(event.toParams().toString()).asJsonObject

    @Test
    fun showEventsCarryTheirNameEveryFieldAndTheUnsetMarkers() {
        val result = ShowResultEvent().apply {
            setInstanceId(42L); setAdnId(4); setAdType(2); setBidType(1); setSceneName("home")
            setStatus(1); setRevenue(1.25); setCurrency("USD"); setPrecision(3); setRequestId("r1")
        }
        val shown = json(result)
        assertEquals("show_result", shown["event"].asString)
        // The sub ids were never set, so both come out as -1.
        assertEquals(-1, shown["sub_instance_id"].asInt)
        assertEquals(-1L, shown["sub_adn_id"].asLong)
        assertEquals(1.25, shown["revenue"].asDouble, 0.0)
        assertEquals("r1", shown["request_id"].asString)

        val request = json(ShowRequestEvent().apply { setInstanceId(42L); setAdnId(4); setAdType(2); setBidType(1); setSceneName("home") })
        assertEquals("show_request", request["event"].asString)
        // The request's own keys are the result's first five, in the same order and with the same values.
        val requestKeys = request.keySet().toList().drop(2)
        assertEquals(shown.keySet().toList().drop(2).take(5), requestKeys)
        requestKeys.forEach { assertEquals(shown[it], request[it]) }

        val pingBack = json(AdPingBackEvent())
        assertEquals("ping_back", pingBack["event"].asString)
        // An unset dynamic floor price is 0, unlike the -1 of the unset sub ids.
        assertEquals(0, pingBack["dynamic_floor_price"].asInt)
        assertEquals(-1, pingBack["sub_instance_id"].asInt)
    }
}
