/*
 * Gives typed access to the views of the perms_act_guide_usage layout: a RelativeLayout root with
 * a checkbox, a LinearLayout hint, close and hand images, a permission name text and a title text.
 * The inflate overloads inflate the layout and pass the root to bind. bind finds all six children
 * by ID in a fixed order, so a binding is only ever built with all of them present. A failed
 * lookup instead raises NullPointerException naming that view.
 */
package permission.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import com.valneren.truth.reading.daily.R;

public final class GuideUsageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  /**
   * An AppCompatCheckBox, so the layout's cb_open view must be that class or a subclass for the
   * assignment from findViewById to succeed.
   */
  @NonNull
  public final AppCompatCheckBox cbOpen;

  @NonNull
  public final LinearLayout hint;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivHand;

  @NonNull
  public final TextView tvPermissionName;

  @NonNull
  public final TextView tvTitle;

  public GuideUsageBinding(@NonNull RelativeLayout root, @NonNull AppCompatCheckBox cbOpen,
      @NonNull LinearLayout hint, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivHand, @NonNull TextView tvPermissionName,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.cbOpen = cbOpen;
    this.hint = hint;
    this.ivClose = ivClose;
    this.ivHand = ivHand;
    this.tvPermissionName = tvPermissionName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static GuideUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the returned root is detached and has no parent-derived
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand. attachToParent set to true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.perms_act_guide_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideUsageBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. After a break it holds the ID that returned null, e.g.
    // R.id.iv_hand when cb_open, hint and iv_close were found but iv_hand was not.
    missingId: {
      id = R.id.cb_open;
      AppCompatCheckBox cbOpen = rootView.findViewById(id);
      if (cbOpen == null) {
        break missingId;
      }

      id = R.id.hint;
      LinearLayout hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_hand;
      AppCompatImageView ivHand = rootView.findViewById(id);
      if (ivHand == null) {
        break missingId;
      }

      id = R.id.tv_permission_name;
      TextView tvPermissionName = rootView.findViewById(id);
      if (tvPermissionName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException after all
      // lookups have already succeeded.
      return new GuideUsageBinding((RelativeLayout) rootView, cbOpen, hint, ivClose, ivHand,
          tvPermissionName, tvTitle);
    }
    // The name comes from resources in package:id/entry form and is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
