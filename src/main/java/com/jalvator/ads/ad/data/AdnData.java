package com.jalvator.ads.ad.data;

/**
 * One network's server config. sdkKey holds the network's ids, "#"-separated.
 */
public class AdnData {
    private String sdkKey;

    public String getSdkKey() {
        return sdkKey;
    }
}
