package com.jalvator.ads.optBean.net;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;

import java.util.List;
import java.util.Map;

/**
 * The ad-config server's reply. code 0 is success; 10004 means the config has not changed.
 */
public class AdConfigRsp {
    private int code;
    private AdConfigData data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public AdConfigData getAdConfigData() {
        return data;
    }

    /**
     * Placements by id, each network's data and on/off switch by network id, the global settings,
     * and the revenue levels of the topx tiers.
     */
    public static class AdConfigData {
        private Map<String, AdPlacementData> placements;
        private Map<Integer, AdnData> adnData;
        private Map<Integer, Boolean> adnSwitches;
        private GlobalConfig globalConfig;
        private List<Double> topxRevenueLevels;

        public Map<String, AdPlacementData> getPlacements() {
            return placements;
        }

        public Map<Integer, AdnData> getAdnData() {
            return adnData;
        }

        public Map<Integer, Boolean> getAdnSwitches() {
            return adnSwitches;
        }

        public GlobalConfig getGlobalConfig() {
            return globalConfig;
        }

        public List<Double> getTopxRevenueLevels() {
            return topxRevenueLevels;
        }
    }
}
