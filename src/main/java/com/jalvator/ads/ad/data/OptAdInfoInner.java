package com.jalvator.ads.ad.data;

import java.util.List;

import bid.BidInfo;
import extra.AdExtraPlatformInfo;

/**
 * One ad unit of a placement rule, as the server config gives it (GroupData.getAdList()), plus what
 * a load adds to it: the bid, the floor sent to the network, the AdMob tier.
 * realEcpm is the price the unit stands for now: its bid when it has one, else its ecpm; the
 * weighted prices multiply that by the configured weight (none set counts as 1).
 */
public class OptAdInfoInner {

    public enum AdmobDynamicFlag {
        HIGH, MEDIUM, FLOOR, DYNAMIC, DYNAMIC_TEST
    }

    /**
     * A network behind a unit that mediates several (its own ping-backs name the network by adnId).
     */
    public static class WrappedInstance {
        private int adnId;
        private double ecpm;

        public int getAdnId() {
            return adnId;
        }

        public void setEcpm(double ecpm) {
            this.ecpm = ecpm;
        }
    }

    private String adId;
    private int adType;
    private int platformId;
    private long instanceId;
    private String placementId;
    private int placementAdType;
    private int placementStrategyMode;
    private int bidType;
    private double ecpm;
    private double pureEcpm;
    private int precision;
    private double cpmValueWeights;
    private double admobDynamicWeight;
    private List<WrappedInstance> wrappedInstances;

    private transient BidInfo bidInfo;
    private transient double cpmValueForFloor;
    private transient AdmobDynamicFlag admobDynamicFlag;
    private transient boolean admobDynamicFloor;
    private transient int index;
    private transient AdExtraPlatformInfo adExtraPlatformInfo;

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPlacementAdType() {
        return placementAdType;
    }

    public int getPlacementStrategyMode() {
        return placementStrategyMode;
    }

    /**
     * 0 for a waterfall unit, otherwise a bidding unit.
     */
    public int getBidType() {
        return bidType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    /**
     * A predicted price (the AdMob tiers' prices) becomes the unit's ecpm.
     */
    public void setAndRestorePredictEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getPureEcpm() {
        return pureEcpm;
    }

    public void setPureEcpm(double pureEcpm) {
        this.pureEcpm = pureEcpm;
    }

    public double getRealEcpm() {
        return bidInfo != null ? bidInfo.getEcpm() : ecpm;
    }

    public double getWeightEcpm() {
        return getRealEcpm() * weight();
    }

    public double getWeightBidEcpm() {
        return bidInfo != null ? bidInfo.getEcpm() * weight() : 0;
    }

    public double getCpmValueWeights() {
        return cpmValueWeights;
    }

    private double weight() {
        return cpmValueWeights > 0 ? cpmValueWeights : 1;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public BidInfo getBidInfo() {
        return bidInfo;
    }

    public void setBidInfo(BidInfo bidInfo) {
        this.bidInfo = bidInfo;
    }

    public double getCpmValueForFloor() {
        return cpmValueForFloor;
    }

    public void setCpmValueForFloor(double cpmValueForFloor) {
        this.cpmValueForFloor = cpmValueForFloor;
    }

    public AdmobDynamicFlag getAdmobDynamicFlag() {
        return admobDynamicFlag;
    }

    public void setAdmobDynamicFlag(AdmobDynamicFlag admobDynamicFlag) {
        this.admobDynamicFlag = admobDynamicFlag;
    }

    public double getAdmobDynamicWeight() {
        return admobDynamicWeight;
    }

    public void setAdmobDynamicFloor(boolean admobDynamicFloor) {
        this.admobDynamicFloor = admobDynamicFloor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<WrappedInstance> getWrappedInstances() {
        return wrappedInstances;
    }

    public AdExtraPlatformInfo getAdExtraPlatformInfo() {
        return adExtraPlatformInfo;
    }

    public void setAdExtraPlatformInfo(AdExtraPlatformInfo adExtraPlatformInfo) {
        this.adExtraPlatformInfo = adExtraPlatformInfo;
    }
}
