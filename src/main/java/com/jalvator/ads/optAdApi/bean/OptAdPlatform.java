/*
 * Turns a numeric platform id into the network's display name through a single switch, with no
 * state.
 */
package com.jalvator.ads.optAdApi.bean;

/**
 * Names of the ad networks by platform id (the ids AdPlatformFactory creates).
 */
public class OptAdPlatform {

    /**
     * Ids without a case, such as 0, 3, 8, 16, 18, 27, anything above 35 or any negative id, fall
     * to the default: getPlatFormName(26) gives "TopOn", while getPlatFormName(-1), the
     * subPlatformId OptAdInfo keeps when no mediated network is set, gives "unknown".
     */
    public static String getPlatFormName(int platformId) {
        switch (platformId) {
            case 1: return "PubMatic";
            case 2: return "PubNative";
            case 4: return "Admob";
            case 5: return "Smaato";
            case 6: return "Pangle";
            case 7: return "IronSource";
            case 9: return "AppLovin";
            case 10: return "Unity";
            case 11: return "Meta";
            case 12: return "Vungle";
            case 13: return "InMobi";
            case 14: return "Mintegral";
            case 15: return "Tapjoy";
            case 17: return "Fyber";
            case 19: return "Bigo";
            case 20: return "Max";
            case 21: return "Line";
            case 22: return "TradPlus";
            case 23: return "HiSavana";
            case 24: return "Helium";
            case 25: return "MyTarget";
            case 26: return "TopOn";
            case 28: return "A4G";
            case 29: return "GAM";
            case 30: return "Kwai";
            case 31: return "Startio";
            case 32: return "RekLamup";
            case 33: return "Yandex";
            case 34: return "Amazon";
            case 35: return "Zmaticoo";
            // Callers always get a string, never null, so the name can be used without a null
            // check.
            default: return "unknown";
        }
    }
}
