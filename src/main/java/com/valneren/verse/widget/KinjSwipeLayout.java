package com.valneren.verse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries a push banner. The banner follows a drag sideways or upwards; released past a third of
 * its width (sideways) or height (upwards) it stays where it is and {@link Callback#onClose()}
 * runs, otherwise it springs back. Taps still reach the children.
 */
public class KinjSwipeLayout extends FrameLayout {

  public interface Callback {
    void onClose();
  }

  @Nullable
  private Callback callback;
  private final int touchSlop;
  private float downX;
  private float downY;
  private boolean dragging;

  public KinjSwipeLayout(@NonNull Context context) {
    this(context, null);
  }

  public KinjSwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Nullable
  public Callback getCallback() {
    return callback;
  }

  public void setCallback(@Nullable Callback callback) {
    this.callback = callback;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getRawX();
        downY = ev.getRawY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Raw coordinates: the layout moves with the finger, so its own ones would drift.
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        if (Math.abs(dx) > touchSlop || -dy > touchSlop) {
          dragging = true;
        }
        break;
      default:
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    float dx = ev.getRawX() - downX;
    float dy = ev.getRawY() - downY;
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getRawX();
        downY = ev.getRawY();
        return true;
      case MotionEvent.ACTION_MOVE:
        setTranslationX(dx);
        setTranslationY(Math.min(dy, 0f));
        return true;
      case MotionEvent.ACTION_UP:
        dragging = false;
        boolean close = Math.abs(dx) > getWidth() / 3f || -dy > getHeight() / 3f;
        if (close && callback != null) {
          callback.onClose();
        } else {
          springBack();
        }
        return true;
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        springBack();
        return true;
      default:
        return super.onTouchEvent(ev);
    }
  }

  private void springBack() {
    animate().translationX(0f).translationY(0f).setDuration(150).start();
  }
}
