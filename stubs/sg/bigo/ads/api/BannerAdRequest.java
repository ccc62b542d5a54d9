// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.BannerAdRequest): the request of one load.
package sg.bigo.ads.api;

public class BannerAdRequest extends AdRequest {
    public static class Builder extends AdRequest.Builder<Builder, BannerAdRequest> {
        public Builder() { super(new BannerAdRequest()); }
        public Builder withAdSizes(AdSize... sizes) { request.sizes = sizes; return this; }
    }
}
