/*
 * Starts the TopOn (ATSDK) SDK under platform id 26 with the app id and key given at construction,
 * and names ToponAdapter as its show adapter. In debug mode it first sets up network logging, the
 * integration check, a debugger config and a device-info log, all before ATSDK.init. It also keeps
 * a thread-safe set of ad ids that callers can add, remove and query.
 */
package com.jalvator.ads.adapter.topon;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.anythink.core.api.ATDebuggerConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import adapter.AdnAdapter;
import base.AdPlatform;
import init.InitCallback;
import init.InitError;
import app.ads.topon.ToponAdapter;
import core.AppContextHolder;
import util.CommonUtil;

@Keep
public class ToponPlatform extends AdPlatform {

    private String appId;
    private String appKey;
    /**
     * Wrapped with Collections.synchronizedSet, so single add, remove and contains calls from
     * different threads do not corrupt it. Adding the same id twice keeps one entry, and removing
     * an absent id does nothing.
     */
    private Set<String> loadAdList = Collections.synchronizedSet(new HashSet<String>());

    public ToponPlatform(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void initPlatform(@NonNull final InitCallback callback) {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            // 调试模式下打开 SDK 日志与集成检查
            if (CommonUtil.isDebug() || CommonUtil.isDebugPlatform(getAdPlatformId())) {
                ATSDK.setNetworkLogDebug(true);

                ATSDK.integrationChecking(context);
                ATSDK.setDebuggerConfig(context, "TEST_DEVICE_ID", new ATDebuggerConfig.Builder(66).build());
                ATSDK.testModeDeviceInfo(context, new DeviceInfoCallback() {
                    @Override
                    public void deviceInfo(String s) {
                        Log.i("ToponLog", "deviceInfo: " + s);
                    }
                });
            }
            ATSDK.init(context, appId, appKey);
            // Success is reported as soon as ATSDK.init returns without throwing; no SDK callback
            // is awaited. Only an Exception from this block leads to failure.
            callback.onInitSuccess(getAdPlatformId());
        } catch (Exception e) {
            callback.onInitFailure(getAdPlatformId(), InitError.of(getAdPlatformId()+" init fail:" + e.getMessage()));
        }
    }

    public void addLoadedAdId(String adId) {
        loadAdList.add(adId);
    }

    public void removeLoadedAdId(String adId) {
        loadAdList.remove(adId);
    }

    public boolean hasLoadedAdId(String adId) {
        return loadAdList.contains(adId);
    }

    @Override
    public int getAdPlatformId() {
        return 26;
    }

    @Override
    public Class<? extends AdnAdapter> getShowAdapterClass() {
        return ToponAdapter.class;
    }
}
