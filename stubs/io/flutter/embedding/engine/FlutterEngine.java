// Stands in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (not served here).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine: its messenger, its plugins (attached with a binding over the messenger) and the
 * platform-view factories they register; no Dart code runs in this build.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Context applicationContext;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private Activity activity;

    public FlutterEngine(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            plugins.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor,
                    (viewType, factory) -> viewFactories.putIfAbsent(viewType, factory) == null));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        };
    }

    public ActivityControlSurface getActivityControlSurface() {
        return new ActivityControlSurface() {
            @Override
            public void attachToActivity(Activity attached) {
                activity = attached;
                for (FlutterPlugin plugin : plugins) {
                    if (plugin instanceof ActivityAware) {
                        ((ActivityAware) plugin).onAttachedToActivity(() -> attached);
                    }
                }
            }

            @Override
            public void detachFromActivity() {
                activity = null;
                for (FlutterPlugin plugin : plugins) {
                    if (plugin instanceof ActivityAware) {
                        ((ActivityAware) plugin).onDetachedFromActivity();
                    }
                }
            }
        };
    }

    /**
     * The factory registered for a view type, as the engine's platform-views controller finds it
     * when Dart creates a view of that type.
     */
    public PlatformViewFactory getPlatformViewFactory(String viewType) {
        return viewFactories.get(viewType);
    }
}
