package adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

import bid.BidInfo;

/**
 * A network's splash / app-open ad; orientation 1 is portrait.
 */
public abstract class AbstractSplashAd<T> extends NetworkAd<T> {

    public AbstractSplashAd(AdConfig2 config) {
        super(config);
    }

    public abstract void load(int orientation, String adId, Map<String, Object> extras);

    public abstract void loadSplashWithBid(int orientation, String adId, BidInfo bidInfo);

    public abstract boolean show(@Nullable Activity activity);

    public abstract void destroy();

    /**
     * Closes the network's ad activity when it is on top; true when one was closed.
     */
    public boolean closeAdActivity() {
        return false;
    }

    public void cancelLoad() {
    }

    public boolean isInvalid() {
        return false;
    }
}
