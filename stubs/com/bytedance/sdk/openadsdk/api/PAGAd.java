// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.PAGAd): what every fill shares: its price and the win/loss notices it was sent.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PAGAd {
    /** Price (USD) the next fills carry in their media extra info; 0 means none. */
    public static double fillPrice;

    public final String adUnitId;
    public final PAGRequest request;
    private final Map<String, Object> extra = new HashMap<>();
    public String notice;

    protected PAGAd(String adUnitId, PAGRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
        if (fillPrice > 0) extra.put("price", fillPrice);
    }

    public Map<String, Object> getMediaExtraInfo() { return extra; }

    public void win(Double secondPrice) { notice = "win " + secondPrice; }

    public void loss(Double firstPrice, String reason, String winBidder) { notice = "loss " + firstPrice + " " + reason + " " + winBidder; }

    /** A load answers on the main thread: a fill for any unit id, an error for an empty one. */
    protected static <T> void answer(String adUnitId, PAGLoadListener<T> listener, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) listener.onError(40000, "empty ad unit id");
            else listener.onAdLoaded(ad);
        });
    }
}
