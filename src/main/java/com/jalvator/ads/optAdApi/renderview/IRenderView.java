package com.jalvator.ads.optAdApi.renderview;

/**
 * A shown ad (full-screen or in a container), as the SDK hands it back from show.
 */
public interface IRenderView {
    /** Releases the shown ad and its views. */
    void destroy();
}
