package adapter;

import model.AdInfo;

/**
 * Hears what one ad object reports: the platform id is that of the network that filled it when it
 * mediates others, else -1. The ad's owner implements what it needs.
 */
public interface AdEventListener {
    default void onLoaded(int platformId) {}

    default void onLoadFailed(int code, int sdkCode, String message) {}

    default void onShown(int platformId) {}

    default void onShowFailed(int code, int sdkCode, String message) {}

    default void onImpression() {}

    default void onClicked(int platformId) {}

    default void onOpened() {}

    default void onClosed() {}

    default void onRewarded(int amount, int platformId) {}

    default void onPaid(AdInfo info) {}

    default void onRevenue(AdInfo info) {}

    default void onBidEcpm(double ecpm, int platformId) {}

    default void onBidFailed(int platformId) {}

    default void onLoadReset() {}
}
