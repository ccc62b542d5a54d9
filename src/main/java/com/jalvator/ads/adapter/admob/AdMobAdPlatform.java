/*
 * Starts the Google Mobile Ads SDK under platform id 4 and names AppOpenAdProvider as the adapter
 * that shows its ads. initPlatform passes one task to TaskScheduler.executeTask. Inside that task
 * the SDK is initialized, a delayed mute is scheduled, debug test-device settings are applied, and
 * only then is success reported. A Throwable from any of these steps becomes an init failure whose
 * message holds the platform id and the exception text.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ads.admob.AdmobAdUtils;
import ads.admob.AppOpenAdProvider;
import base.AdPlatform;
import init.InitCallback;
import init.InitError;
import app.adloader.AdConfigManager2;
import core.AppContextHolder;
import util.CommonUtil;
import ads.lifecycle.TaskScheduler;
import adapter.AdnAdapter;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

@Keep
public class AdMobAdPlatform extends AdPlatform {

    /**
     * Runs only when the app is in debug or this platform id is flagged for debug. In that case
     * the current device's hashed id, from AdmobAdUtils, becomes the single test device in the
     * global request configuration.
     */
    private void initializeExtras(Context context) {
        //初始化额外参数
        boolean testMode = CommonUtil.isDebug() || CommonUtil.isDebugPlatform(getAdPlatformId());
        if (testMode) {//Debug测试模式
            final RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList(AdmobAdUtils.getDeviceIdHash(context)))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

    @Override
    public void initPlatform(@NonNull final InitCallback callback) {
        final Context context = AppContextHolder.getInstance().getContext();
        TaskScheduler.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(context);
                    initAppMuted();
                    initializeExtras(context);
                    callback.onInitSuccess(getAdPlatformId());
                } catch (Throwable e) {
                    callback.onInitFailure(getAdPlatformId(), InitError.of(getAdPlatformId()+" init fail:" + e.getMessage()));
                }
            }
        });
    }

    private void initAppMuted() {
        // Runs 100 ms later on the main thread, possibly after success has already been reported.
        // When app mute is on in the config, it sets both the muted flag and volume 0.0. Its own
        // catch keeps errors from reaching initPlatform's catch, so they cannot turn a successful
        // init into a failure.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean muted = AdConfigManager2.getInstance().isAppMuteEnabled();
                    if (muted) {
                        MobileAds.setAppMuted(true);
                        MobileAds.setAppVolume(0.0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100); // 延迟100ms执行
    }

    @Override
    public int getAdPlatformId() {
        return 4;
    }

    @Override
    public Class<? extends AdnAdapter> getShowAdapterClass() {
        return AppOpenAdProvider.class;
    }
}
