// Stand-in for the Bigo Ads SDK (sg.bigo.ads.BigoAdSdk): init answers at once, no network.
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;

public class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        listener.onInitialized();
    }
}
