package com.valneren.verse

import android.app.Application
import app.common.SpStore
import com.blankj.utilcode.util.Utils
import com.valneren.verse.notification.NotifyManager

class KinjApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        SpStore.init(this, true)
        EngineManager.start(this)
        NotifyManager.start()
        // The push scheduler, the foreground tracker, the crash handler and the resident
        // notification start here.
    }
}
