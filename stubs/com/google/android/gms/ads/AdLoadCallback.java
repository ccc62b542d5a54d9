// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback): what a full-screen ad load answers.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) { }

    public void onAdFailedToLoad(LoadAdError error) { }
}
