package bidding;

import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.List;

import bid.BidInfo;

/**
 * The bidding round of a rule's list: the bidding units (bidType 1) that hold a bid take part with
 * it; the bids themselves come from the networks (their adapters set them on the unit).
 */
public class BidProcessor {

    public static void runBid(AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> list, BidCallback callback) {
        LongSparseArray<BidInfo> selected = new LongSparseArray<>();
        for (OptAdInfoInner adInfo : list) {
            if (adInfo.getBidType() != 0 && adInfo.getBidInfo() != null && !"not init".equals(adInfo.getBidInfo().getReason())) {
                selected.put(adInfo.getInstanceId(), adInfo.getBidInfo());
            }
        }
        callback.onBidComplete(selected);
    }
}
