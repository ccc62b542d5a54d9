// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATAdInfo): which network filled an ad and at what eCPM.
package com.anythink.core.api;

import java.util.Map;

public class ATAdInfo {
    private final String placementId;
    private final String adsourceId;
    private final int networkFirmId;
    private final double ecpm;
    private final Map<String, Object> extInfoMap;

    public ATAdInfo(String placementId, String adsourceId, int networkFirmId, double ecpm, Map<String, Object> extInfoMap) {
        this.placementId = placementId;
        this.adsourceId = adsourceId;
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
        this.extInfoMap = extInfoMap;
    }

    public int getNetworkFirmId() { return networkFirmId; }

    public Map<String, Object> getExtInfoMap() { return extInfoMap; }

    public double getEcpm() { return ecpm; }

    public String getAdsourceId() { return adsourceId; }

    public String getPlacementId() { return placementId; }
}
