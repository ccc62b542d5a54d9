// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem): an image of the native material.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGImageItem {
    private final String url;

    public PAGImageItem(String url) { this.url = url; }

    public String getImageUrl() { return url; }
}
