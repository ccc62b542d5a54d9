// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.NativeAdRequest): the request of one load.
package sg.bigo.ads.api;

public class NativeAdRequest extends AdRequest {
    public static class Builder extends AdRequest.Builder<Builder, NativeAdRequest> {
        public Builder() { super(new NativeAdRequest()); }
    }
}
