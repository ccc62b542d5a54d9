// Stands in for the Flutter embedding's io.flutter.embedding.android.FlutterFragmentActivity (not served here).
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The activity that hosts the Flutter UI. The Dart UI is not part of this build, so it draws
 * nothing; the app's code talks to Dart through its engine's messenger. While it lives, the
 * engine it is given (provideFlutterEngine) has it as its activity.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().attachToActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        super.onDestroy();
    }
}
