// Stand-in for the Bigo Ads SDK's ad (sg.bigo.ads.api.Ad): what every fill shares.
package sg.bigo.ads.api;

public abstract class Ad {
    protected final AdRequest request;
    protected AdInteractionListener listener;
    private final Bid bid = Bid.fillPrice > 0 ? new Bid(Bid.fillPrice) : null;
    public boolean destroyed;

    protected Ad(AdRequest request) { this.request = request; }

    public Bid getBid() { return bid; }

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void destroy() { destroyed = true; }

    /** A full-screen show: seen, then closed by the user. */
    public void show() {
        if (listener == null) return;
        listener.onAdOpened();
        listener.onAdImpression();
        if (listener instanceof RewardAdInteractionListener) ((RewardAdInteractionListener) listener).onAdRewarded();
        if (listener instanceof SplashAdInteractionListener) ((SplashAdInteractionListener) listener).onAdFinished();
        listener.onAdClosed();
    }
}
