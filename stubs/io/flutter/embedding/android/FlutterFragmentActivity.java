// Stands in for the Flutter embedding's io.flutter.embedding.android.FlutterFragmentActivity (not served here).
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The activity that hosts the Flutter UI. It takes the engine that provideFlutterEngine gives, or
 * makes its own. No Flutter view is drawn here: the Dart UI is not part of this build.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
