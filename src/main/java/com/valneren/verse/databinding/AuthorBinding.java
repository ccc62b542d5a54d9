/*
 * Gives typed access to the verse-with-author push layout: app icon, close icon, content, image,
 * title and author text, with the root as a CardView. inflate() builds the layout and passes its
 * root to bind(), which finds each child by id under the root and either returns a binding whose
 * fields are all set or throws naming the first id it could not find.
 */
package com.valneren.verse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;

/**
 * Holds the views of kinj_activity_notification_style_3: a verse with its author and an image.
 * bind() throws rather than leave a field null.
 */
public final class AuthorBinding implements ViewBinding {

  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView authorText;

  public AuthorBinding(@NonNull CardView rootView, @NonNull ImageView appIcon,
      @NonNull ImageView closeIcon, @NonNull TextView contentText, @NonNull ImageView imgView,
      @NonNull TextView titleText, @NonNull TextView authorText) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.closeIcon = closeIcon;
    this.contentText = contentText;
    this.imgView = imgView;
    this.titleText = titleText;
    this.authorText = authorText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root, which
    // bind() needs; attaching happens by hand just below, and a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.kinj_activity_notification_style_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    // A failed lookup breaks out with id still naming that child; only the path that finds all six
    // children reaches the return inside the block.
    missingId: {
      id = R.id.notification_id_app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.notification_id_content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.notification_id_img;
      ImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.notification_id_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a CardView; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new AuthorBinding((CardView) rootView, appIcon, closeIcon, contentText, imgView,
          titleText, authorText);
    }
    // Example: if the app icon is found but the close icon is not, id is notification_id_close and
    // the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
