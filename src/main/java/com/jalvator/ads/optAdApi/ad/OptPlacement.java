package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.FeatureFlags;

/**
 * What every front placement does: loads through the placement's loader and shows its ready ads.
 * The state lives per placement id, not per object, as in the SDK's loader managers and caches,
 * so a new object for the same placement (a platform view's) sees the ads loaded through another.
 * Loads go to the AdSource stand-in; see AdSource.
 */
public abstract class OptPlacement {

    private static final class State {
        boolean loading;
        boolean loadComplete;
        boolean autoLoad;
        OptAdLoadListener listener;
        final ArrayDeque<AdSource.Ad> ready = new ArrayDeque<>();
    }

    private static final Map<String, State> STATES = new HashMap<>();

    protected final String placementId;

    protected OptPlacement(String placementId) {
        this.placementId = placementId;
    }

    private State state() {
        synchronized (STATES) {
            State state = STATES.get(placementId);
            if (state == null) {
                state = new State();
                STATES.put(placementId, state);
            }
            return state;
        }
    }

    /** Whether the last load round has ended (filled or not). */
    public boolean isLoadComplete() {
        return state().loadComplete;
    }

    /**
     * Starts a load round. A manual load while one runs is refused through the listener; with
     * autoLoad the placement loads again each time its ad is shown, until stopAutoLoad.
     */
    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        State state = state();
        if (state.loading) {
            if (!autoLoad && listener != null) {
                listener.cannotConcurrencyLoadByPlacementIsLoading();
            }
            return;
        }
        state.loading = true;
        state.loadComplete = false;
        state.autoLoad = autoLoad;
        state.listener = listener;
        AdSource source = OptAdSdk.getAdSource();
        if (source == null) {
            endLoad(state, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
            return;
        }
        source.load(placementId, new AdSource.LoadCallback() {
            @Override
            public void onLoaded(AdSource.Ad ad) {
                state.ready.add(ad);
                if (state.listener != null) {
                    state.listener.onAdLoadFirst(ad.getInfo());
                }
                endLoad(state, ad.getInfo(), null);
            }

            @Override
            public void onFailed(OptAdError error) {
                endLoad(state, null, error);
            }
        });
    }

    private static void endLoad(State state, OptAdInfo info, OptAdError error) {
        state.loading = false;
        state.loadComplete = true;
        if (state.listener != null) {
            state.listener.onAdLoadEnd(error == null ? OptStatus.STATUS_SUCCESS : OptStatus.STATUS_FAILED, info, error);
        }
    }

    /** The info of the ad that would show next, or null when none is ready. */
    public OptAdInfo isReady() {
        AdSource.Ad ad = state().ready.peek();
        return ad == null ? null : ad.getInfo();
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = isReady();
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    public void stopAutoLoad() {
        state().autoLoad = false;
    }

    /**
     * A show opportunity at the position. The SDK reports it to its ad stats, which are not in
     * this build; here it is only logged.
     */
    public void shouldShow(String positionId) {
        if (FeatureFlags.enabled) {
            AdLog.d("framework", "[" + placementId + "] shouldShow " + positionId);
        }
    }

    /** Stops auto-load and releases the placement's ready ads. */
    public void destroy() {
        State state = state();
        state.autoLoad = false;
        while (!state.ready.isEmpty()) {
            state.ready.poll().destroy();
        }
    }

    /**
     * Shows the next ready ad, full screen from the activity or into the container; with none
     * ready the listener hears ERROR_SHOW_ERROR_NO_AD and null is returned. The shown ad leaves
     * the ready list, and an auto-loading placement loads the next one.
     */
    protected IRenderView showAd(Activity activity, ViewGroup container, String positionId, OptAdShowListener listener) {
        State state = state();
        AdSource.Ad ad = state.ready.poll();
        if (ad == null) {
            if (listener != null) {
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0,
                        OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
            return null;
        }
        ad.getInfo().setPositionId(positionId);
        ad.show(activity, container, listener);
        if (state.autoLoad) {
            loadAd(true, state.listener);
        }
        return ad;
    }

    /** OptAdSdk.removeCaches: drops the ready ads the platform filled. */
    public static void removeReadyAds(int platformId) {
        synchronized (STATES) {
            for (State state : STATES.values()) {
                Iterator<AdSource.Ad> iterator = state.ready.iterator();
                while (iterator.hasNext()) {
                    AdSource.Ad ad = iterator.next();
                    if (ad.getInfo().getPlatformId() == platformId) {
                        iterator.remove();
                        ad.destroy();
                    }
                }
            }
        }
    }
}
