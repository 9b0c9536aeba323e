/*
 * Binds the PIN keypad subtree (in activity_app_unlock_activity the view layout_pin_dot), checking
 * that it holds its dots row pin_dot_layout. UnlockBinding hands the subtree to bind. bind throws a
 * NullPointerException naming the view not found. The root is taken as a plain View, so any layout
 * type can hold the keypad.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.bradarix.applock.R;

public final class PinDotsBinding {
  @NonNull
  public final LinearLayout pinDotLayout;

  /**
   * Private so that instances only come from bind, which has already checked the view.
   */
  private PinDotsBinding(@NonNull LinearLayout pinDotLayout) {
    this.pinDotLayout = pinDotLayout;
  }

  @NonNull
  public static PinDotsBinding bind(@NonNull View rootView) {
    LinearLayout pinDotLayout = (LinearLayout) rootView.findViewById(R.id.pin_dot_layout);
    if (pinDotLayout == null) {
      throw new NullPointerException("Missing required view with ID: pinDotLayout");
    }
    return new PinDotsBinding(pinDotLayout);
  }
}
