package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.AppContextHolder;

/**
 * The analytics tracker the ad loaders log their own errors to.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public FirebaseAnalytics getTracker() {
        return FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
    }
}
