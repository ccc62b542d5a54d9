package adapter;

import java.util.Map;

import bid.BidInfo;
import render.NativeAdView2;

/**
 * A network's native ad, shown by binding it into the host's NativeAdView2.
 */
public abstract class AdAdapter<T> extends NetworkAd<T> {

    public AdAdapter(NativeAdConfig config) {
        super(config);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidInfo bidInfo);

    /**
     * Binds the loaded ad into the view; false when nothing was bound.
     */
    public boolean show(NativeAdView2 adView) {
        return false;
    }

    public abstract void destroy();

    public void refreshAd() {
    }

    public boolean isAdUnavailable() {
        return false;
    }
}
