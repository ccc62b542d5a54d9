// Stand-in for Meta Audience Network's load configs (com.facebook.ads.Ad.LoadAdConfig and its builders): bid payload and listener of one load.
package com.facebook.ads;

public class LoadAdConfig {
    String bid;
    AdListener listener;
    boolean failOnCacheFailure;

    public static class Builder<C extends LoadAdConfig> {
        private final C config;

        Builder(C config) { this.config = config; }

        public Builder<C> withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public Builder<C> withAdListener(AdListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder<C> withFailOnCacheFailureEnabled(boolean enabled) {
            config.failOnCacheFailure = enabled;
            return this;
        }

        public C build() { return config; }
    }
}
