/*
 * Gives typed access to the overlay banner layout: a FrameLayout root, a dismiss view and the
 * KinjSwipeLayout. inflate() builds the layout and hands its root to bind(), which looks up both
 * children by id and throws naming the first one missing.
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
 * Holds the views of kinj_float_notification, the overlay banner: a dismiss area and the swipe
 * layout that carries the push layout.
 * bind() throws rather than leave a field null.
 */
public final class FloatBinding implements ViewBinding {

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View btnDismiss;

  @NonNull
  public final KinjSwipeLayout swLayout;

  public FloatBinding(@NonNull FrameLayout rootView, @NonNull View btnDismiss,
      @NonNull KinjSwipeLayout swLayout) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.swLayout = swLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns this layout's root instead of parent; a
    // requested attach is done by the addView next, which needs a non-null parent.
    View root = inflater.inflate(R.layout.kinj_float_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn_dismiss;
      View btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.sw_layout;
      // The lookup is generic, so a sw_layout view of another class fails with ClassCastException
      // at this assignment instead of reaching the missing-id throw.
      KinjSwipeLayout swLayout = ViewBindings.findChildViewById(rootView, id);
      if (swLayout == null) {
        break missingId;
      }

      return new FloatBinding((FrameLayout) rootView, btnDismiss, swLayout);
    }
    // Reached only by a break: id is btn_dismiss if nothing was found, sw_layout if only the
    // dismiss view was.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
