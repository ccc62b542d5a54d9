/*
 * Provides the bidder token for bid requests, read fresh from the SDK's BidderTokenProvider on
 * every getBidderToken call. prepare and setupBidder have empty bodies, so no extra setup happens
 * when the framework invokes them.
 */
package app.ads.meta;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.BidderTokenProvider;
import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import adapter.BiddingAdapter;
import adapter.BiddingCallback;

public class MetaBidderSdk extends BiddingAdapter {

    public final AtomicReference<String> bidderToken = new AtomicReference<>(null);
    public final AtomicBoolean initStarted = new AtomicBoolean(false);

    @Override
    public void prepare(final Context context) {
    }

    @Override
    public void setupBidder(Context context, String libVer, OptAdInfoInner adInfo, BiddingCallback callback) {
    }

    @Override
    public String getBidderToken(@NonNull Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }
}
