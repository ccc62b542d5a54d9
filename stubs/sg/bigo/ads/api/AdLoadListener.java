// Stand-in for the Bigo Ads SDK's load listener (sg.bigo.ads.api.AdLoadListener).
package sg.bigo.ads.api;

import androidx.annotation.NonNull;

public interface AdLoadListener<T> {
    void onAdLoaded(@NonNull T ad);

    void onError(@NonNull AdError error);
}
