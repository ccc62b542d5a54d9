// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.InterstitialAdLoader): its load answers with a fill.
package sg.bigo.ads.api;

public class InterstitialAdLoader extends AdLoader<InterstitialAd, InterstitialAdRequest> {
    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) { super(listener); }

    @Override
    protected InterstitialAd fill(InterstitialAdRequest request) { return new InterstitialAd(request); }

    public static class Builder extends AdLoader.Builder<InterstitialAdLoader> {
        @SuppressWarnings("unchecked")
        @Override
        public InterstitialAdLoader build() { return new InterstitialAdLoader(listener); }
    }
}
