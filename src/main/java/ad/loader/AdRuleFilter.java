package ad.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import settings.AdConfigHolder;

/**
 * The MIX and WATERFALL counterpart of CloudSmithRouter: builds a rule's load list (its groups'
 * units, minus the held-back ones, by weighted eCPM) and keeps the per-placement flag that asks
 * the loader for a full list again after an AdMob floor tier's load ended.
 */
public class AdRuleFilter {
    private static final Set<String> RELOAD = new HashSet<>();

    public static List<OptAdInfoInner> filterAds(Context context, AdPlacementData.AdPlacementRule rule, StringBuilder filterInsBuilder) {
        if (rule == null || rule.getGroups() == null || rule.getGroups().isEmpty()) {
            return Collections.emptyList();
        }
        String placementId = rule.getAdExtraInfo() != null ? rule.getAdExtraInfo().getPlacementId() : null;
        List<OptAdInfoInner> list = new ArrayList<>();
        for (GroupData group : rule.getGroups()) {
            if (group.getAdList() == null) {
                continue;
            }
            for (OptAdInfoInner adInfo : group.getAdList()) {
                if (!shouldRemove(context, placementId, adInfo, filterInsBuilder)) {
                    list.add(adInfo);
                }
            }
        }
        boolean admobDynamic = rule.getSetting() != null && ((rule.getSetting().getBinaryConfig() >> 5) & 1) == 1;
        return filter(list, admobDynamic);
    }

    /**
     * Same checks, order and tokens as CloudSmithRouter.isRequestLimited.
     */
    public static boolean shouldRemove(Context context, String placementId, OptAdInfoInner adInfo, StringBuilder filterInsBuilder) {
        return CloudSmithRouter.isRequestLimited(context, placementId, adInfo, filterInsBuilder);
    }

    /**
     * A load of an AdMob floor tier unit ended: the next round rebuilds the full list.
     */
    public static void reportAdEvent(Context context, OptAdInfoInner adInfo, long instanceId, UUID sessionId, boolean succeeded) {
        if (adInfo.getPlatformId() == 4 && (adInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.HIGH
                || adInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.MEDIUM
                || adInfo.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.FLOOR)) {
            synchronized (RELOAD) {
                RELOAD.add(adInfo.getPlacementId());
            }
        }
    }

    /**
     * Read-and-clear of the placement's flag.
     */
    public static boolean shouldReload(String placementId) {
        synchronized (RELOAD) {
            return RELOAD.remove(placementId);
        }
    }

    /**
     * Sorts by weighted eCPM, highest first, in place (equal ones keep their order; with
     * admobDynamic AdMob units keep theirs among themselves).
     */
    public static List<OptAdInfoInner> filter(List<OptAdInfoInner> list, boolean admobDynamic) {
        return CloudSmithRouter.sortByWeightSkippingAdmob(list, admobDynamic);
    }

    /**
     * The filter keeps nothing in AdStorage, so no stored key is its to drop.
     */
    public static void collectStaleKeys(AdConfigHolder config, String key, List<String> delList) {
    }
}
