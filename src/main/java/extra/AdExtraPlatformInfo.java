package extra;

/**
 * Where a unit stands among its platform's units in one load round.
 */
public class AdExtraPlatformInfo {
    private int platformIndex;

    public int getPlatformIndex() {
        return platformIndex;
    }

    public void setPlatformIndex(int platformIndex) {
        this.platformIndex = platformIndex;
    }
}
