// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner; a load answers through its AdListener, and once attached to a window it logs the impression and pays.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private OnPaidEventListener paidListener;
    private StandInFill fill;
    public AdRequest request;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { adSize = size; }

    public AdSize getAdSize() { return adSize; }

    public void setAdUnitId(String id) { adUnitId = id; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { paidListener = listener; }

    public void loadAd(AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
                return;
            }
            fill = new StandInFill(adUnitId, request);
            fill.setOnPaidEventListener(paidListener);
            listener.onAdLoaded();
        });
    }

    public ResponseInfo getResponseInfo() { return fill == null ? null : fill.getResponseInfo(); }

    /**
     * Unlike the SDK, which counts an impression once the banner is seen, this stub logs it and
     * pays on every attach after a load.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fill == null || listener == null) return;
        listener.onAdImpression();
        fill.pay();
    }

    public void destroy() {
        fill = null;
        listener = null;
    }
}
