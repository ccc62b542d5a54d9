// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.InterstitialAdRequest): the request of one load.
package sg.bigo.ads.api;

public class InterstitialAdRequest extends AdRequest {
    public static class Builder extends AdRequest.Builder<Builder, InterstitialAdRequest> {
        public Builder() { super(new InterstitialAdRequest()); }
    }
}
