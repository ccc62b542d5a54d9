/*
 * Starts Meta Audience Network under platform id 11 and names MetaAdProvider as its show adapter.
 * initPlatform takes the Application from AppContextHolder and passes it to initSdk. initSdk turns
 * on the SDK debugger in debug mode and then starts initialization with an AudienceInitListener.
 * That listener is an inner class that reads the outer platform id and maps the SDK's InitResult
 * onto the callback.
 */
package com.jalvator.ads.adapter.facebook;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import adapter.AdnAdapter;
import base.AdPlatform;
import init.InitCallback;
import init.InitError;
import app.ads.meta.MetaAdProvider;
import core.AppContextHolder;
import util.CommonUtil;

@Keep
public class FaceBookAdPlatform extends AdPlatform {

    private static final String TAG = "FaceBookAdPlatform";

    public static final int defaultValue = 0;

    private void initSdk(Application application, @NonNull InitCallback callback) {
        //打开调试模式，会打印日志
        boolean isDebug = CommonUtil.isDebug();
        // The debugger is switched on before initialize, so it is already active while the SDK
        // starts.
        if (isDebug || CommonUtil.isDebugPlatform(getAdPlatformId())) {
            AdSettings.turnOnSDKDebugger(application);
        }

        AudienceNetworkAds
                .buildInitSettings(application)
                .withInitListener(new AudienceInitListener(application, callback))
                .initialize();
    }
    @Override
    public void initPlatform(@NonNull InitCallback callback) {
        initSdk(AppContextHolder.getInstance().getApplication(), callback);
    }

    @Override
    public int getAdPlatformId() {
        return 11;
    }

    @Override
    public Class<? extends AdnAdapter> getShowAdapterClass() {
        return MetaAdProvider.class;
    }

    /**
     * 将 Audience Network 的初始化结果转交给回调
     */
    public class AudienceInitListener implements AudienceNetworkAds.InitListener {

        public final InitCallback callback;

        public AudienceInitListener(Context context, InitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
            // A failed result passes the SDK's own message to InitError, without the platform-id
            // prefix used elsewhere. If anything in the try throws, including the callback's own
            // success handler, onInitFailure is called with the same SDK message, so a callback
            // can see success followed by failure.
            try {
                if (initResult.isSuccess()) {
                    callback.onInitSuccess(getAdPlatformId());
                } else {
                    callback.onInitFailure(getAdPlatformId(), InitError.of(initResult.getMessage()));
                }
            } catch (Throwable e) {
                callback.onInitFailure(getAdPlatformId(), InitError.of(initResult.getMessage()));
            }
        }
    }
}
