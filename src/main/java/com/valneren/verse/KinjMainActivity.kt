package com.valneren.verse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.lifecycle.PushNotifier
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import com.valneren.verse.util.AdmobConsentObs
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import v4.HostType

/** The launcher: the Flutter UI. A push intent opens the page it names. */
class KinjMainActivity : FlutterFragmentActivity() {

    /** The app's one engine, started by the Application, shows this activity's Flutter UI. */
    override fun provideFlutterEngine(context: Context): FlutterEngine? = EngineManager.engine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdmobConsentObs.monitorConsentString(this)
        openPush(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openPush(intent)
    }

    /** Hands a push intent's extras to Flutter; a start without push_host_type is no push. */
    private fun openPush(intent: Intent) {
        val hostType = intent.getSerializableExtra("push_host_type") as? HostType ?: return
        val navTo = intent.getSerializableExtra("push_nav_to") as? PageType
        // The resident notification's day and Amen buttons: their click times hide its day circle
        // and red dot for the rest of the day.
        if (hostType == HostType.SYS_FOREGROUND) when (navTo) {
            PageType.HOME -> PushNotifier.lastDayBtnTime = System.currentTimeMillis()
            PageType.AMEN -> PushNotifier.lastAmenBtnTime = System.currentTimeMillis()
            else -> {}
        }
        // The Parcelables in the push's bundle are for the native banners; their values also
        // travel as plain entries, which are what the codec can carry.
        val other = intent.getBundleExtra("push_other_params")
        EngineManager.flutterMain?.onPushClick(
            mapOf(
                "push_host_type" to hostType.name,
                "push_nav_from" to (intent.getSerializableExtra("push_nav_from") as? PushType)?.name,
                "push_nav_to" to navTo?.name,
                "push_id" to intent.getIntExtra("push_id", 0),
                "push_other_params" to other?.keySet()?.associateWith { other.get(it) }?.filterValues { it !is Parcelable },
            )
        ) { }
    }
}
