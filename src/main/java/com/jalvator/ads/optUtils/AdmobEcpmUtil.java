package com.jalvator.ads.optUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The eCPM that AdMob paid events showed for an ad unit ("<adId>" for the unit, "<adId>_<adnId>"
 * for one network behind it): the mean of the values recorded this process, 0 before any.
 */
public class AdmobEcpmUtil {

    private static final AdmobEcpmUtil INSTANCE = new AdmobEcpmUtil();

    public static AdmobEcpmUtil getInstance() {
        return INSTANCE;
    }

    private final Map<String, double[]> sums = new HashMap<>();

    /**
     * Records a paid eCPM for the key and returns the key's new mean.
     */
    public synchronized double calculateEcpm(String key, double ecpm) {
        double[] sum = sums.get(key);
        if (sum == null) {
            sum = new double[2];
            sums.put(key, sum);
        }
        sum[0] += ecpm;
        sum[1] += 1;
        return sum[0] / sum[1];
    }

    public synchronized double getEcpm(String key) {
        double[] sum = sums.get(key);
        return sum == null ? 0 : sum[0] / sum[1];
    }
}
