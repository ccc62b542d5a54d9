package adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;

/**
 * A network's client-side bidder: prepared once, asked for its token per request.
 */
public abstract class BiddingAdapter {

    public abstract void prepare(Context context);

    public abstract void setupBidder(Context context, String loadId, OptAdInfoInner adInfo, BiddingCallback callback);

    public abstract String getBidderToken(@NonNull Context context);
}
