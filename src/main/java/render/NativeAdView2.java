/*
 * A RelativeLayout that looks up the ad's child views by fixed ids on every getter call, so the
 * inflated native layout must use those ids; no view is cached. The text setters write only into
 * parts that exist and are TextViews.
 */
package render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneren.truth.reading.daily.R;

/**
 * The host's native ad view: the app's native layout goes inside it, and the renderers find its
 * parts by id (ad_title, ad_desc, ad_btn, ad_media, ad_icon_media, ad_choices_container, ad_flag).
 */
public class NativeAdView2 extends RelativeLayout {

    public NativeAdView2(Context context) {
        super(context);
    }

    public NativeAdView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getTitleView() {
        return findViewById(R.id.ad_title);
    }

    public View getDescView() {
        return findViewById(R.id.ad_desc);
    }

    public View getCallToActionView() {
        return findViewById(R.id.ad_btn);
    }

    /**
     * Null when the layout has no view with this id; a view of another type under the id fails the
     * cast where the result is used.
     */
    public RelativeLayout getMediaView() {
        return findViewById(R.id.ad_media);
    }

    public RelativeLayout getAdIconView() {
        return findViewById(R.id.ad_icon_media);
    }

    public RelativeLayout getAdChoicesView() {
        return findViewById(R.id.ad_choices_container);
    }

    public TextView getAdFlagView() {
        return findViewById(R.id.ad_flag);
    }

    public void setTitle(String title) {
        setText(getTitleView(), title);
    }

    public void setDesc(String desc) {
        setText(getDescView(), desc);
    }

    public void setcallToActionViewText(String text) {
        setText(getCallToActionView(), text);
    }

    /**
     * instanceof is false for null, so a missing view is skipped as well as a non-text one.
     */
    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
