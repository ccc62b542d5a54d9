// Stands in for the Flutter embedding's io.flutter.embedding.engine.plugins.activity.ActivityControlSurface
// (not served here; the real attach takes the activity as an ExclusiveAppComponent with its Lifecycle).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** How the activity showing an engine tells the engine's ActivityAware plugins about itself. */
public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();
}
