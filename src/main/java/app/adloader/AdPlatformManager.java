/*
 * Holds the registered ad network platforms and initializes each network's adapter from
 * AdnRegistry when a platform is added or when init runs. AdConfigManager adds platforms as config
 * arrives and narrows them with retainPlatforms in test mode.
 */
package app.adloader;

import android.app.Application;

import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.AdnAdapter;
import adn.AdnRegistry;

import core.AppContextHolder;

import base.AdPlatform;

public class AdPlatformManager {
    public static AdPlatformManager instance;
    public OptAdPlatformConfig platformConfig;
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public static AdPlatformManager getInstance() {
        if (instance == null) {
            synchronized (AdPlatformManager.class) {
                if (instance == null) {
                    instance = new AdPlatformManager();
                }
            }
        }
        return instance;
    }

    /**
     * The platform set is created lazily, so platforms can be added before init; the adapter
     * registered for the id, if any, is initialized on every add.
     */
    public void addPlatform(AdPlatform platform) {
        if (platformConfig == null) {
            platformConfig = new OptAdPlatformConfig();
        }

        platformConfig.addAdPlatform(platform);

        AdnAdapter adapter=AdnRegistry.getAdapter(platform.getAdPlatformId());
        if (adapter!=null){
            adapter.init(AppContextHolder.getInstance().getApplication());
        }

    }

    public AdPlatform getPlatform(int adnKey) {
        if (platformConfig==null||platformConfig.getAdPlatforms()==null){
            return null;
        }
        return platformConfig.getAdPlatforms().get(adnKey);
    }


    /**
     * The given config replaces the current one on every call, discarding platforms added before.
     * Adapters are initialized only on the first call, and null gives an empty set.
     */
    public void init(Application application, OptAdPlatformConfig platformConfig) {
        if (platformConfig == null) {
            this.platformConfig = new OptAdPlatformConfig();
        } else {
            this.platformConfig = platformConfig;
        }
        synchronized (this.initialized) {
            if (this.initialized.compareAndSet(false, true)) {

                for (int i = 0; i < this.platformConfig.getAdPlatforms().size(); i++) {
                    int platformKey = this.platformConfig.getAdPlatforms().keyAt(i);
                    AdnAdapter adnAdapter = AdnRegistry.getAdapter(platformKey);
                    if (adnAdapter != null) {
                        adnAdapter.init(application);
                    }
                }

            }

        }
    }


    /**
     * Keeps only platforms whose id is in idList; ids are collected first and removed afterwards
     * so the indexed walk stays intact. With platforms 1, 2, 3 and idList [2], ids 1 and 3 are
     * removed; a null or empty list removes nothing.
     */
    public void retainPlatforms(List<Integer> idList) {
        if (this.platformConfig == null) {
            return;
        }

        if (platformConfig.getAdPlatforms() == null || idList == null || idList.isEmpty()) {
            return;
        }

        List<Integer> ans = new ArrayList<>();
        for (int i = 0; i < this.platformConfig.getAdPlatforms().size(); i++) {
            int platformId = this.platformConfig.getAdPlatforms().keyAt(i);
            if (idList.contains(platformId)){
                // 保持
            }else{
                ans.add(platformId);
            }
        }
        for (int t : ans) {
            this.platformConfig.removeAdPlatform(t);
        }
    }
}
