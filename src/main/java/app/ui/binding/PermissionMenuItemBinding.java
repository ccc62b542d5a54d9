/*
 * Binds one settings row for a permission: a ConstraintLayout holding an action text, a barrier, a
 * check-state container, a description, a divider, an icon container with its icon, and a name.
 * inflate builds the row from the layout resource and passes it to bind. bind requires eight
 * children and either returns the holder or throws, naming the first one missing in lookup order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;

public final class PermissionMenuItemBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView actionSwitch;

  /**
   * A ConstraintLayout Barrier is a helper view that lines up against the views it references. It
   * is required here just like the visible children.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final LinearLayout checkState;

  @NonNull
  public final TextView description;

  /**
   * Typed as a plain View, so any view with this id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout iconLayout;

  @NonNull
  public final AppCompatImageView menuIcon;

  @NonNull
  public final TextView nameView;

  /**
   * Stores the nine references unchecked; callers outside bind must supply non-null views
   * themselves.
   */
  public PermissionMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionSwitch, @NonNull Barrier barrier, @NonNull LinearLayout checkState,
      @NonNull TextView description, @NonNull View divider, @NonNull LinearLayout iconLayout,
      @NonNull AppCompatImageView menuIcon, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.actionSwitch = actionSwitch;
    this.barrier = barrier;
    this.checkState = checkState;
    this.description = description;
    this.divider = divider;
    this.iconLayout = iconLayout;
    this.menuIcon = menuIcon;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row with no parent layout params, such as for a caller that adds it to a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the row root comes back for bind. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.kinj_item_settings_permission_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionMenuItemBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      // The ids are checked alphabetically, from action_switch to name, so the first missing one
      // in that order is reported.
      id = R.id.action_switch;
      TextView actionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (actionSwitch == null) {
        break missingId;
      }

      id = R.id.barrier3;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.check_state;
      LinearLayout checkState = ViewBindings.findChildViewById(rootView, id);
      if (checkState == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.line;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_icon;
      LinearLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      // Because findChildViewById is generic, the AppCompatImageView cast happens on assignment. A
      // view with this id of another type throws ClassCastException, not the missing-view error.
      AppCompatImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all eight lookups succeed. A root of another
      // type therefore fails here with ClassCastException.
      return new PermissionMenuItemBinding((ConstraintLayout) rootView, actionSwitch, barrier,
          checkState, description, divider, iconLayout, menuIcon, nameView);
    }
    // id holds the id whose lookup came back null. Its resource name makes the exception identify
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
