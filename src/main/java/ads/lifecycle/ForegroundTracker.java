/*
 * Keeps a process-wide view of the app's activities by listening to the Application's activity
 * lifecycle callbacks once init has registered them: which activities exist, which ones belong to
 * ad SDKs, which one is resumed and whether the app is in the foreground. Moves between foreground
 * and background drive auto-loading. Going to the background can stop all auto loaders, depending
 * on the ad config, and tells the load scheduler. Coming back can restart the loaders and reports
 * how soon the user returned after the ad recorded by setCurrentAd. All of this state lives on the
 * single instance that getTracker returns.
 */
package ads.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import ad.loader.AutoLoadController;
import app.adloader.AdConfigManager2;
import app.config.FeatureFlags;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optAdApi.helper.OptLoaderHelper;

import java.lang.ref.WeakReference;
import java.util.Stack;

import stats.AdStatsReporter;

public class ForegroundTracker {

    /**
     * Set only after the callbacks are registered, so later init calls skip registration; it stays
     * false when no Application is found, so a later call tries again.
     */
    public static boolean registered = false;

    /**
     * Activities in creation order, added on create (and on resume if missing) and removed on
     * destroy; the last element is treated as the top activity.
     */
    public final Stack<Activity> startedActivities = new Stack<Activity>();
    public final Stack<Activity> adActivities = new Stack<Activity>();
    public WeakReference<Activity> resumedActivityRef;

    public AutoLoadController loadScheduler = new AutoLoadController();

    /**
     * Count of activities between start and stop, clamped at zero; with paused it decides when the
     * app has gone to the background.
     */
    public int startedCount = 0;
    /**
     * Starts true, so a stop that comes before any resume can still count as going to the
     * background.
     */
    public boolean paused = true;
    public boolean foreground = false;
    public boolean inBackground = false;

    /////////////////////// 上次展示广告相关
    public long loadStartTime;
    /**
     * These fields and loadStartTime describe the last ad passed to setCurrentAd and feed the
     * return report in onEnterForeground.
     */
    public String placement;
    public OptAdInfoInner adInfo;
    public OptAdInfoInner.WrappedInstance adInstance;

    public String packageName;

