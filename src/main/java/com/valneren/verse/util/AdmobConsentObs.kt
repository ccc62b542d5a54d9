/*
 * Keeps Firebase Analytics consent in line with the IAB TCF consent string stored in the default
 * shared preferences. monitorConsentString reads the string once at once and again whenever that
 * preference key changes. It decodes the string, turns it into one granted-or-denied status for
 * all four Firebase consent types, and forwards the result to the Flutter engine when one exists.
 * The change listener stays registered until the activity's lifecycle reaches onDestroy.
 */
package com.valneren.verse.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.valneren.verse.EngineManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdmobConsentObs {
    private fun ignoreResult(v: Void?) {}
    fun notifyIfTcStringChanged(
        iabKey: String,
        readTcString: () -> Job,
        preferences: android.content.SharedPreferences,
        key: String?
    ) {
        // Every change in the default preferences reaches here; only the TC string key starts a
        // re-read, and a null key never matches.
        if (key == iabKey) {
            Log.w("AdmobConsentObs", "IABTCF_TCString changed")
            // Each call launches a fresh coroutine in the activity's lifecycleScope, so a pending
            // read is cancelled when the activity is destroyed.
            readTcString()
        }
    }

    fun monitorConsentString(activity: ComponentActivity) {
        val iabKey = "IABTCF_TCString" //TcStringKey
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)


        val readTcString = {
            activity.lifecycleScope.launch {
                // The preference read runs on the IO dispatcher; the Firebase and engine calls
                // below run back on the scope's own dispatcher.
                val tcstring = withContext(Dispatchers.IO) {
                    preferences.getString(iabKey, "")
                }
                Log.d("AdmobConsentObs", "TCF String: $tcstring")
                // An absent key yields the "" default, and then the existing Firebase consent is
                // left unchanged.
                if (tcstring == "") return@launch
                val idGranted =
                    TCString.decode(tcstring).purposesConsent.contains(1)
                val brandSafetyGranted =
                    TCString.decode(tcstring).vendorConsent.contains(755)
                val flexibleContentGranted =
                    TCString.decode(tcstring).vendorLegitimateInterest.contains(755)


                // Both checks must hold: if purpose 1 is present but vendor 755 is missing, all
                // four types are set to DENIED.
                val consent = if (idGranted && brandSafetyGranted) {
                    FirebaseAnalytics.ConsentStatus.GRANTED
                } else {
                    FirebaseAnalytics.ConsentStatus.DENIED
                }
                FirebaseAnalytics.getInstance(activity).setConsent(
                    mapOf(
                        FirebaseAnalytics.ConsentType.AD_STORAGE to consent,
                        FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to consent,
                        FirebaseAnalytics.ConsentType.AD_USER_DATA to consent,
                        FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to consent,
                    )
                )
                // With no engine, Firebase consent is still updated, but Flutter is not told.
                val main = EngineManager.flutterMain
                main?.let {
                    it.onConsentStatus(consent == FirebaseAnalytics.ConsentStatus.GRANTED) { v ->
                        ignoreResult(v)
                    }
                }
            }
        }



        // Applies whatever string is already stored before any change event arrives.
        readTcString()

        val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                notifyIfTcStringChanged(iabKey, readTcString, sharedPreferences, key)
            }
        Log.d("AdmobConsentObs", "monitorConsentString: $listener")
        preferences.registerOnSharedPreferenceChangeListener(listener)

        // SharedPreferences holds its listeners only weakly, so the observer's reference is what
        // keeps this listener alive until it is unregistered.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The block is only created here, never started
                suspend {
                    val tcstring = withContext(Dispatchers.IO) {
                        preferences.getString(iabKey, "")
                    }
                    Log.d("AdmobConsentObs", "TCF String: $tcstring")
                }
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        })
    }


}
