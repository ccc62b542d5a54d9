package com.jalvator.ads.optAdApi.bean;

import com.jalvator.ads.ad.data.OptAdInfoInner;

/**
 * The public view of a loaded ad unit, as the app and Dart see it. subPlatformId is the network
 * that filled the ad when the unit's own platform mediates others.
 */
public class OptAdInfo {
    private String placementId;
    private String instanceId;
    private String adId;
    private int platformId;
    private int subPlatformId = -1;
    private int adType;
    private double ecpm;
    private int precision;
    private String currency = "USD";
    private String positionId;

    public void setValueFromInner(OptAdInfoInner inner) {
        if (inner == null) {
            return;
        }
        placementId = inner.getPlacementId();
        instanceId = String.valueOf(inner.getInstanceId());
        adId = inner.getAdId();
        platformId = inner.getPlatformId();
        adType = inner.getAdType();
        ecpm = inner.getRealEcpm();
        precision = inner.getPrecision();
        currency = inner.getBidInfo() != null ? inner.getBidInfo().getCurrency() : "USD";
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getAdId() {
        return adId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getAdType() {
        return adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setSubPlatformId(int subPlatformId) {
        this.subPlatformId = subPlatformId;
    }

    /**
     * True when AdMob (platform 4) filled the ad, directly or through a mediating platform.
     */
    public boolean isAdmob() {
        return platformId == 4 || subPlatformId == 4;
    }
}
