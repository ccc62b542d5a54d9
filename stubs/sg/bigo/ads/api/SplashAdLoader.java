// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.SplashAdLoader): its load answers with a fill.
package sg.bigo.ads.api;

public class SplashAdLoader extends AdLoader<SplashAd, SplashAdRequest> {
    private SplashAdLoader(AdLoadListener<SplashAd> listener) { super(listener); }

    @Override
    protected SplashAd fill(SplashAdRequest request) { return new SplashAd(request); }

    public static class Builder extends AdLoader.Builder<SplashAdLoader> {
        @SuppressWarnings("unchecked")
        @Override
        public SplashAdLoader build() { return new SplashAdLoader(listener); }
    }
}
