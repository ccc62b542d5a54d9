// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.api.ATNativePrepareInfo): the views a native ad is bound to.
package com.anythink.nativead.api;

import android.view.View;

import java.util.List;

public class ATNativePrepareInfo {
    public View titleView, descView, iconView, ctaView, mainImageView, adLogoView;
    public List<View> clickViewList;

    public void setTitleView(View v) { titleView = v; }

    public void setDescView(View v) { descView = v; }

    public void setIconView(View v) { iconView = v; }

    public void setCtaView(View v) { ctaView = v; }

    public void setMainImageView(View v) { mainImageView = v; }

    public void setAdLogoView(View v) { adLogoView = v; }

    public void setClickViewList(List<View> list) { clickViewList = list; }
}
