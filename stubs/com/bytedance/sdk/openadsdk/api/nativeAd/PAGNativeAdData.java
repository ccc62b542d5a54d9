// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData): the native material.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.widget.FrameLayout;

import core.AppContextHolder;

public class PAGNativeAdData {
    private final String unit;

    PAGNativeAdData(String unit) { this.unit = unit; }

    public String getTitle() { return "Title " + unit; }

    public String getDescription() { return "Description " + unit; }

    public String getButtonText() { return "Open"; }

    public FrameLayout getMediaView() { return new FrameLayout(AppContextHolder.getInstance().getContext()); }

    /**
     * Always null here; the real material usually has an icon and logo view.
     */
    public PAGImageItem getIcon() { return null; }

    public View getAdLogoView() { return null; }
}
