package adapter;

import android.view.ViewGroup;

import java.util.Map;

import bid.BidInfo;

/**
 * A network's banner: sizeType 1001 is the standard banner, 1002 the medium rectangle.
 */
public abstract class AbstractBannerAd<T> extends NetworkAd<T> {

    public AbstractBannerAd(AdConfig2 config) {
        super(config);
    }

    public abstract void load(String adId, int sizeType, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, int sizeType, BidInfo bidInfo, Map<String, Object> extras);

    /**
     * Puts the loaded banner into the container; false when there is none.
     */
    public abstract boolean show(ViewGroup container);

    public abstract void destroy();

    public void prepareShow() {
    }

    public boolean isNotReady() {
        return false;
    }
}
