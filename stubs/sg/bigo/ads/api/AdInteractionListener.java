// Stand-in for the Bigo Ads SDK's interaction listener (sg.bigo.ads.api.AdInteractionListener).
package sg.bigo.ads.api;

import androidx.annotation.NonNull;

public interface AdInteractionListener {
    void onAdError(@NonNull AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
