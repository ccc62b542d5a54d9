package bid;

/**
 * Why a bid did not end in a shown ad; passed to BidListener.onBidLoss.
 */
public enum BidStatus {
    BID_WIN_NOT_SHOW,
    AD_LOAD_FAIL,
    TIMEOUT,
    LOST_TO_HIGHER_BIDDER
}
