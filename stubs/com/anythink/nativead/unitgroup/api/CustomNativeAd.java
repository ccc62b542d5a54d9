// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.unitgroup.api.CustomNativeAd): the native ad a custom network hands TopOn with its bid.
package com.anythink.nativead.unitgroup.api;

import java.util.Map;

public class CustomNativeAd {
    private Map<String, Object> networkInfoMap;

    public void setNetworkInfoMap(Map<String, Object> networkInfoMap) {
        this.networkInfoMap = networkInfoMap;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return networkInfoMap;
    }
}
