// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.unitgroup.api.CustomNativeAdapter): a custom network's native adapter; its ads come with the bid result, so the adapter itself holds none.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
    @Override
    public boolean isAdReady() {
        return false;
    }
}
