/*
 * Wraps the Facebook Audience Network rewarded video ad in the app's adapter base class. load or
 * loadWithBid builds a new RewardedVideoAd from the application context and starts loading it with
 * a RewardListener. That listener forwards SDK callbacks to the base class notify methods. show
 * plays the loaded ad and resets the click counter, and release destroys the ad. The adapter and
 * its inner listener share the adId and clickCount fields.
 */
package app.ads.meta;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import ads.lifecycle.ForegroundTracker;
import adapter.AdAdapter2;
import adapter.AdConfig2;
import app.adloader.AdConfigManager2;
import app.config.FeatureFlags;
import core.AppContextHolder;
import bid.BidInfo;

public class MetaRewardedAd extends AdAdapter2<RewardedVideoAd>{

    /**
     * Assigned by each load call; it is null before the first load and after release, and in both
     * cases show returns false.
     */
    public RewardedVideoAd rewardedVideoAd;
    public String adId = "";
    /**
     * Counts clicks since the latest show and is compared with the configured Facebook click
     * limit.
     */
    public int clickCount = 0;

    public MetaRewardedAd(AdConfig2 config) {
        super(config);
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 开始调用show，adId：" + adId);
        if (rewardedVideoAd != null) {
            // Resetting the count here makes the click limit apply to each showing separately
            // rather than across showings.
            clickCount = 0;
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 开始show，adId：" + adId);
            return rewardedVideoAd.show();
        }
        return false;
    }

    /**
     * Acts only when the foreground ad activity's class name contains the SDK package and that
     * activity is not already finishing; it then reports the close itself through notifyClosed.
     */
    public final void finishAdActivity() {
        Activity topAdActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topAdActivity != null) {//强制关闭广告页面
            String name = topAdActivity.getClass().getName();
            if (name.contains("com.facebook.ads") && !topAdActivity.isFinishing()) {
                topAdActivity.finish();
                notifyClosed();
            }
        }
    }

    @Override
    public void release() {
        if (rewardedVideoAd != null){
            // Nulling the field after destroy makes a later show return false instead of touching
            // the destroyed ad.
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void load(String id, Map<String, Object> param) {
        adId = id;
        if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        // A fresh instance is created on every load, and the listener's logs read adId, so they
        // reflect the latest load.
        rewardedVideoAd = new RewardedVideoAd(context, id);
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new MetaRewardedAd.RewardListener())
                .withFailOnCacheFailureEnabled(true)
                .build();

        rewardedVideoAd.loadAd(config);
    }

    @Override
    public void loadWithBid(String id, BidInfo bidInfo) {
        adId = id;
        if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 开始加载，adId：" + adId);
        Context context = AppContextHolder.getInstance().getContext();
        rewardedVideoAd = new RewardedVideoAd(context, id);
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig()
                .withBid(bidInfo.getAdString())
                .withAdListener(new MetaRewardedAd.RewardListener())
                .withFailOnCacheFailureEnabled(true)
                .build();

        rewardedVideoAd.loadAd(config);
    }

    /**
     * A non-static inner class, so each callback can read the outer adId and clickCount and call
     * the outer notify methods.
     */
    public class RewardListener implements S2SRewardedVideoAdListener{
        @Override
        public void onAdLoaded(Ad ad) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 加载成功，adId：" + adId);
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 点击：" + adId);
            notifyClicked();
            clickCount++;
            // once the configured click limit is reached, the ad page is closed
            int configCount = AdConfigManager2.getInstance().getFacebookClickLimit();
            // A limit of zero or less turns the check off. With a limit of 2, the first click
            // gives a count of 1 and nothing happens; the second gives 2 >= 2 and the ad page is
            // closed.
            if (configCount > 0 && clickCount >= configCount) {
                finishAdActivity();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] show成功，adId：" + adId);
            // The SDK's impression callback is reported as both the shown event and the impression
            // event.
            notifyShown();
            notifyImpression();
        }

        @Override
        public void onRewardServerSuccess() {
        }

        @Override
        public void onRewardServerFailed() {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 加载失败，adId：" + adId + " code：" + adError.getErrorCode() + " message：" + adError.getErrorMessage());
            // Forwards the SDK's error code and message together with the fixed first argument.
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 获奖，adId：" + adId);
            // Grants a reward amount of 1 once video playback completes.
            notifyRewarded(1);
        }

        @Override
        public void onRewardedVideoClosed() {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [激励] 关闭，adId：" + adId);
            notifyClosed();
        }
    }
}
