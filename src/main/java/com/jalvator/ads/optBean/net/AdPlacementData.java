package com.jalvator.ads.optBean.net;

import java.util.List;

/**
 * One placement of the server ad config: its rules, tried in order.
 */
public class AdPlacementData {
    private List<AdPlacementRule> rules;

    public List<AdPlacementRule> getRules() {
        return rules;
    }

    /**
     * One rule of a placement. networks lists the network types ("wifi", "mobile", ...) it is
     * for; none listed means any.
     */
    public static class AdPlacementRule {
        private List<String> networks;

        public List<String> getNetworks() {
            return networks;
        }
    }
}
