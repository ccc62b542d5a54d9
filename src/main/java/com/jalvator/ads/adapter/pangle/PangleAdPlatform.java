/*
 * Starts the Pangle SDK (PAGSdk) under platform id 6 and names PangleAdProvider as its show
 * adapter. It uses the app id given at construction and the app icon from AppContextHolder. The
 * SDK reports through a PAGInitCallback whose fail and success map straight onto the InitCallback.
 * A Throwable thrown by init itself is printed and reported as a failure.
 */
package com.jalvator.ads.adapter.pangle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import adapter.AdnAdapter;
import base.AdPlatform;
import init.InitCallback;
import init.InitError;
import pangle.PangleAdProvider;
import core.AppContextHolder;

@Keep
public class PangleAdPlatform extends AdPlatform {

    private final String TAG = "PangleAdPlatform";
    private final String AppId;

    // 构造函数
    public PangleAdPlatform(String appId) {
        this.AppId = appId;
    }

    /**
     * Builds the SDK config from the given app id and icon resource id, with rendering on a
     * TextureView and multi-process support off.
     */
    private PAGConfig buildConfig(String appId, int iconId) {
        PAGConfig pagConfig = new PAGConfig.Builder()
                .appId(appId)
                .appIcon(iconId)
                .useTextureView(true)
                .supportMultiProcess(false)
                .build();
        return pagConfig;
    }

    @Override
    public void initPlatform(@NonNull final InitCallback callback) {
        try {
            PAGSdk.init(AppContextHolder.getInstance().getContext(), buildConfig(AppId, AppContextHolder.getInstance().getAppIcon()), new PAGSdk.PAGInitCallback() {
                @Override
                public void fail(int code, String msg) {
                    // Keeps the SDK's numeric code alongside its message, unlike the catch below,
                    // which has only the exception text.
                    callback.onInitFailure(getAdPlatformId(), InitError.of(code, msg));
                }

                @Override
                public void success() {
                    callback.onInitSuccess(getAdPlatformId());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onInitFailure(getAdPlatformId(), InitError.of(getAdPlatformId()+" init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getAdPlatformId() {
        return 6;
    }

    @Override
    public Class<? extends AdnAdapter> getShowAdapterClass() {
        return PangleAdProvider.class;
    }
}
