/*
 * Starts the Bigo ads SDK with the app id given at construction, reports the result under platform
 * id 19, and names BigoAdPlatform as the adapter that shows its ads. SDK debug mode follows the
 * global debug flag or a per-platform debug flag. Success arrives from the SDK's init listener,
 * while failure is reported only when initialize itself throws an Exception.
 */
package com.jalvator.ads.adapter.bigo;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import adapter.AdnAdapter;
import base.AdPlatform;
import init.InitCallback;
import init.InitError;
import ad.platform.BigoAdPlatform;
import core.AppContextHolder;
import util.CommonUtil;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

@Keep
public class BigoPlatform extends AdPlatform {

    private final String appId;

    public BigoPlatform(String appId) {
        this.appId = appId;
    }

    @Override
    public void initPlatform(@NonNull final InitCallback callback) {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            BigoAdSdk.initialize(context, new AdConfig.Builder()
                    .setAppId(appId)
                    .setDebug(CommonUtil.isDebug() || CommonUtil.isDebugPlatform(getAdPlatformId()))
                    .build(), new BigoAdSdk.InitListener() {
                @Override
                public void onInitialized() {
                    callback.onInitSuccess(getAdPlatformId());
                }
            });
        } catch (Exception e) {
            callback.onInitFailure(getAdPlatformId(), InitError.of(getAdPlatformId()+" init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getAdPlatformId() {
        return 19;
    }

    @Override
    public Class<? extends AdnAdapter> getShowAdapterClass() {
        return BigoAdPlatform.class;
    }
}
