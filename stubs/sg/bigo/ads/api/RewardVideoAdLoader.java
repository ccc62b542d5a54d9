// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.RewardVideoAdLoader): its load answers with a fill.
package sg.bigo.ads.api;

public class RewardVideoAdLoader extends AdLoader<RewardVideoAd, RewardVideoAdRequest> {
    private RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) { super(listener); }

    @Override
    protected RewardVideoAd fill(RewardVideoAdRequest request) { return new RewardVideoAd(request); }

    public static class Builder extends AdLoader.Builder<RewardVideoAdLoader> {
        @SuppressWarnings("unchecked")
        @Override
        public RewardVideoAdLoader build() { return new RewardVideoAdLoader(listener); }
    }
}
