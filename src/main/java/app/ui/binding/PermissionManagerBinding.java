/*
 * Binds the permission manager screen, a LinearLayout holding two KinjPermissionMenuItemView
 * entries, one for auto start and one for notifications. inflate creates the tree and passes it to
 * bind. bind requires both entries and either returns the holder or throws, naming the one that is
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;
import com.valneren.verse.widget.KinjPermissionMenuItemView;

public final class PermissionManagerBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final KinjPermissionMenuItemView permissionAutoStart;

  @NonNull
  public final KinjPermissionMenuItemView notificationItem;

  /**
   * The autoStartItem parameter is stored in permissionAutoStart. No argument is checked here.
   */
  public PermissionManagerBinding(@NonNull LinearLayout rootView,
      @NonNull KinjPermissionMenuItemView autoStartItem,
      @NonNull KinjPermissionMenuItemView notificationItem) {
    this.rootView = rootView;
    this.permissionAutoStart = autoStartItem;
    this.notificationItem = notificationItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root is returned for bind. A true attachToParent
    // then needs a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.kinj_activity_permission_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionManagerBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      // permission_auto_start is checked first, so if both entries are absent, the message names
      // the auto start one.
      id = R.id.permission_auto_start;
      KinjPermissionMenuItemView autoStartItem = ViewBindings.findChildViewById(rootView, id);
      if (autoStartItem == null) {
        break missingId;
      }

      id = R.id.permission_notification;
      KinjPermissionMenuItemView notificationItem = ViewBindings.findChildViewById(rootView, id);
      if (notificationItem == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, after both lookups succeed. A root of another
      // type therefore fails with ClassCastException rather than with the missing-view message.
      return new PermissionManagerBinding((LinearLayout) rootView, autoStartItem, notificationItem);
    }
    // Turns the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
