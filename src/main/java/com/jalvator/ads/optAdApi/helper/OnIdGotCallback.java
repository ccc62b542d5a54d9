package com.jalvator.ads.optAdApi.helper;

/**
 * Answers the SDK's request for the app's id (see OptAdSdkConfig.IdCallback).
 */
public interface OnIdGotCallback {
    void onIdGot(String id, String idType);
}
