// Stand-in for Google Mobile Ads: not an SDK class, what a fill and a full-screen ad share here. A load answers on the main thread: a fill (MobileAds.fillValueMicros, fillAdSourceId) for any unit id, error 1 for an empty one. A show shows, logs the impression, pays, and is dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class StandInFill {
    public final String adUnitId;
    public final AdRequest request;
    public final long valueMicros = MobileAds.fillValueMicros;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected StandInFill(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo(MobileAds.fillAdSourceId, adUnitId + "-instance"));
    }

    public static <T extends StandInFill> void answer(String adUnitId, T ad, AdLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
            else callback.onAdLoaded(ad);
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidListener = listener; }

    /** The paid event of one impression. */
    public void pay() {
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(1, "USD", valueMicros));
    }

    protected void showAndThen(Activity activity, Runnable whileShown) {
        if (callback == null) return;
        if (shown || activity == null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 0, shown ? "The ad has already been shown." : "No activity", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        pay();
        if (whileShown != null) whileShown.run();
        callback.onAdDismissedFullScreenContent();
    }
}
