// Stand-in for the Bigo Ads SDK's init config (sg.bigo.ads.api.AdConfig).
package sg.bigo.ads.api;

public class AdConfig {
    public String appId;
    public boolean debug;

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAppId(String appId) { config.appId = appId; return this; }

        public Builder setDebug(boolean debug) { config.debug = debug; return this; }

        public AdConfig build() { return config; }
    }
}
