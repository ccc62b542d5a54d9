// Stands in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (not served here).
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

/** The engine: here only its messenger, since no Dart code runs in this build. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {}

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
