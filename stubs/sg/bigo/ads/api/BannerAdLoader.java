// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.BannerAdLoader): its load answers with a fill.
package sg.bigo.ads.api;

public class BannerAdLoader extends AdLoader<BannerAd, BannerAdRequest> {
    private BannerAdLoader(AdLoadListener<BannerAd> listener) { super(listener); }

    @Override
    protected BannerAd fill(BannerAdRequest request) { return new BannerAd(request); }

    public static class Builder extends AdLoader.Builder<BannerAdLoader> {
        @SuppressWarnings("unchecked")
        @Override
        public BannerAdLoader build() { return new BannerAdLoader(listener); }
    }
}
