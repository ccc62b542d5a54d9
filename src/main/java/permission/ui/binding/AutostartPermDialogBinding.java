/*
 * Gives typed access to the views of the perms_dialog_autostart_perm layout: a RelativeLayout root
 * with permission name and description texts, an open action, a close action with its tip text, a
 * tip container and a LinearLayoutCompat content area. inflate inflates the layout and defers to
 * bind, which is also usable on a root inflated by other code. bind looks up seven children in a
 * fixed order and either returns a binding with every field set or throws NullPointerException
 * naming the first child not found. NoticePermDialogBinding has the same fields and lookup order
 * for a different layout.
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
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBinding;
import com.valneren.truth.reading.daily.R;

public final class AutostartPermDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  /**
   * A LinearLayout, not a TextView, so anything set on it applies to the whole close area.
   */
  @NonNull
  public final LinearLayout actionClose;

  @NonNull
  public final TextView actionOpen;

  @NonNull
  public final TextView closeTip;

  @NonNull
  public final LinearLayout llTip;

  @NonNull
  public final TextView permissionDesc;

  @NonNull
  public final TextView permissionName;

  /**
   * Bound as LinearLayoutCompat, so the layout must use that class or a subclass at
   * update_content.
   */
  @NonNull
  public final LinearLayoutCompat updateContent;

  public AutostartPermDialogBinding(@NonNull RelativeLayout root,
      @NonNull LinearLayout actionClose, @NonNull TextView actionOpen, @NonNull TextView closeTip,
      @NonNull LinearLayout llTip, @NonNull TextView permissionDesc,
      @NonNull TextView permissionName, @NonNull LinearLayoutCompat updateContent) {
    this.root = root;
    this.actionClose = actionClose;
    this.actionOpen = actionOpen;
    this.closeTip = closeTip;
    this.llTip = llTip;
    this.permissionDesc = permissionDesc;
    this.permissionName = permissionName;
    this.updateContent = updateContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutostartPermDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutostartPermDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so layout parameters come from parent without adding to it. Adding is done
    // only in the branch below, where a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.perms_dialog_autostart_perm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutostartPermDialogBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned just before each findViewById, a break leaves it holding the missing
    // view's ID. E.g. if ll_tip is absent, the first three lookups succeed and id is R.id.ll_tip
    // when the error is built.
    missingId: {
      id = R.id.action_close;
      LinearLayout actionClose = rootView.findViewById(id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.action_open;
      TextView actionOpen = rootView.findViewById(id);
      if (actionOpen == null) {
        break missingId;
      }

      id = R.id.close_tip;
      TextView closeTip = rootView.findViewById(id);
      if (closeTip == null) {
        break missingId;
      }

      id = R.id.ll_tip;
      LinearLayout llTip = rootView.findViewById(id);
      if (llTip == null) {
        break missingId;
      }

      id = R.id.permission_desc;
      TextView permissionDesc = rootView.findViewById(id);
      if (permissionDesc == null) {
        break missingId;
      }

      id = R.id.permission_name;
      TextView permissionName = rootView.findViewById(id);
      if (permissionName == null) {
        break missingId;
      }

      id = R.id.update_content;
      LinearLayoutCompat updateContent = rootView.findViewById(id);
      if (updateContent == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the dialog layout's top view is not a
      // RelativeLayout.
      return new AutostartPermDialogBinding((RelativeLayout) rootView, actionClose, actionOpen,
          closeTip, llTip, permissionDesc, permissionName, updateContent);
    }
    // getResourceName maps the ID to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
