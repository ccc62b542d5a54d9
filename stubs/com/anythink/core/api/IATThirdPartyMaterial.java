// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.IATThirdPartyMaterial): a self-rendered native ad's material.
package com.anythink.core.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(ViewGroup parent);

    String getMainImageUrl();

    String getAdChoiceIconUrl();

    Bitmap getAdLogo();
}
