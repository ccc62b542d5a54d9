package adapter;

/**
 * Hears a bidder's answer for one load.
 */
public interface BiddingCallback {
}
