package ad.loader;

import java.util.List;

/**
 * The stored-count helpers' keys are "<prefix><instanceId>": a key whose unit left the config is stale.
 */
final class StaleKeys {
    static void collect(String prefix, List<Long> instanceIds, String key, List<String> delList) {
        if (!key.startsWith(prefix)) {
            return;
        }
        try {
            if (!instanceIds.contains(Long.parseLong(key.substring(prefix.length())))) {
                delList.add(key);
            }
        } catch (NumberFormatException e) {
            delList.add(key);
        }
    }
}
