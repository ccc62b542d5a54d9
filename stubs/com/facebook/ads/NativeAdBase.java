// Stand-in for Meta Audience Network (com.facebook.ads.NativeAdBase): a native fill's texts; registering its views logs the impression.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase extends FullAd {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            if (view != null) view.setTag(tag);
        }
    }

    public static class NativeLoadAdConfig extends LoadAdConfig {
    }

    public View registeredView;

    NativeAdBase(String placementId) { super(placementId); }

    public LoadAdConfig.Builder<NativeLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(new NativeLoadAdConfig());
    }

    public void loadAd(NativeLoadAdConfig config) { load(config); }

    public String getAdvertiserName() { return "Advertiser " + placementId; }

    public String getAdCallToAction() { return "Install"; }

    public boolean hasCallToAction() { return true; }

    /**
     * Logs the impression at registration; the real SDK logs it once the view is actually on
     * screen.
     */
    void register(View view) {
        registeredView = view;
        if (loaded && listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() { registeredView = null; }
}
