package com.jalvator.ads.ad.data;

import java.util.List;

/**
 * Server-wide ad settings. testModeAdnId lists the networks kept in test mode.
 */
public class GlobalConfig {
    private List<Integer> testModeAdnId;
    private int dynamicMode;

    public List<Integer> getTestModeAdnId() {
        return testModeAdnId;
    }

    public int getDynamicMode() {
        return dynamicMode;
    }
}
