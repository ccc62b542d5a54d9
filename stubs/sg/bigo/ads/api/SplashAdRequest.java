// Stand-in for the Bigo Ads SDK (sg.bigo.ads.api.SplashAdRequest): the request of one load.
package sg.bigo.ads.api;

public class SplashAdRequest extends AdRequest {
    public static class Builder extends AdRequest.Builder<Builder, SplashAdRequest> {
        public Builder() { super(new SplashAdRequest()); }
        public Builder withAppLogo(int logo) { request.appLogo = logo; return this; }

        public Builder withAppName(String name) { request.appName = name; return this; }
    }
}
