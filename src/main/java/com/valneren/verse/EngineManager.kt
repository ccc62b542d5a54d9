package com.valneren.verse

import android.content.Context
import ads.flutter.OptAdPlugin
import app.pigeon.bridge.NativeMainImpl
import com.valneren.verse.pigeon.PigeonMain
import io.flutter.embedding.engine.FlutterEngine

/** Holds the app's one Flutter engine and the calls into its Dart side. */
object EngineManager {

    var engine: FlutterEngine? = null
        private set

    /** Null until the engine runs. */
    var flutterMain: PigeonMain.FlutterMain? = null
        private set

    fun start(context: Context) {
        val engine = FlutterEngine(context)
        PigeonMain.NativeMain.setup(engine.dartExecutor, NativeMainImpl)
        flutterMain = PigeonMain.FlutterMain(engine.dartExecutor)
        engine.plugins.add(OptAdPlugin())
        this.engine = engine
    }
}
