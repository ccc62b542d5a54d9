// Stand-in for Meta Audience Network (com.facebook.ads.AdSize): banner heights.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50), RECTANGLE_HEIGHT_250(250);

    public final int height;

    AdSize(int height) { this.height = height; }
}
