// Stand-in for the Bigo Ads SDK's view (sg.bigo.ads.api.AdOptionsView).
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context) { super(context); }
}
