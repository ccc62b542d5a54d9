// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.api.ATNativeImageView): an image view given a URL (nothing is fetched here).
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public String imageUrl;

    public ATNativeImageView(Context context) { super(context); }

    public void setImage(String url) { imageUrl = url; }
}
