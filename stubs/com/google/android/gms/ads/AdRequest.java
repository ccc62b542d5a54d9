// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): network extras and content URL of a request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> extras;
    private final String contentUrl;

    AdRequest(Map<Class<?>, Bundle> extras, String contentUrl) {
        this.extras = extras;
        this.contentUrl = contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return extras.get(adapterClass); }

    public String getContentUrl() { return contentUrl; }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private String contentUrl;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle bundle) {
            extras.put(adapterClass, bundle);
            return this;
        }

        public Builder setContentUrl(String url) {
            // No check here; Google Mobile Ads rejects a null, empty or overlong content URL with
            // an exception.
            contentUrl = url;
            return this;
        }

        public AdRequest build() { return new AdRequest(extras, contentUrl); }
    }
}
