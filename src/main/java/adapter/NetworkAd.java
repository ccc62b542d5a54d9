package adapter;

import model.AdInfo;

/**
 * What every network ad object (banner, interstitial, native, rewarded, splash) shares: its config,
 * its price, and the notices it passes to its listener.
 */
public abstract class NetworkAd<T> {
    private final AdConfig2 config;
    private AdEventListener listener;
    private double bidPrice;
    private double loadedEcpm;

    public NetworkAd(AdConfig2 config) {
        this.config = config;
    }

    public AdConfig2 getConfig() {
        return config;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The price this ad was filled at (USD per mille), 0 when the network gave none.
     */
    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double price) {
        this.bidPrice = price;
    }

    /**
     * The eCPM the mediating network (TopOn) reported or estimated for this load, 0 when none.
     */
    public double getLoadedEcpm() {
        return loadedEcpm;
    }

    public void setLoadedEcpm(double ecpm) {
        this.loadedEcpm = ecpm;
    }

    /**
     * A bid by the network platformId inside a mediated load (TopOn), at this eCPM.
     */
    public void notifyBidEcpm(double ecpm, int platformId) {
        if (listener != null) listener.onBidEcpm(ecpm, platformId);
    }

    public void notifyBidFailed(int platformId) {
        if (listener != null) listener.onBidFailed(platformId);
    }

    /**
     * This load is over without a result the owner should wait for (its load timeout can go).
     */
    public void resetLoadState() {
        if (listener != null) listener.onLoadReset();
    }

    public void notifyLoaded() {
        notifyLoaded(-1);
    }

    public void notifyLoaded(int platformId) {
        if (listener != null) listener.onLoaded(platformId);
    }

    public void notifyLoadFailed(int code, int sdkCode, String message) {
        if (listener != null) listener.onLoadFailed(code, sdkCode, message);
    }

    public void notifyShown() {
        notifyShown(-1);
    }

    public void notifyShown(int platformId) {
        if (listener != null) listener.onShown(platformId);
    }

    public void notifyShowFailed(int code, int sdkCode, String message) {
        if (listener != null) listener.onShowFailed(code, sdkCode, message);
    }

    public void notifyImpression() {
        if (listener != null) listener.onImpression();
    }

    public void notifyClicked() {
        notifyClicked(-1);
    }

    public void notifyClicked(int platformId) {
        if (listener != null) listener.onClicked(platformId);
    }

    public void notifyOpened() {
        if (listener != null) listener.onOpened();
    }

    public void notifyClosed() {
        if (listener != null) listener.onClosed();
    }

    public void notifyRewarded(int amount) {
        notifyRewarded(amount, -1);
    }

    public void notifyRewarded(int amount, int platformId) {
        if (listener != null) listener.onRewarded(amount, platformId);
    }

    /**
     * Revenue of this ad, to its own listener.
     */
    public void notifyPaid(AdInfo info) {
        if (listener != null) listener.onPaid(info);
    }

    /**
     * Revenue of this ad, for the app-wide revenue count (the owner passes it on).
     */
    public void trackPaid(AdInfo info) {
        if (listener != null) listener.onRevenue(info);
    }
}
