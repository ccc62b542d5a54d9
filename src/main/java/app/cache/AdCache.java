/*
 * Keeps per-scene lists of loaded ad instances sorted by ecpm, highest first, and hands them out
 * for display. addAd files a new ad under every scene in the group that placementGroups maps its
 * ad id to, then wakes one waiting show listener per scene in that group. The getters walk a
 * scene's list from the front. They prune entries whose actual ad is missing or invalid, or whose
 * platform is absent or not initialized, and return the first survivor without removing it.
 * removeAd and clear take ads out of every list. The caches map is the lock for list edits, taken
 * inside the instance lock that most methods also hold.
 */
package app.cache;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.adloader.AdConfigManager2;
import app.adloader.AdPlatformManager;
import app.config.FeatureFlags;
import instance.AdInstance;
import base.AdPlatform;

/**
 * T is bound to AdInstance so entries can be ranked by getEcpm and checked through getActualAd and
 * getInnerInfo.
 */
public class AdCache<T extends AdInstance<?>> {

    /**
     * Scene to its ad list, kept in descending ecpm order by insertSorted; lists are created
     * lazily and this class never removes a key from the map, it only empties lists.
     */
    public final Map<String, List<T>> caches = new HashMap<>();
    /**
     * Scene to listeners waiting for an ad to arrive; the newest listener sits at the front and is
     * the first one addAd notifies.
     */
    public Map<String, LinkedBlockingDeque<OptAdRenderShowListener>> listenersByPlacement = new HashMap<>();
    /**
     * Scene to a callback telling whether a load request for that scene is in progress, registered
     * through setRequestState.
     */
    public Map<String, RequestState> requestStates = new HashMap<>();
    /**
     * Ad id to the scenes that share its ads; addAd appends the adding scene to the group when
     * missing, so one ad lands in every listed scene's cache.
     */
    public Map<String, List<String>> placementGroups = new HashMap<>();

    public void setRequestState(String scene, RequestState requestState) {
        requestStates.put(scene, requestState);
    }

