// Stand-in for the Bigo Ads SDK's loaders: a load answers on the main thread with a fill (no network).
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoader<T, R extends AdRequest> {
    private final AdLoadListener<T> listener;

    protected AdLoader(AdLoadListener<T> listener) { this.listener = listener; }

    protected abstract T fill(R request);

    public void loadAd(final R request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.slotId == null || request.slotId.isEmpty()) {
                listener.onError(new AdError(1001, "no slot id"));
            } else {
                listener.onAdLoaded(fill(request));
            }
        });
    }

    public abstract static class Builder<L> {
        protected AdLoadListener listener;

        public Builder<L> withAdLoadListener(AdLoadListener listener) { this.listener = listener; return this; }

        public abstract L build();
    }
}
