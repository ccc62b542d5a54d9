/*
 * Gives typed access to the views of the perms_dialog_notice_perm layout: a RelativeLayout root
 * with permission name and description texts, an open action text, a close action LinearLayout
 * with a tip text, a tip LinearLayout and a LinearLayoutCompat content area. inflate inflates the
 * layout and defers to bind, which validates a root from any source. bind checks seven child IDs
 * in a fixed order and either returns a fully populated binding or throws NullPointerException
 * naming the first ID not found. Its fields and lookup order match AutostartPermDialogBinding, but
 * it reads a different layout.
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

public final class NoticePermDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  /**
   * Typed as LinearLayout, so the close control here is a container rather than a single text
   * view.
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
   * Requires update_content in the layout to be a LinearLayoutCompat or subclass.
   */
  @NonNull
  public final LinearLayoutCompat updateContent;

  public NoticePermDialogBinding(@NonNull RelativeLayout root, @NonNull LinearLayout actionClose,
      @NonNull TextView actionOpen, @NonNull TextView closeTip, @NonNull LinearLayout llTip,
      @NonNull TextView permissionDesc, @NonNull TextView permissionName,
      @NonNull LinearLayoutCompat updateContent) {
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
  public static NoticePermDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticePermDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only borrows the parent's layout parameters. Attaching happens
    // in the branch below, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.perms_dialog_notice_perm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticePermDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so the break path knows which view failed. If, say,
    // permission_desc is missing, id is R.id.permission_desc when the message is built.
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

      // Casting the root requires a RelativeLayout at the top of the layout, otherwise
      // ClassCastException.
      return new NoticePermDialogBinding((RelativeLayout) rootView, actionClose, actionOpen,
          closeTip, llTip, permissionDesc, permissionName, updateContent);
    }
    // Only on failure is the ID turned into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
