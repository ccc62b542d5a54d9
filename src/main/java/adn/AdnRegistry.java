package adn;

import android.util.SparseArray;

import adapter.AdnAdapter;
import app.adloader.AdPlatformManager;
import base.AdPlatform;

/**
 * One AdnAdapter per registered network, made from its platform's getShowAdapterClass() on first use.
 */
public class AdnRegistry {
    private static final SparseArray<AdnAdapter> ADAPTERS = new SparseArray<>();

    /**
     * Null when the network is not registered or its adapter cannot be made.
     */
    public static synchronized AdnAdapter getAdapter(int platformId) {
        AdnAdapter adapter = ADAPTERS.get(platformId);
        if (adapter == null) {
            AdPlatform platform = AdPlatformManager.getInstance().getPlatform(platformId);
            if (platform == null || platform.getShowAdapterClass() == null) {
                return null;
            }
            try {
                adapter = platform.getShowAdapterClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                return null;
            }
            ADAPTERS.put(platformId, adapter);
        }
        return adapter;
    }
}
