package adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

import bid.BidInfo;

/**
 * A network's interstitial.
 */
public abstract class AbstractAdPlatform<T> extends NetworkAd<T> {

    public AbstractAdPlatform(AdConfig2 config) {
        super(config);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void onBidResult(String adId, BidInfo bidInfo);

    public abstract boolean show(@Nullable Activity activity);

    public abstract void destroy();

    /**
     * Closes the network's ad activity when it is on top; true when one was closed.
     */
    public boolean closeAdActivity() {
        return false;
    }

    public void cancel() {
    }

    public boolean isNotReady() {
        return false;
    }
}
