// Stand-in for the TopOn/AnyThink SDK: not an SDK class, what its ad objects share here. A load answers on the main thread: a fill (ATSDK.fill) for any placement id, error "4001" for an empty one.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    protected final String placementId;
    protected ATAdSourceStatusListener sourceListener;
    protected ATAdInfo info;

    protected StandInAd(String placementId) { this.placementId = placementId; }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) { this.sourceListener = listener; }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(info != null, info); }

    public boolean isAdReady() { return info != null; }

    public void load() { startLoad(); }

    protected void startLoad() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                onFailed(new AdError("4001", "no fill"));
                return;
            }
            ATAdInfo filled = ATSDK.fill(placementId);
            if (sourceListener != null) sourceListener.onAdSourceAttempt(filled);
            info = filled;
            if (sourceListener != null) sourceListener.onAdSourceLoadFilled(filled);
            onFilled();
        });
    }

    protected abstract void onFilled();

    protected abstract void onFailed(AdError error);
}