    // tracks started and ad activities and the app's foreground/background state
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount --;
            if(startedCount < 0) {
                startedCount = 0;
            }
            // Background is entered only when no activity is started, the last one has paused and
            // the app was in the foreground, so it fires once per transition.
            if(startedCount == 0 && foreground && paused) {
                if (foreground) {
                    foreground = false;
                    if (FeatureFlags.enabled) {
                        AdLog.d("framework","退后台");
                    }
                    onEnterBackground();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;

            // Filtered activities still count in startedCount but cannot bring the app to the
            // foreground.
            if(!isFilteredActivity(activity)) {
                // onEnterForeground runs only when the app changes from background to foreground;
                // starting another activity while already in front does nothing more.
                boolean f = !foreground;
                foreground = true;
                if (f) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("framework","进前台");
                    }

                    onEnterForeground(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            paused = false;
            if(!startedActivities.contains(activity)) {
                startedActivities.add(activity);
            }
            // Only a weak reference to the resumed activity is kept, so this tracker does not hold
            // it in memory; the old reference is cleared first.
            if(resumedActivityRef != null) {
                resumedActivityRef.clear();
                resumedActivityRef = null;
            }
            resumedActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            paused = true;
            if(resumedActivityRef != null) {
                resumedActivityRef.clear();
            }
            resumedActivityRef = null;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            startedActivities.remove(activity);
            adActivities.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            startedActivities.add(activity);

            // activities opened by ad SDKs
            String path = activity.getClass().getName();
            // Activities whose class names contain any of these fixed package or class names are
            // also tracked as ad activities.
            if (path.contains("com.applovin") || path.contains("com.mbridge.msdk")
                    || path.contains("com.facebook.ads") || path.contains("sg.bigo.ads.")
                    || path.contains("com.google.android.gms.ads.AdActivity")) {
                adActivities.add(activity);
            }
        }
    };

    /**
     * Finds the Application either directly or through getApplicationContext; checking registered
     * again under the class lock stops two threads from both registering.
     */
    public void init(Context appContext) {
        if(!registered) {
            synchronized(ForegroundTracker.class) {
                if(!registered) {
                    try {
                        Application app = null;
                        if(appContext instanceof Application) {
                            app = (Application)appContext;
                        } else {
                            Context cxt = appContext.getApplicationContext();
                            if(cxt instanceof Application) {
                                app = (Application)cxt;
                            }
                        }
                        if(app == null) {
                            return;
                        }
                        final Application realApp = app;
                        packageName= appContext.getPackageName();

                        realApp.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                        registered = true;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void onEnterBackground() {
        inBackground = true;
        // pause auto loading in background when the config asks for it
        if (AdConfigManager2.getInstance().getConfig() != null && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()) {
            if (FeatureFlags.enabled) {
                AdLog.d("framework","退后台，stopAllAutoLoader");
            }
            OptLoaderHelper.stopAllAutoLoader();
        }
        loadScheduler.onBackground();
    }

    public final void onEnterForeground(Activity activity) {
        inBackground = false;
        // Example: an ad set 3000 ms before the return gives a cost of 3000, which is under 5000,
        // so it is reported. Once loadStartTime is reset to 0, the cost equals the full current
        // time, so a later return without a new ad reports nothing.
        long cost = System.currentTimeMillis() - loadStartTime;
        if(cost < 5000) {
            AdStatsReporter.reportForegroundReturn(adInfo, placement, adInstance, cost);
        }
        loadStartTime = 0;

        if (AdConfigManager2.getInstance().getConfig() != null && AdConfigManager2.getInstance().getConfig().isDisableAutoLoadInBackground()) {
            if (FeatureFlags.enabled) {
                AdLog.d("framework","进前台，startAllAutoLoader");
            }
            OptLoaderHelper.startAllAutoLoader();
        }

        loadScheduler.onForeground();
    }

    /**
     * Returns true when the activity's class name contains any configured filter entry; with no
     * activity, no config or an empty list, nothing is filtered.
     */
    public final boolean isFilteredActivity(Activity activity) {
        OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
        if (activity == null || config == null
                || (config.getFilterForegroundActivity() == null || config.getFilterForegroundActivity().isEmpty())) {
            return false;
        }

        for (String name: config.getFilterForegroundActivity()) {
            if (activity.getClass().getName().contains(name)) {
                if (FeatureFlags.enabled) {
                    AdLog.d("framework","前后台被过滤：" + activity.getClass().getName());
                }
                return true;
            }
        }

        return false;
    }

    ///////////////////////////// API ///////////////////////////////////
    public void setCurrentAd(OptAdInfoInner adInfo, String placement, OptAdInfoInner.WrappedInstance adInstance) {
        loadStartTime = System.currentTimeMillis();
        this.placement = placement;
        this.adInfo = adInfo;
        this.adInstance = adInstance;
    }

    //////////////////// getter ////////////////////////
    public static ForegroundTracker getTracker() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the most recently created live activity, which is not always the resumed one; any
     * exception gives null.
     */
    public Activity getTopActivity() {
        try {
            if(!startedActivities.empty()) {
                return startedActivities.lastElement();
            }
        } catch(Throwable e) {
            // ignore
        }
        return null;
    }

    public Activity getTopAdActivity() {
        try {
            if(!adActivities.empty()) {
                return adActivities.lastElement();
            }
        } catch(Throwable e) {
            // ignore
        }
        return null;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public static class InstanceHolder {
        public static final ForegroundTracker instance = new ForegroundTracker();
        public static ForegroundTracker getInstance() {
            return instance;
        }
    }
}
