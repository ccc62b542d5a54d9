package com.jalvator.ads.optBean.net;

import com.jalvator.ads.ad.data.GroupData;

import java.util.List;

import extra.AdExtraInfo;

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
        private long ruleId;
        private String instanceIds;
        private List<GroupData> groups;
        private AdExtraInfo adExtraInfo;
        private Setting setting;

        public List<String> getNetworks() {
            return networks;
        }

        public long getRuleId() {
            return ruleId;
        }

        /**
         * The rule's unit ids joined; a changed value tells a loader its units changed.
         */
        public String getInstanceIds() {
            return instanceIds;
        }

        /**
         * The rule's unit groups, loaded in this order.
         */
        public List<GroupData> getGroups() {
            return groups;
        }

        public AdExtraInfo getAdExtraInfo() {
            return adExtraInfo;
        }

        public Setting getSetting() {
            return setting;
        }
    }

    /**
     * How a rule is loaded: its strategy mode (ControllerData), how many ads its cache keeps, the
     * floor preload, and the MIX loaders' bit flags.
     */
    public static class Setting {
        private int strategyMode;
        private int cacheCount;
        private int floorPreload;
        private int floorPreloadInterval;
        private int binaryConfig;

        public int getStrategyMode() {
            return strategyMode;
        }

        public int getCacheCount() {
            return cacheCount;
        }

        public int getFloorPreload() {
            return floorPreload;
        }

        public int getFloorPreloadInterval() {
            return floorPreloadInterval;
        }

        public int getBinaryConfig() {
            return binaryConfig;
        }
    }
}
