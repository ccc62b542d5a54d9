// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATSDK): init and debug switches, and the fills its ads get here.
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    /** Network firm id (2 AdMob, 1 Meta, 59 Bigo, other numbers other networks) and eCPM (USD) of the next fills. */
    public static int fillFirmId = 1;
    public static double fillEcpm = 1.0;
    public static String appId;
    public static String appKey;
    public static boolean networkLogDebug;
    /** eCPM of each filled placement and ad source id, which customContentReviewResult checks against. */
    static final Map<String, Double> FILLED_ECPM = new HashMap<>();

    public static void setNetworkLogDebug(boolean debug) { networkLogDebug = debug; }

    public static void integrationChecking(Context context) { }

    public static void setDebuggerConfig(Context context, String deviceId, ATDebuggerConfig config) { }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) { callback.deviceInfo("{\"android_id\":\"stand-in\"}"); }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    /** The fill a load of this placement gets; an AdMob fill (firm 2) carries its paid value as AdMob reports it. */
    public static ATAdInfo fill(String placementId) {
        String sourceId = placementId + "-" + fillFirmId;
        Map<String, Object> ext = new HashMap<>();
        if (fillFirmId == 2) {
            ext.put("precision_type", 1);
            ext.put("value_micros", Math.round(fillEcpm * 1000));
        }
        synchronized (FILLED_ECPM) {
            FILLED_ECPM.put(placementId, fillEcpm);
            FILLED_ECPM.put(sourceId, fillEcpm);
        }
        return new ATAdInfo(placementId, sourceId, fillFirmId, fillEcpm, ext);
    }
}
