/*
 * Binds the seventh notification card layout, which holds three plan items, each a row paired with
 * its title text, plus a title row, app and close icons, an image, and a single button with its
 * label. inflate creates the tree from the layout resource and passes it to bind. bind checks
 * thirteen children in a fixed order and either builds the holder or throws, naming the first
 * child it could not find. The numbered fields line up by index: planItem1 pairs with planTitle1,
 * and so on up to 3.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;

public final class NotificationStyle7Binding implements ViewBinding {

  /**
   * When the holder is created by bind, this references the same object as cardView.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CardView cardView;

  /**
   * These three rows are found under ll_plan_item_1 to ll_plan_item_3, and their texts under
   * tv_plan_item_1 to tv_plan_item_3, matched by the same number.
   */
  @NonNull
  public final LinearLayout planItem1;

  @NonNull
  public final LinearLayout planItem2;

  @NonNull
  public final LinearLayout planItem3;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView planTitle1;

  @NonNull
  public final TextView planTitle2;

  @NonNull
  public final TextView planTitle3;

  /**
   * Copies the fifteen references as given and checks none of them; bind is the path that
   * guarantees they are non-null.
   */
  public NotificationStyle7Binding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull LinearLayout planItem1, @NonNull LinearLayout planItem2,
      @NonNull LinearLayout planItem3, @NonNull LinearLayout llTitle, @NonNull ImageView appIcon,
      @NonNull ImageView closeIcon, @NonNull ImageView imgView, @NonNull LinearLayout btnLayout,
      @NonNull TextView btnText, @NonNull TextView titleText, @NonNull TextView planTitle1,
      @NonNull TextView planTitle2, @NonNull TextView planTitle3) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.planItem1 = planItem1;
    this.planItem2 = planItem2;
    this.planItem3 = planItem3;
    this.llTitle = llTitle;
    this.appIcon = appIcon;
    this.closeIcon = closeIcon;
    this.imgView = imgView;
    this.btnLayout = btnLayout;
    this.btnText = btnText;
    this.titleText = titleText;
    this.planTitle1 = planTitle1;
    this.planTitle2 = planTitle2;
    this.planTitle3 = planTitle3;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationStyle7Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationStyle7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself, which bind needs to
    // cast. Attaching is handled on its own below.
    View root = inflater.inflate(R.layout.kinj_activity_notification_style_7, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationStyle7Binding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      // This cast runs first, so a root that is not a CardView fails with ClassCastException
      // before any child is searched for.
      CardView cardView = (CardView) rootView;

      // The checks follow the resource names alphabetically, not the visual layout. So
      // ll_plan_item_1 to ll_plan_item_3 are checked before ll_title, and the tv_plan_item texts
      // come last. If tv_plan_item_2 and ll_title are both missing, ll_title is the one reported.
      id = R.id.ll_plan_item_1;
      LinearLayout planItem1 = ViewBindings.findChildViewById(rootView, id);
      if (planItem1 == null) {
        break missingId;
      }

      id = R.id.ll_plan_item_2;
      LinearLayout planItem2 = ViewBindings.findChildViewById(rootView, id);
      if (planItem2 == null) {
        break missingId;
      }

      id = R.id.ll_plan_item_3;
      LinearLayout planItem3 = ViewBindings.findChildViewById(rootView, id);
      if (planItem3 == null) {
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
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_img;
      ImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.notification_id_style_1_btn;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.notification_id_style_1_btn_text;
      // findChildViewById is generic, so the TextView cast happens on assignment. A view with this
      // id of another type throws ClassCastException rather than reaching the missing-view
      // message.
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.notification_id_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_plan_item_1;
      TextView planTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (planTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_plan_item_2;
      TextView planTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (planTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_plan_item_3;
      TextView planTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (planTitle3 == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The single root object is passed as both
      // rootView and cardView.
      return new NotificationStyle7Binding((CardView) rootView, cardView, planItem1, planItem2,
          planItem3, llTitle, appIcon, closeIcon, imgView, btnLayout, btnText, titleText, planTitle1,
          planTitle2, planTitle3);
    }
    // On a break, id holds the last id assigned, which is the one whose lookup returned null. Its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
