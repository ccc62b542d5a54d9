// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdapterResponseInfo): the ad source that filled.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceId;
    private final String adSourceInstanceId;

    public AdapterResponseInfo(String adSourceId, String adSourceInstanceId) {
        this.adSourceId = adSourceId;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdSourceId() { return adSourceId; }

    public String getAdSourceInstanceId() { return adSourceInstanceId; }
}
