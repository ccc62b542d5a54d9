// Stand-in for the Bigo Ads SDK's view (sg.bigo.ads.api.AdIconView).
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) { super(context); }
}
