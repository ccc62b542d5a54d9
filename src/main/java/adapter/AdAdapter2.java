/*
 * Network rewarded-video adapters extend this base, each supplying a plain load, a bid-based load,
 * show and release; cancelAd does nothing and isNotReady answers false unless a subclass overrides
 * them.
 */
package adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

import bid.BidInfo;

/**
 * A network's rewarded video.
 */
public abstract class AdAdapter2<T> extends NetworkAd<T> {

    public AdAdapter2(AdConfig2 config) {
        super(config);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidInfo bidInfo);

    public abstract boolean show(@Nullable Activity activity);

    public abstract void release();

    public void cancelAd() {
    }

    public boolean isNotReady() {
        return false;
    }
}
