// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd): watching it earns 1 coin.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFill;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends StandInFill {
    private RewardedInterstitialAd(String adUnitId, AdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        answer(adUnitId, new RewardedInterstitialAd(adUnitId, request), callback);
    }

    /**
     * Always one coin here, not the unit's configured reward; the show also ends within this call.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAndThen(activity, () -> listener.onUserEarnedReward(new RewardItem() {
            public int getAmount() { return 1; }

            public String getType() { return "coin"; }
        }));
    }
}
