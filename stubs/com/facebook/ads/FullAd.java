// Stand-in for Meta Audience Network: not an SDK class, what its ad objects share here. A load answers on the main thread: a fill for any placement id, an error (1001 no fill) for an empty one.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class FullAd implements Ad {
    final String placementId;
    AdListener listener;
    String bid;
    boolean loaded;

    FullAd(String placementId) { this.placementId = placementId; }

    void load(LoadAdConfig config) {
        listener = config.listener;
        bid = config.bid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
