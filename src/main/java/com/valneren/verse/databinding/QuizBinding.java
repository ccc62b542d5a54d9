/*
 * Gives typed access to the quiz push layout: app and close icons, question content, title, and
 * two answer buttons, each a LinearLayout with its own TextView. inflate() builds the layout and
 * passes its root to bind(), which checks eight child ids in a fixed order and either returns a
 * binding with all nine fields set or throws naming the first missing id.
 */
package com.valneren.verse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valneren.truth.reading.daily.R;

/**
 * Holds the views of kinj_activity_notification_style_2: a quiz with answer buttons A and B.
 * bind() throws rather than leave a field null.
 */
public final class QuizBinding implements ViewBinding {

  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final LinearLayout pickRight;

  @NonNull
  public final LinearLayout pickWrong;

  @NonNull
  public final TextView answerA;

  @NonNull
  public final TextView answerB;

  @NonNull
  public final TextView titleText;

  public QuizBinding(@NonNull CardView rootView, @NonNull ImageView appIcon,
      @NonNull ImageView closeIcon, @NonNull TextView contentText, @NonNull LinearLayout pickRight,
      @NonNull LinearLayout pickWrong, @NonNull TextView answerA, @NonNull TextView answerB,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.closeIcon = closeIcon;
    this.contentText = contentText;
    this.pickRight = pickRight;
    this.pickWrong = pickWrong;
    this.answerA = answerA;
    this.answerB = answerB;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuizBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated detached, without parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root that bind() casts; an
    // attach request is carried out by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.kinj_activity_notification_style_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuizBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported.
    int id;
    // Any null lookup leaves the block through break with id on that child, so the code after the
    // block runs only on failure.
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

      // pickRight is bound to the A button's layout and pickWrong to the B one's; their text views
      // come from the separate text_a and text_b ids.
      id = R.id.notification_id_style_2_btn_a;
      LinearLayout pickRight = ViewBindings.findChildViewById(rootView, id);
      if (pickRight == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_b;
      LinearLayout pickWrong = ViewBindings.findChildViewById(rootView, id);
      if (pickWrong == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_text_a;
      TextView answerA = ViewBindings.findChildViewById(rootView, id);
      if (answerA == null) {
        break missingId;
      }

      id = R.id.notification_id_style_2_btn_text_b;
      TextView answerB = ViewBindings.findChildViewById(rootView, id);
      if (answerB == null) {
        break missingId;
      }

      // The title is looked up last, so a layout missing both an answer text and the title reports
      // the answer text's id.
      id = R.id.notification_id_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to CardView; a layout with another root type throws ClassCastException
      // here.
      return new QuizBinding((CardView) rootView, appIcon, closeIcon, contentText, pickRight,
          pickWrong, answerA, answerB, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
