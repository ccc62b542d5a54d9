package com.jalvator.ads.ad.data;

import java.util.List;

/**
 * One group of a placement rule: the ad units loaded together, and the group's settings.
 */
public class GroupData {
    private List<OptAdInfoInner> adList;
    private AdGroupSetting adGroupSetting;

    public List<OptAdInfoInner> getAdList() {
        return adList;
    }

    public AdGroupSetting getAdGroupSetting() {
        return adGroupSetting;
    }

    public static class AdGroupSetting {
        private int enableDetection;

        public int getEnableDetection() {
            return enableDetection;
        }
    }
}
