// Stand-in for the TopOn/AnyThink SDK: not an SDK class, what its ad objects share here. A load answers on the main thread: a fill (ATSDK.fill) for any placement id, error "4001" for an empty one. As in the SDK, a placement's ready fill is shared by every ad object of that placement until one shows it.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class StandInAd {
    protected final String placementId;
    protected ATAdSourceStatusListener sourceListener;
    private static final Map<String, ATAdInfo> READY = new HashMap<>();

    protected StandInAd(String placementId) { this.placementId = placementId; }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) { this.sourceListener = listener; }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(isAdReady(), READY.get(placementId)); }

    public boolean isAdReady() { return READY.get(placementId) != null; }

    /** The ready fill, which is gone once taken (shown). */
    protected ATAdInfo take() { return READY.remove(placementId); }

    public void load() { startLoad(); }

    protected void startLoad() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                onFailed(new AdError("4001", "no fill"));
                return;
            }
            ATAdInfo filled = ATSDK.fill(placementId);
            if (sourceListener != null) sourceListener.onAdSourceAttempt(filled);
            READY.put(placementId, filled);
            if (sourceListener != null) sourceListener.onAdSourceLoadFilled(filled);
            onFilled();
        });
    }

    protected abstract void onFilled();

    protected abstract void onFailed(AdError error);
}
