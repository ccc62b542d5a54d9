/*
 * Gives typed access to the views of the perms_layout_base_toolbar layout: a LinearLayout root
 * holding a back image, a title text and a LinearLayout with ID toolbar. inflate creates the
 * layout and passes it to bind. bind resolves the three children by ID and throws
 * NullPointerException with the missing ID's name if any is absent.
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

public final class BaseToolbarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Bound from the view with ID action_back, not a view named after this field.
   */
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolbar;

  public BaseToolbarBinding(@NonNull LinearLayout root, @NonNull AppCompatImageView ivBack,
      @NonNull TextView title, @NonNull LinearLayout toolbar) {
    this.root = root;
    this.ivBack = ivBack;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BaseToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When attachToParent is true, addView below does it,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.perms_layout_base_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID in id first, so the exception path always reports the view whose
    // lookup returned null.
    missingId: {
      id = R.id.action_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // findViewById also matches the view it is called on, so if the root itself carries this ID,
      // toolbar and root are the same object.
      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or the cast throws ClassCastException.
      return new BaseToolbarBinding((LinearLayout) rootView, ivBack, title, toolbar);
    }
    // Resolves the ID to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
