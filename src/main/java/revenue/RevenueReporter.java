package revenue;

import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;
import model.AdInfo;

/**
 * Where an ad's paid revenue goes: the ad log (the app-wide revenue count, app/revenue, is not in
 * this build).
 */
public class RevenueReporter {

    public static void report(AdInfo adInfo) {
        if (FeatureFlags.enabled) {
            AdLog.d("revenue", "revenue " + adInfo.getEcpm() + " adn " + adInfo.getAdnId());
        }
    }
}
