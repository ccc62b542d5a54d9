// Stand-in for Meta Audience Network (com.facebook.ads.AudienceNetworkAds): SDK init, which succeeds on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always reports success, and without a listener does nothing; the real SDK initializes
         * anyway and can fail.
         */
        public void initialize() {
            if (listener == null) return;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitResult() {
                public boolean isSuccess() { return true; }

                public String getMessage() { return "initialized"; }
            }));
        }
    }

    public static InitSettingsBuilder buildInitSettings(Context context) { return new InitSettingsBuilder(); }
}
