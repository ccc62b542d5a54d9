// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.RewardVideoAdRequest): the request of one load.
package sg.bigo.ads.api;

public class RewardVideoAdRequest extends AdRequest {
    public static class Builder extends AdRequest.Builder<Builder, RewardVideoAdRequest> {
        public Builder() { super(new RewardVideoAdRequest()); }
    }
}
