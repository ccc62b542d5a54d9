package adapter;

/**
 * What the ad's creator tells an ad object before it loads: the network it belongs to and whether
 * this ad runs in test mode (the networks then load their test units).
 */
public class AdConfig2 {
    private final int platformId;
    private final boolean testMode;

    public AdConfig2(int platformId, boolean testMode) {
        this.platformId = platformId;
        this.testMode = testMode;
    }

    public int getPlatformId() {
        return platformId;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
