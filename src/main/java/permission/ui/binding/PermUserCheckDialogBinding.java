/*
 * Gives typed access to the views of the perms_dialog_perm_user_check layout: a FrameLayout root
 * with a LottieAnimationView and yes and no texts. inflate inflates the layout and hands it to
 * bind. Unlike the other children, container is not looked up: it is the root itself cast to
 * FrameLayout, so root and container always refer to the same object. bind then finds the
 * remaining three children by ID and throws NullPointerException naming the first missing one.
 */
package permission.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBinding;
import com.valneren.truth.reading.daily.R;

public final class PermUserCheckDialogBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  /**
   * Same object as root, set in bind without any lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView tvNo;

  @NonNull
  public final TextView tvYes;

  public PermUserCheckDialogBinding(@NonNull FrameLayout root, @NonNull FrameLayout container,
      @NonNull LottieAnimationView lottieView, @NonNull TextView tvNo, @NonNull TextView tvYes) {
    this.root = root;
    this.container = container;
    this.lottieView = lottieView;
    this.tvNo = tvNo;
    this.tvYes = tvYes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static PermUserCheckDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermUserCheckDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to parent only on request. A null parent with attachToParent true
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.perms_dialog_perm_user_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermUserCheckDialogBinding bind(@NonNull View rootView) {
    // Runs before any lookup, so a non-FrameLayout root fails here with ClassCastException before
    // any missing-ID check.
    FrameLayout container = (FrameLayout) rootView;

    int id;
    // Each ID is stored in id before its lookup, so on break id names the child that returned
    // null.
    missingId: {
      id = R.id.lottie_view;
      LottieAnimationView lottieView = rootView.findViewById(id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.tv_no;
      TextView tvNo = rootView.findViewById(id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tv_yes;
      TextView tvYes = rootView.findViewById(id);
      if (tvYes == null) {
        break missingId;
      }

      // rootView is cast a second time for root, so the first two constructor arguments are one
      // view.
      return new PermUserCheckDialogBinding((FrameLayout) rootView, container, lottieView, tvNo,
          tvYes);
    }
    // Converts the failing ID to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
