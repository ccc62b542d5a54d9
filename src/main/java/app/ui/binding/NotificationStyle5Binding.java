/*
 * Wraps one inflated notification card layout and keeps typed references to its title row, app
 * icon, close button, content text and two buttons with their labels. Either inflate overload
 * builds the view tree from the layout resource and passes it to bind. bind resolves each required
 * child, then either returns a holder or throws an exception naming the first child it could not
 * find. The fields are final and set once in the constructor, so a holder keeps pointing at the
 * tree it was bound to.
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

public final class NotificationStyle5Binding implements ViewBinding {

  /**
   * When the holder comes from bind, this is the same object as cardView, because both are the
   * bound root cast to CardView.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout llBtn;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final LinearLayout btnA;

  @NonNull
  public final LinearLayout btnB;

  @NonNull
  public final TextView btnTextA;

  @NonNull
  public final TextView btnTextB;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the views exactly as given and checks nothing; bind is the path that ensures none of
   * them is null.
   */
  public NotificationStyle5Binding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull LinearLayout llBtn, @NonNull LinearLayout llTitle, @NonNull ImageView appIcon,
      @NonNull AppCompatImageView closeButton, @NonNull TextView contentText,
      @NonNull LinearLayout btnA, @NonNull LinearLayout btnB, @NonNull TextView btnTextA,
      @NonNull TextView btnTextB, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.llBtn = llBtn;
    this.llTitle = llTitle;
    this.appIcon = appIcon;
    this.closeButton = closeButton;
    this.contentText = contentText;
    this.btnA = btnA;
    this.btnB = btnB;
    this.btnTextA = btnTextA;
    this.btnTextB = btnTextB;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationStyle5Binding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree: with no parent there are no parent layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationStyle5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // parent; any attaching is done separately below. A non-null parent still supplies the layout
    // params for the root.
    View root = inflater.inflate(R.layout.kinj_activity_notification_style_5, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationStyle5Binding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      // If the root is not a CardView, this cast throws ClassCastException before any child lookup
      // runs.
      CardView cardView = (CardView) rootView;

      // Each id is stored in id before its lookup, so a break leaves id holding the id that
      // failed. For example, if ll_title is missing, llBtn is found, id becomes R.id.ll_title, the
      // break fires, and the later ids are never looked up.
      id = R.id.ll_btn;
      LinearLayout llBtn = ViewBindings.findChildViewById(rootView, id);
      if (llBtn == null) {
        break missingId;
      }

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
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.notification_id_content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_a;
      LinearLayout btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_b;
      LinearLayout btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_text_a;
      TextView btnTextA = ViewBindings.findChildViewById(rootView, id);
      if (btnTextA == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_text_b;
      TextView btnTextB = ViewBindings.findChildViewById(rootView, id);
      if (btnTextB == null) {
        break missingId;
      }

      id = R.id.notification_id_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view. rootView and cardView receive the same
      // object.
      return new NotificationStyle5Binding((CardView) rootView, cardView, llBtn, llTitle, appIcon,
          closeButton, contentText, btnA, btnB, btnTextA, btnTextB, titleText);
    }
    // Converts the numeric id into its full resource name so the exception message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
