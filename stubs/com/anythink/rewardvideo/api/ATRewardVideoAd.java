// Stand-in for the TopOn/AnyThink SDK (com.anythink.rewardvideo.api.ATRewardVideoAd): show plays the video to its end, rewards and closes.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATRewardVideoAd extends StandInAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) { super(placementId); }

    public void setAdListener(ATRewardVideoListener listener) { this.listener = listener; }


    /**
     * Fires play start, play end, reward and close at once, in that order; the real SDK reports
     * them as the video plays.
     */
    public void show(Activity activity) {
        if (listener == null || !isAdReady()) return;
        ATAdInfo shown = take();
        listener.onRewardedVideoAdPlayStart(shown);
        listener.onRewardedVideoAdPlayEnd(shown);
        listener.onReward(shown);
        listener.onRewardedVideoAdClosed(shown);
    }

    @Override
    protected void onFilled() { if (listener != null) listener.onRewardedVideoAdLoaded(); }

    @Override
    protected void onFailed(AdError error) { if (listener != null) listener.onRewardedVideoAdFailed(error); }
}
