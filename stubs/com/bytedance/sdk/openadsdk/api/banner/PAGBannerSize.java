// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize): the banner sizes.
package com.bytedance.sdk.openadsdk.api.banner;

/**
 * Lacks the real SDK's 728x90 size.
 */
public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize(320, 50);
    public static final PAGBannerSize BANNER_W_300_H_250 = new PAGBannerSize(300, 250);

    public final int width;
    public final int height;

    private PAGBannerSize(int width, int height) { this.width = width; this.height = height; }
}
