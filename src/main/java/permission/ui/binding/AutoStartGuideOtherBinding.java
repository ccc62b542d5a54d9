/*
 * Gives typed access to the views of the perms_act_auto_start_guide_other layout: a RelativeLayout
 * root with a button text, a description text and a LottieAnimationView. The inflate overloads
 * inflate the layout and pass its root to bind. bind finds the three children by ID and throws
 * NullPointerException naming the first missing one, so a returned binding always has all fields
 * set.
 */
package permission.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBinding;
import com.valneren.truth.reading.daily.R;

public final class AutoStartGuideOtherBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView btnGot;

  @NonNull
  public final TextView desc;

  @NonNull
  public final LottieAnimationView lottieView;

  public AutoStartGuideOtherBinding(@NonNull RelativeLayout root, @NonNull TextView btnGot,
      @NonNull TextView desc, @NonNull LottieAnimationView lottieView) {
    this.root = root;
    this.btnGot = btnGot;
    this.desc = desc;
    this.lottieView = lottieView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutoStartGuideOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoStartGuideOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. When attachToParent is true the view is added
    // below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.perms_act_auto_start_guide_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoStartGuideOtherBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btn_got, desc, lottie_view. id is updated before each one, so after a break it
    // identifies the child that returned null.
    missingId: {
      id = R.id.btn_got;
      TextView btnGot = rootView.findViewById(id);
      if (btnGot == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.lottie_view;
      LottieAnimationView lottieView = rootView.findViewById(id);
      if (lottieView == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a RelativeLayout.
      return new AutoStartGuideOtherBinding((RelativeLayout) rootView, btnGot, desc, lottieView);
    }
    // The failing ID is resolved to its package:id/entry name only on this error path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
