/*
 * Rewarded-interstitial adapters supply four steps here: a plain load, onEvent handing in a bid
 * for an ad id, show on an optional activity, and release.
 */
package adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

import bid.BidInfo;

/**
 * A network's rewarded interstitial.
 */
public abstract class BaseRewardAdapter<T> extends NetworkAd<T> {

    public BaseRewardAdapter(AdConfig2 config) {
        super(config);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void onEvent(String adId, BidInfo bidInfo);

    public abstract boolean show(@Nullable Activity activity);

    public abstract void release();
}
