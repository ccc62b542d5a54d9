// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.api.ATNativeAdView): the view a native ad is rendered in.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) { super(context); }
}
