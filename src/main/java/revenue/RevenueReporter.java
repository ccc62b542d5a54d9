package revenue;

import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;
import app.revenue.TopxRevenueManager;
import model.AdInfo;

/**
 * Where an ad's paid revenue goes: the ad log and the daily revenue tiers (TopxRevenueManager).
 */
public class RevenueReporter {

    public static void report(AdInfo adInfo) {
        if (FeatureFlags.enabled) {
            AdLog.d("revenue", "revenue " + adInfo.getEcpm() + " adn " + adInfo.getAdnId());
        }
        TopxRevenueManager.postRevenueCheck(adInfo);
    }
}
