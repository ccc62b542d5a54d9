package settings;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server ad config in the form its readers use, built from one reply (fromAsset: read from
 * the app's bundled config rather than the server or cache).
 */
public class AdConfigHolder {
    private final HashMap<Integer, AdnData> adnDataMap = new HashMap<>();
    private final HashMap<Integer, Boolean> adnSwitches = new HashMap<>();
    private final Map<String, AdPlacementData> placements = new HashMap<>();
    private final List<Double> topxRevenueLevels = new ArrayList<>();
    private GlobalConfig globalConfig;
    private final boolean fromAsset;

    public AdConfigHolder(AdConfigRsp rsp, boolean fromAsset) {
        this.fromAsset = fromAsset;
        AdConfigRsp.AdConfigData data = rsp != null ? rsp.getAdConfigData() : null;
        if (data == null) {
            return;
        }
        if (data.getAdnData() != null) adnDataMap.putAll(data.getAdnData());
        if (data.getAdnSwitches() != null) adnSwitches.putAll(data.getAdnSwitches());
        if (data.getPlacements() != null) placements.putAll(data.getPlacements());
        if (data.getTopxRevenueLevels() != null) {
            topxRevenueLevels.addAll(data.getTopxRevenueLevels());
            // Highest level first.
            Collections.sort(topxRevenueLevels, Collections.reverseOrder());
        }
        globalConfig = data.getGlobalConfig();
    }

    public HashMap<Integer, AdnData> getAdnDataMap() {
        return adnDataMap;
    }

    public HashMap<Integer, Boolean> getAdnSwitches() {
        return adnSwitches;
    }

    public Map<String, AdPlacementData> getPlacements() {
        return placements;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Revenue levels, highest first.
     */
    public List<Double> getTopxRevenueLevels() {
        return topxRevenueLevels;
    }

    /**
     * The placement's first rule for this network type (a rule that names no network types is
     * for any); null when the placement or such a rule is missing.
     */
    public AdPlacementData.AdPlacementRule getPlacementRule(String placement, String networkType) {
        AdPlacementData data = placements.get(placement);
        if (data == null || data.getRules() == null) {
            return null;
        }
        for (AdPlacementData.AdPlacementRule rule : data.getRules()) {
            if (rule != null && (rule.getNetworks() == null || rule.getNetworks().isEmpty()
                    || rule.getNetworks().contains(networkType))) {
                return rule;
            }
        }
        return null;
    }
}
