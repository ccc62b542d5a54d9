// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.NativeAdLoader): its load answers with a fill.
package sg.bigo.ads.api;

public class NativeAdLoader extends AdLoader<NativeAd, NativeAdRequest> {
    private NativeAdLoader(AdLoadListener<NativeAd> listener) { super(listener); }

    @Override
    protected NativeAd fill(NativeAdRequest request) { return new NativeAd(request); }

    public static class Builder extends AdLoader.Builder<NativeAdLoader> {
        @SuppressWarnings("unchecked")
        @Override
        public NativeAdLoader build() { return new NativeAdLoader(listener); }
    }
}
