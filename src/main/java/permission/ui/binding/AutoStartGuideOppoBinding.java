/*
 * Gives typed access to the views of the perms_act_auto_start_guide_oppo layout: a LinearLayout
 * root with an app icon image, an app name text, a tip text and a text used as a button. inflate
 * inflates the layout and hands its root to bind. bind resolves the four children by ID and either
 * returns a filled binding or throws, naming the first child it could not find.
 */
package permission.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import com.valneren.truth.reading.daily.R;

public final class AutoStartGuideOppoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnGot;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvTip1;

  public AutoStartGuideOppoBinding(@NonNull LinearLayout root, @NonNull TextView btnGot,
      @NonNull AppCompatImageView ivAppIcon, @NonNull TextView tvAppName,
      @NonNull TextView tvTip1) {
    this.root = root;
    this.btnGot = btnGot;
    this.ivAppIcon = ivAppIcon;
    this.tvAppName = tvAppName;
    this.tvTip1 = tvTip1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutoStartGuideOppoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoStartGuideOppoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then attaches by hand only when asked. If attachToParent is true
    // while parent is null, the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.perms_act_auto_start_guide_oppo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoStartGuideOppoBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for failures. Each lookup first stores its ID in id,
    // so a break leaves id pointing at the view that was not found, e.g. iv_app_icon if only the
    // icon is absent.
    missingId: {
      id = R.id.btn_got;
      TextView btnGot = rootView.findViewById(id);
      if (btnGot == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      AppCompatImageView ivAppIcon = rootView.findViewById(id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = rootView.findViewById(id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = rootView.findViewById(id);
      if (tvTip1 == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a LinearLayout, otherwise
      // ClassCastException.
      return new AutoStartGuideOppoBinding((LinearLayout) rootView, btnGot, ivAppIcon, tvAppName,
          tvTip1);
    }
    // getResourceName yields package:id/entry text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
