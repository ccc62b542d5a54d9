package bidding;

import android.util.LongSparseArray;

import bid.BidInfo;

/**
 * Hears the bids of one bidding round, keyed by the unit's instance id.
 */
public interface BidCallback {
    void onBidComplete(LongSparseArray<BidInfo> selected);
}
