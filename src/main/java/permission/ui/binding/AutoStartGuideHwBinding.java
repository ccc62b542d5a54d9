/*
 * Gives typed access to the views of the perms_act_auto_start_guide_hw layout, whose root is a
 * RelativeLayout holding four TextView children and a LottieAnimationView. Both inflate methods
 * end in bind, and bind can also be called on a root that was inflated elsewhere. bind looks each
 * child up by ID in a fixed order and builds the object only when every lookup succeeds. After
 * that the instance just exposes the views through final fields and getRoot.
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

public final class AutoStartGuideHwBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView btnGot;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  @NonNull
  public final TextView tvTitle;

  public AutoStartGuideHwBinding(@NonNull RelativeLayout root, @NonNull TextView btnGot,
      @NonNull LottieAnimationView lottieView, @NonNull TextView tvTip1, @NonNull TextView tvTip2,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.btnGot = btnGot;
    this.lottieView = lottieView;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutoStartGuideHwBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout parameters from a parent ViewGroup, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoStartGuideHwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call always passes false, so the parent only supplies layout parameters.
    // Attachment happens in the addView call below, so parent must be non-null whenever
    // attachToParent is true, or that call throws NullPointerException.
    View root = inflater.inflate(R.layout.perms_act_auto_start_guide_hw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoStartGuideHwBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a lookup returns null and breaks out of this block,
    // id still holds the missing view's ID. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.btn_got;
      TextView btnGot = rootView.findViewById(id);
      if (btnGot == null) {
        break missingId;
      }

      id = R.id.lottie_view;
      LottieAnimationView lottieView = rootView.findViewById(id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = rootView.findViewById(id);
      if (tvTip1 == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = rootView.findViewById(id);
      if (tvTip2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout, even when all five
      // children were found.
      return new AutoStartGuideHwBinding((RelativeLayout) rootView, btnGot, lottieView, tvTip1,
          tvTip2, tvTitle);
    }
    // Converts the numeric ID to its resource name, in the form package:id/entry, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
