package com.jalvator.ads.optActualAd.nativeadrender;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The box a native ad's network "ad choices" mark goes in.
 */
public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context) {
        super(context);
    }
}
