package bid;

import com.jalvator.ads.ad.data.OptAdInfoInner;

/**
 * Told by the loaders how a bid ended: won (with the runner-up, may be null) or lost (with the
 * winner, may be null, and the reason). The network adapters pass this on to their SDK's bid.
 */
public interface BidListener {

    void onBidWin(OptAdInfoInner self, OptAdInfoInner other);

    void onBidLoss(OptAdInfoInner self, OptAdInfoInner winner, BidStatus status);
}
