package model;

/**
 * The revenue of one paid ad event as a network reports it: the value per mille, its currency and
 * precision, which network filled it (adnId, by platform id) and from which source instance.
 */
public class AdInfo {
    private final double ecpm;
    private final String currency;
    private final int precision;
    private final String platformName;
    private final int adType;
    private final int adnId;
    private final String adSourceInstanceId;
    private int placementAdType;
    private boolean floorBid;
    private int testValue;

    public AdInfo(double ecpm, String currency, int precision, String platformName, int adType, int adnId, String adSourceInstanceId) {
        this.ecpm = ecpm;
        this.currency = currency;
        this.precision = precision;
        this.platformName = platformName;
        this.adType = adType;
        this.adnId = adnId;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getPrecision() {
        return precision;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getAdnId() {
        return adnId;
    }

    public void setPlacementAdType(int placementAdType) {
        this.placementAdType = placementAdType;
    }

    /**
     * Marks revenue earned on a floor-priced load.
     */
    public void setFloorBid(boolean floorBid) {
        this.floorBid = floorBid;
    }

    public void setTestValue(int testValue) {
        this.testValue = testValue;
    }
}
