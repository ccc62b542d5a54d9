package render;

/**
 * Binds one network's native ad (ad) into the host's NativeAdView2.
 */
public abstract class AdRenderer<T> {
    public T ad;

    /**
     * True when the ad was bound into the view.
     */
    public abstract boolean render(NativeAdView2 adView);
}
