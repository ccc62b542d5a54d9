package registry;

/**
 * A network taking part in the mediation's bidding, keyed by its platform id.
 */
public interface AdnEntry {

    String getPlatformId();

    Bidder getBidder();

    /**
     * Hears the auction's result: the bid JSON and how long to wait for the network.
     */
    interface Bidder {
        void onWin(String bidJson, long timeoutMs);

        void onLoss(String bidJson, long timeoutMs);
    }
}
