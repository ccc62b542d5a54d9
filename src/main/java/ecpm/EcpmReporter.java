package ecpm;

import common.PrefsUtil;

/**
 * The eCPMs seen per ad unit, kept in preferences across launches, that the dynamic floors start
 * from: the latest price (getCachedEcpm) and the mean of the prices the unit filled or paid at
 * (getAverageEcpm).
 */
public class EcpmReporter {

    private static final EcpmReporter INSTANCE = new EcpmReporter();

    public static EcpmReporter getInstance() {
        return INSTANCE;
    }

    private static final String LATEST = "ecpm_latest_";
    private static final String SUM = "ecpm_sum_";
    private static final String COUNT = "ecpm_count_";
    private static final String PAIR = "ecpm_pair_";

    /** A floor-priced load filled at the floor. */
    public void reportLoaded(String adId, double ecpm) {
        record(adId, ecpm);
    }

    /** A paid event's eCPM. */
    public void reportRevenue(String adId, double ecpm) {
        record(adId, ecpm);
    }

    /**
     * A floor-priced load did not fill: a latest price at or above that floor no longer lifts
     * the next floor.
     */
    public synchronized void reportLoadFailed(String adId, double ecpm) {
        if (getCachedEcpm(adId) >= ecpm) {
            PrefsUtil.remove(LATEST + adId);
        }
    }

    /** A new tier price for the unit becomes its latest price. */
    public synchronized void reportPrice(String adId, double ecpm) {
        putDouble(LATEST + adId, ecpm);
    }

    /**
     * A probe filled at this price; it is also the latest price of the DYNAMIC unit the probe
     * unit was paired with (reportDynamicPair).
     */
    public synchronized void saveEcpm(String adId, double ecpm) {
        record(adId, ecpm);
        String dynamicAdId = PrefsUtil.getString(PAIR + adId);
        if (dynamicAdId != null) {
            putDouble(LATEST + dynamicAdId, ecpm);
        }
    }

    /** Pairs the DYNAMIC_TEST (probe) unit with the DYNAMIC unit; mode is which of the two configured units is DYNAMIC. */
    public void reportDynamicPair(String testAdId, String dynamicAdId, int mode) {
        PrefsUtil.putString(PAIR + testAdId, dynamicAdId);
    }

    /** The unit's latest price, 0 when none. */
    public synchronized double getCachedEcpm(String adId) {
        return getDouble(LATEST + adId);
    }

    /** The mean of the unit's prices times ratio, never below the 0.01 minimum floor (also with none). */
    public synchronized double getAverageEcpm(String adId, double ratio) {
        int count = PrefsUtil.getInt(COUNT + adId, 0);
        double average = count == 0 ? 0 : getDouble(SUM + adId) / count;
        return Math.max(0.01, average * ratio);
    }

    private synchronized void record(String adId, double ecpm) {
        putDouble(LATEST + adId, ecpm);
        putDouble(SUM + adId, getDouble(SUM + adId) + ecpm);
        PrefsUtil.putInt(COUNT + adId, PrefsUtil.getInt(COUNT + adId, 0) + 1);
    }

    private static double getDouble(String key) {
        return Double.longBitsToDouble(PrefsUtil.getLong(key, Double.doubleToLongBits(0)));
    }

    private static void putDouble(String key, double value) {
        PrefsUtil.putLong(key, Double.doubleToLongBits(value));
    }
}
