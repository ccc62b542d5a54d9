/*
 * Checks that an IAB TCF consent string stored in the default SharedPreferences reaches Flutter as
 * a consent status, and that a later rewrite of that preference sends a new status. tcString
 * encodes a v2 string with purpose 1 and the given vendors. The test records every onConsentStatus
 * message, launches KinjMainActivity, and waits for the first status. It then rewrites the
 * preference without vendor 755 and waits for the second. idleUntil drives the main looper while
 * the status comes back.
 */
package com.valneren.verse.util

import android.os.Looper
import android.preference.PreferenceManager
import com.iabtcf.encoder.TCStringEncoder
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class AdmobConsentObsTest {

    private fun tcString(vararg vendors: Int): String {
        // Purpose 1 consent is in every string; only the vendor list changes between calls.
        val builder = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(7).cmpVersion(1).consentLanguage("EN").vendorListVersion(100).tcfPolicyVersion(2)
            .addPurposesConsent(1)
        vendors.forEach { builder.addVendorConsent(it) }
        return builder.encode()
    }

    @Test
    fun theStoredTcfStringReachesFlutterAsGrantedAndALaterOneWithoutVendor755AsDenied() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // commit() writes synchronously, so the string is stored before the activity starts.
        prefs.edit().putString("IABTCF_TCString", tcString(755, 10)).commit()
        val statuses = mutableListOf<Any?>()
        BasicMessageChannel(EngineManager.engine!!.dartExecutor, "dev.flutter.pigeon.FlutterMain.onConsentStatus", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply -> statuses.add(message); reply.reply(null) }

        Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        idleUntil { statuses.size == 1 }
        // The status arrives as a one-element argument list, [true], because vendor 755 is
        // present.
        assertEquals(listOf(listOf(true)), statuses)

        // The consent dialog stores a new choice: purpose 1 still, but not vendor 755.
        prefs.edit().putString("IABTCF_TCString", tcString(10)).commit()
        idleUntil { statuses.size == 2 }
        assertEquals(listOf(false), statuses[1])
    }

    /** The string is read on the IO dispatcher; its result comes back through the main looper. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        // Stops when done() holds or after 5 s; it never fails by itself, so the assertions that
        // follow report a timeout.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
