// Stand-in for Meta Audience Network (com.facebook.ads.RewardedVideoAd): show logs the impression, completes the video and closes.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullAd {
    public static class RewardedVideoLoadAdConfig extends LoadAdConfig {
    }

    public RewardedVideoAd(Context context, String placementId) { super(placementId); }

    public LoadAdConfig.Builder<RewardedVideoLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(new RewardedVideoLoadAdConfig());
    }

    public void loadAd(RewardedVideoLoadAdConfig config) { load(config); }

    /**
     * Fires impression, completion and close at once; the real video reports them as it plays.
     */
    public boolean show() {
        if (!loaded || !(listener instanceof S2SRewardedVideoAdListener)) return false;
        S2SRewardedVideoAdListener l = (S2SRewardedVideoAdListener) listener;
        l.onLoggingImpression(this);
        l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
        return true;
    }
}
