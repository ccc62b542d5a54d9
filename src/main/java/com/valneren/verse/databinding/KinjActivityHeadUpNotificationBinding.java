/*
 * Gives typed access to the head-up notification layout: a FrameLayout root holding a mask view
 * and a KinjSwipeLayout. inflate() builds the layout and passes its root to bind(), which looks up
 * the mask, then the swipe layout, and throws naming the first id not found.
 */
package com.valneren.verse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;
import com.valneren.verse.widget.KinjSwipeLayout;

/**
 * Holds the views of kinj_activity_head_up_notification: a full-window mask and the swipe layout
 * that carries one push layout.
 * bind() throws rather than leave a field null.
 */
public final class KinjActivityHeadUpNotificationBinding implements ViewBinding {

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View maskView;

  @NonNull
  public final KinjSwipeLayout swipeLayout;

  public KinjActivityHeadUpNotificationBinding(@NonNull FrameLayout rootView,
      @NonNull View maskView, @NonNull KinjSwipeLayout swipeLayout) {
    this.rootView = rootView;
    this.maskView = maskView;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KinjActivityHeadUpNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KinjActivityHeadUpNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root rather than parent;
    // when asked, it is attached by the addView after.
    View root = inflater.inflate(R.layout.kinj_activity_head_up_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KinjActivityHeadUpNotificationBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.mask_view;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      // sw_layout is the same id FloatBinding looks up; here too a view of another class under
      // this id throws ClassCastException at the assignment.
      id = R.id.sw_layout;
      KinjSwipeLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to pass.
      return new KinjActivityHeadUpNotificationBinding((FrameLayout) rootView, maskView,
          swipeLayout);
    }
    // Only a break lands here, so id is mask_view when the mask is missing and sw_layout when only
    // the swipe layout is.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
