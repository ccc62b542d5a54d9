/*
 * Connects the Pangle SDK to the bidding layer. It hands out the SDK's bidding token and starts
 * platform initialisation. setupBidder stays empty because each Pangle ad's own BidListener
 * reports win and loss.
 */
package ads.pangle;

import android.content.Context;

import androidx.annotation.NonNull;

import app.adloader.AdPlatformManager;
import adapter.BiddingAdapter;
import adapter.BiddingCallback;
import init.InitCallback;
import init.InitError;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.jalvator.ads.ad.data.OptAdInfoInner;

public class PangleBiddingAdapter extends BiddingAdapter {
    @Override
    public void setupBidder(Context context, String loadId, OptAdInfoInner optAdInfo, final BiddingCallback callback) {
        // 竞价结果由各 Pangle 广告类中的 loss() / win() 上报
    }

    @Override
    public String getBidderToken(@NonNull Context context) {
        // The token is passed through straight from PAGSdk, with no caching or null check here.
        return PAGSdk.getBiddingToken();
    }

    @Override
    public void prepare(Context context) {
        // Both init outcomes are ignored, and prepare returns without waiting for either.
        AdPlatformManager.getInstance().getPlatform(6).init(new InitCallback() {
            @Override
            public void onInitSuccess(int duration) {

            }

            @Override
            public void onInitFailure(int duration, @NonNull InitError initError) {

            }
        });
    }
}
