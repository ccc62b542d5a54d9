/*
 * Carries the body of the ad-config request: a list of tags and a nested Dimensions object with
 * the app's traits, such as custom key-value pairs, network, days since install, channel,
 * sub-channel, business level and consumed amount. Both classes take values only through setters,
 * and nothing here reads them back.
 */
package com.jalvator.ads.optBean.net;

import java.util.List;
import java.util.Map;

/**
 * The body of the ad-config request: the app's dimensions and tags.
 */
public class AdConfigReq {
    /**
     * Null until setDimensions is called; nothing here requires it to be set.
     */
    private Dimensions dimensions;
    private List<String> tags;

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public static class Dimensions {
        private Map<String, String> customs;
        private String network;
        /** Whole days since install; left out when the install time is unknown. */
        private Integer installInterval;
        private int lmt;
        private String channel;
        private String subChannel;
        private int businessLevel;
        private double businessConsumeAmount;

        public void setCustoms(Map<String, String> customs) {
            this.customs = customs;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        /**
         * Takes a plain int, so one call leaves installInterval boxed and non-null for good; only
         * a Dimensions that never gets this call keeps it null.
         */
        public void setInstallInterval(int installInterval) {
            this.installInterval = installInterval;
        }

        public void setLmt(int lmt) {
            this.lmt = lmt;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setSubChannel(String subChannel) {
            this.subChannel = subChannel;
        }

        public void setBusinessLevel(int businessLevel) {
            this.businessLevel = businessLevel;
        }

        public void setBusinessConsumeAmount(double businessConsumeAmount) {
            this.businessConsumeAmount = businessConsumeAmount;
        }
    }
}
