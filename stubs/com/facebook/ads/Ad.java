// Stand-in for Meta Audience Network (com.facebook.ads.Ad): any ad object.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
