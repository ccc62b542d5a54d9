package adapter;

/**
 * The config of a native ad object.
 */
public class NativeAdConfig extends AdConfig2 {

    public NativeAdConfig(int platformId, boolean testMode) {
        super(platformId, testMode);
    }
}
