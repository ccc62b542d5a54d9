// Stands in for the Flutter embedding's io.flutter.embedding.android.FlutterFragmentActivity (not served here).
package io.flutter.embedding.android;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity that hosts the Flutter UI. The Dart UI is not part of this build, so it draws
 * nothing; the app's code talks to Dart through its engine's messenger.
 */
public class FlutterFragmentActivity extends FragmentActivity {
}