    /**
     * The group is looked up by the ad's own ad id, and a scene not yet in it is appended first,
     * so the ad always reaches the scene it was added for. E.g. group [A, B] and scene C: the ad
     * is inserted into lists A, B and C, and C stays in the group for later ads with that id.
     */
    public synchronized void addAd(String scene, T ad) {
        String pvKey = ad.getInnerInfo().getAdId();
        List<String> group = placementGroups.get(pvKey);
        if (group == null) {
            group = new ArrayList<>();
            placementGroups.put(pvKey, group);
        }
        if (group.isEmpty() || !group.contains(scene)) {
            group.add(scene);
        }
        List<T> cacheList;

        for (String key : group) {
            cacheList = caches.get(key);
            if (cacheList == null) {
                cacheList = new ArrayList<>();
                caches.put(key, cacheList);
            }
            // List edits also hold the caches lock, the same lock the pruning loops take while
            // iterating these lists.
            synchronized (caches) {
                insertSorted(cacheList, ad);
            }
        }
        // Notification runs only after every list holds the ad, so a woken listener can already
        // find it through getAvailable; each scene's queue gives up at most one listener per added
        // ad.
        for (String key : group) {
            LinkedBlockingDeque<OptAdRenderShowListener> listenerDeque = listenersByPlacement.get(key);
            if (null != listenerDeque) {
                OptAdRenderShowListener l = listenerDeque.pollFirst();
                if (l != null) {
                    l.onAdDelayReady();
                }
            }
        }
        // Debug dump of every scene's cache contents, written only when the feature flag is on.
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + scene + "] ===============================");
        }
        Iterator<Map.Entry<String, List<T>>> entryIterator = caches.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<T>> en = entryIterator.next();
            for (T ins : en.getValue()) {
                boolean logEnabled = FeatureFlags.enabled;
                if (logEnabled) {
                    AdLog.d("algorithm", "[" + scene + "] get cache ==========");
                }
                if (null != ins && logEnabled) {
                    AdLog.d("algorithm", "[" + scene + "] cache:" + ins.getInstanceName() + " ecpm:" + ins.getEcpm());
                }
            }
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + scene + "] ===============================");
        }
    }

    /**
     * Puts ad before the first entry with a strictly lower ecpm, so equal prices keep arrival
     * order. E.g. ecpms [5, 3, 1] plus 3: 3>5 and 3>3 fail, 3>1 at index 2 gives [5, 3, 3, 1];
     * plus 0 reaches the last index and is appended. Without the break, the entry shifted to i+1
     * would match again and the ad would be inserted over and over.
     */
    public final void insertSorted(List<T> ads, T ad) {
        if (ads.isEmpty()) {
            ads.add(ad);
        } else {
            for (int i = 0; i < ads.size(); i++) {
                if (ad.getEcpm() > ads.get(i).getEcpm()) {
                    ads.add(i, ad);
                    break;
                } else if (i == ads.size() - 1) {
                    // if the ad has the lowest price
                    ads.add(ad);
                    break;
                }
            }
        }
    }

    /**
     * The newest listener goes to the front. When all 30 slots are taken, the one at the back, the
     * oldest still waiting, is dropped without being notified.
     */
    public synchronized void addWaitingListener(String scene, OptAdRenderShowListener listener) {
        LinkedBlockingDeque<OptAdRenderShowListener> listeners = listenersByPlacement.get(scene);
        if (null == listeners) {
            listeners = new LinkedBlockingDeque<>(30);
            listenersByPlacement.put(scene, listeners);
        }

        if (listeners.remainingCapacity() <= 0) {
            listeners.pollLast();
        }
        listeners.offerFirst(listener);
    }

    /**
     * Sweeps every scene. It removes null entries, entries whose actual ad is missing or invalid,
     * entries without inner info, and entries whose platform AdPlatformManager does not know or
     * reports as not initialized.
     */
    public synchronized void removeInvalid() {
        synchronized (caches) {
            Iterator<Map.Entry<String, List<T>>> entryIterator = caches.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, List<T>> en = entryIterator.next();
                Iterator<T> iterator = en.getValue().iterator();
                while (iterator.hasNext()) {
                    T ins = iterator.next();
                    if (null == ins || ins.getActualAd() == null || ins.getActualAd().isInvalid()) {
                        iterator.remove();
                    } else {
                        if (ins.getInnerInfo() == null) {
                            iterator.remove();
                        } else {
                            int sdkId = ins.getInnerInfo().getPlatformId();
                            AdPlatform platform = AdPlatformManager.getInstance().getPlatform(sdkId);
                            if (platform == null || !platform.isInitSucceed()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the scene's whole waiting queue; those listeners are no longer reachable by addAd.
     */
    public synchronized void removeWaitingListeners(String scene) {
        listenersByPlacement.remove(scene);
    }

    /**
     * Counts entries with a valid actual ad and removes the rest as a side effect. Unlike
     * getAvailable it does not check inner info or platform init, so the count can exceed what
     * getAvailable will yield. An unknown scene gives 0 without creating a list.
     */
    public synchronized int countAvailable(String scene) {
        List<T> cacheList = caches.get(scene);
        int count = 0;
        if (null == cacheList) return count;
        synchronized (caches) {
            Iterator iterator = cacheList.iterator();
            while (iterator.hasNext()) {
                T ins = (T)iterator.next();
                if (null == ins || ins.getActualAd() == null || ins.getActualAd().isInvalid()) {
                    iterator.remove();
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    // 根据scene，获取缓存列表中下一个可用的ins
    public synchronized T getAvailable(String scene) {
        // Because lists are sorted, the first survivor is the highest-ecpm usable ad. It stays in
        // the list, so repeated calls return the same ad until removeAd takes it out.
        List<T> cacheList = caches.get(scene);
        if (cacheList == null) return null;
        synchronized (caches) {
            Iterator iterator = cacheList.iterator();
            while (iterator.hasNext()) {
                T ins = (T)iterator.next();
                if (null != ins && ins.getActualAd() != null && !ins.getActualAd().isInvalid()) {
                    if (ins.getInnerInfo() == null) {
                        iterator.remove();
                        continue;
                    }
                    int sdkId = ins.getInnerInfo().getPlatformId();
                    AdPlatform platform = AdPlatformManager.getInstance().getPlatform(sdkId);
                    // An uninitialized platform drops the entry and, when config and assist
                    // callback exist, asks for an SDK reinit; this repeats for each such entry met
                    // in the walk.
                    if (platform == null || !platform.isInitSucceed()) {
                        if (null != AdConfigManager2.getInstance().getConfig() && null != AdConfigManager2.getInstance().getConfig().getAssistCallback()) {
                            AdConfigManager2.getInstance().getConfig().getAssistCallback().reInitSdk();
                        }
                        iterator.remove();
                        continue;
                    }
                    return ins;
                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getAvailable, but it returns only an ad of the given platform id. Valid ads of
     * other platforms are skipped and kept, while invalid or info-less entries are still pruned.
     */
    public synchronized T getAvailableForPlatform(String scene, int platform) {
        List<T> cacheList = caches.get(scene);
        if (cacheList == null) return null;
        synchronized (caches) {

            Iterator iterator = cacheList.iterator();
            while (iterator.hasNext()) {
                T ins = (T)iterator.next();
                if (null != ins && ins.getActualAd() != null && !ins.getActualAd().isInvalid()) {

                    if (ins.getInnerInfo() == null) {
                        iterator.remove();
                        continue;
                    }

                    int sdkId = ins.getInnerInfo().getPlatformId();
                    if (platform == sdkId) {
                        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(platform);
                        if (adPlatform == null || !adPlatform.isInitSucceed()) {
                            if (null != AdConfigManager2.getInstance().getConfig() && null != AdConfigManager2.getInstance().getConfig().getAssistCallback()) {
                                AdConfigManager2.getInstance().getConfig().getAssistCallback().reInitSdk();
                            }
                            iterator.remove();
                            continue;
                        }
                        return ins;
                    }

                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, creating and registering an empty one for an unknown
     * scene; a caller's edits change the cache directly.
     */
    public synchronized List<T> getCacheList(String scene) {
        List<T> cacheList = caches.get(scene);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
            caches.put(scene, cacheList);
        }
        return cacheList;
    }

    /**
     * Removes the instance from every scene list by equals, so an ad shared across a group
     * disappears everywhere at once; null input is ignored.
     */
    public synchronized void removeAd(T data) {
        if (data == null) return;

        // remove ad from all cacheList
        synchronized (caches) {
            Iterator<Map.Entry<String, List<T>>> iterator = caches.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<T>> entry = iterator.next();
                List<T> list = entry.getValue();
                if (null != list && !list.isEmpty()) {
                    list.remove(data);
                }
            }
        }

        String scene = data.getPlacementId();
        RequestState requestState = requestStates.get(scene);
        if (requestState != null) {
            if (!requestState.isRequesting()) {
                // if is not requesting, check if other placement is requesting
                if (data.getActualAd() != null) {
                    List<String> group = placementGroups.get(data.getActualAd().getAdId());
                    if (group != null) {
                        for (String key : group) {
                            if (key.equals(scene)) continue;
                            requestState = requestStates.get(key);
                            if (requestState != null && requestState.isRequesting()) {
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            // if requestState is null, check if other placement is requesting
            if (data.getActualAd() != null) {
                List<String> group = placementGroups.get(data.getActualAd().getAdId());
                if (group != null) {
                    for (String key : group) {
                        if (key.equals(scene)) continue;
                        requestState = requestStates.get(key);
                        if (requestState != null && requestState.isRequesting()) {
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Drops the scene's cached ads (from every list of their group).
     */
    public synchronized void clear(String scene) {
        // Iterates a copy because removeAd edits this same list; walking the live ArrayList while
        // removing from it would throw ConcurrentModificationException.
        for (T ad : new ArrayList<>(getCacheList(scene))) {
            removeAd(ad);
        }
    }

    /**
     * Removes, across all scenes, every ad whose platform id equals the argument, plus the
     * invalid, info-less or uninitialized entries that removeInvalid also drops. E.g. platform 3
     * with a list of ads from platforms [3, 5]: only the platform 5 ad stays, and only if its
     * platform is initialized.
     */
    public synchronized void removeExceptPlatform(int platform) {
        synchronized (caches) {
            Iterator<Map.Entry<String, List<T>>> entryIterator = caches.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, List<T>> en = entryIterator.next();
                Iterator<T> iterator = en.getValue().iterator();
                while (iterator.hasNext()) {
                    T ins = iterator.next();
                    if (null == ins || ins.getActualAd() == null || ins.getActualAd().isInvalid()) {
                        iterator.remove();
                    } else {
                        if (ins.getInnerInfo() == null) {
                            iterator.remove();
                        } else {
                            int sdkId = ins.getInnerInfo().getPlatformId();
                            AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(sdkId);
                            if (sdkId == platform || adPlatform == null || !adPlatform.isInitSucceed()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the group map by reference, so later addAd calls append scenes into the map the
     * caller passed.
     */
    public void setPlacementGroups(Map<String, List<String>> placementGroups) {
        this.placementGroups = placementGroups;
    }

    /**
     * Same filtering as removeExceptPlatform, but only on the list keyed by scene; other scenes
     * are untouched, and a scene with no list changes nothing.
     */
    public synchronized void removeExceptPlatformInPlacement(int platform, String scene) {
        synchronized (caches) {
            Iterator<Map.Entry<String, List<T>>> entryIterator = caches.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, List<T>> en = entryIterator.next();
                if (!en.getKey().equals(scene)) {
                    continue;
                }
                Iterator<T> iterator = en.getValue().iterator();
                while (iterator.hasNext()) {
                    T ins = iterator.next();
                    if (null == ins || ins.getActualAd() == null || ins.getActualAd().isInvalid()) {
                        iterator.remove();
                    } else {
                        if (ins.getInnerInfo() == null) {
                            iterator.remove();
                        } else {
                            int sdkId = ins.getInnerInfo().getPlatformId();
                            AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(sdkId);
                            if (sdkId == platform || adPlatform == null || !adPlatform.isInitSucceed()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplied per scene through setRequestState so the cache can ask whether a load for that
     * scene is still running.
     */
    public interface RequestState {
        boolean isRequesting();
    }
}
