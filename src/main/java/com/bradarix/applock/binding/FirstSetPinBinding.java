/*
 * Provides typed access to the activity_first_set_pin_password layout: two relative layouts, a top
 * text, a tip text and a toolbar. inflate creates the layout and calls bind, which looks up the
 * five children in order. bind builds the holder only if all five exist; otherwise it throws a
 * NullPointerException naming the first absent one.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradarix.applock.R;

public final class FirstSetPinBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout setFirstPwdLayout;

  @NonNull
  public final TextView setFirstTopTxt;

  @NonNull
  public final TextView setPwdTip;

  @NonNull
  public final RelativeLayout setSecondPwdLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Two RelativeLayout and two TextView parameters sit side by side, so bind must pass them in
   * this exact order; the compiler cannot catch a swap.
   */
  private FirstSetPinBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout setFirstPwdLayout, @NonNull TextView setFirstTopTxt,
      @NonNull TextView setPwdTip, @NonNull RelativeLayout setSecondPwdLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.setFirstPwdLayout = setFirstPwdLayout;
    this.setFirstTopTxt = setFirstTopTxt;
    this.setPwdTip = setPwdTip;
    this.setSecondPwdLayout = setSecondPwdLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FirstSetPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent, and nothing is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstSetPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params because attachToRoot is false. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_first_set_pin_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstSetPinBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      // For a layout lacking set_first_pwd_layout, the first break fires here and the message
      // reads "Missing required view with ID: setFirstPwdLayout"; no later lookup runs.
      missingId = "setFirstPwdLayout";
      RelativeLayout setFirstPwdLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_first_pwd_layout);
      if (setFirstPwdLayout == null) {
        break missingId;
      }

      missingId = "setFirstTopTxt";
      TextView setFirstTopTxt = (TextView) rootView.findViewById(R.id.set_first_top_txt);
      if (setFirstTopTxt == null) {
        break missingId;
      }

      missingId = "setPwdTip";
      TextView setPwdTip = (TextView) rootView.findViewById(R.id.set_pwd_tip);
      if (setPwdTip == null) {
        break missingId;
      }

      missingId = "setSecondPwdLayout";
      RelativeLayout setSecondPwdLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_second_pwd_layout);
      if (setSecondPwdLayout == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout here, so a root of another type throws ClassCastException
      // even though all children were found.
      return new FirstSetPinBinding((LinearLayout) rootView, setFirstPwdLayout, setFirstTopTxt,
          setPwdTip, setSecondPwdLayout, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
