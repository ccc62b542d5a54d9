// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.PAGRequest): what every request shares.
package com.bytedance.sdk.openadsdk.api;

public class PAGRequest {
    public String adString;

    public void setAdString(String adString) { this.adString = adString; }
}
