/*
 * Binds the sixth notification card layout: a title row, app and close icons, content text, a main
 * image, a portrait image, and two buttons, the second with its own icon, each with a label.
 * inflate produces the view tree and hands it to bind. bind looks up twelve required children in a
 * fixed order and returns a holder, or throws an exception naming the first child that is absent.
 * The root itself is not looked up; it is cast and stored twice, as rootView and as cardView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;

public final class NotificationStyle6Binding implements ViewBinding {

  /**
   * This is the view returned by getRoot. When the holder comes from bind, it is the same object
   * as cardView.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final ImageView portraitImage;

  @NonNull
  public final LinearLayout btnA;

  @NonNull
  public final LinearLayout btnB;

  @NonNull
  public final AppCompatImageView btnBIcon;

  @NonNull
  public final TextView btnATextView;

  @NonNull
  public final TextView btnBText;

  @NonNull
  public final TextView titleText;

  /**
   * Assigns each argument to its field without validation; only bind guarantees that all fourteen
   * are present.
   */
  public NotificationStyle6Binding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull LinearLayout llTitle, @NonNull ImageView appIcon, @NonNull ImageView closeIcon,
      @NonNull TextView contentText, @NonNull ImageView imgView, @NonNull ImageView portraitImage,
      @NonNull LinearLayout btnA, @NonNull LinearLayout btnB, @NonNull AppCompatImageView btnBIcon,
      @NonNull TextView btnATextView, @NonNull TextView btnBText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.llTitle = llTitle;
    this.appIcon = appIcon;
    this.closeIcon = closeIcon;
    this.contentText = contentText;
    this.imgView = imgView;
    this.portraitImage = portraitImage;
    this.btnA = btnA;
    this.btnB = btnB;
    this.btnBIcon = btnBIcon;
    this.btnATextView = btnATextView;
    this.btnBText = btnBText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationStyle6Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationStyle6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root, which bind expects.
    // Attaching happens below only when the caller asks for it.
    View root = inflater.inflate(R.layout.kinj_activity_notification_style_6, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since addView is invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationStyle6Binding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      // If the root is not a CardView, this throws ClassCastException before any child lookup.
      CardView cardView = (CardView) rootView;

      // The lookups run in alphabetical order of resource name, so the first missing view in that
      // order is reported. If both notification_id_img and ll_title are missing, ll_title is
      // named.
      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.notification_id_app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.notification_id_img;
      ImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.notification_id_portrait;
      ImageView portraitImage = ViewBindings.findChildViewById(rootView, id);
      if (portraitImage == null) {
        break missingId;
      }

      id = R.id.notification_id_style_4_btn_a;
      LinearLayout btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.notification_id_style_4_btn_b;
      LinearLayout btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.notification_id_style_4_btn_b_icon;
      // findChildViewById has a generic return type, so the cast to AppCompatImageView happens on
      // assignment. A view with this id but another type throws ClassCastException instead of
      // being reported as missing.
      AppCompatImageView btnBIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnBIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_style_6_btn_a_text;
      TextView btnATextView = ViewBindings.findChildViewById(rootView, id);
      if (btnATextView == null) {
        break missingId;
      }

      id = R.id.notification_id_style_6_btn_b_text;
      TextView btnBText = ViewBindings.findChildViewById(rootView, id);
      if (btnBText == null) {
        break missingId;
      }

      id = R.id.notification_id_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Only reached when all twelve lookups succeeded. The same root object fills both the
      // rootView and cardView parameters.
      return new NotificationStyle6Binding((CardView) rootView, cardView, llTitle, appIcon,
          closeIcon, contentText, imgView, portraitImage, btnA, btnB, btnBIcon, btnATextView,
          btnBText, titleText);
    }
    // id still holds the id whose lookup returned null. getResourceName turns it into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
