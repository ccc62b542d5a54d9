// Stand-in for the TopOn/AnyThink SDK (com.anythink.splashad.unitgroup.api.CustomSplashAdapter): a custom network's splash adapter.
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    public abstract void show(Activity activity, ViewGroup container);
}
