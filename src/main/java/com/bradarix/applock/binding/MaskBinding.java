/*
 * Collects the views of the activity_mask layout into one immutable holder: a root LinearLayout
 * plus ten children, namely two lock pattern views, a tip text, six relative layouts and a
 * toolbar. inflate builds the view tree and hands its root to bind. bind searches the ten children
 * in declaration order and throws a NullPointerException naming the first absent one. Only a fully
 * resolved tree yields an instance, so no public field is ever null, and the root must be a
 * LinearLayout for the final cast to succeed.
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
import com.bradarix.applock.view.LockPatternView;

public final class MaskBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LockPatternView lockPatternViewFirst;

  @NonNull
  public final LockPatternView lockPatternViewSecond;

  @NonNull
  public final TextView maskTipText;

  /**
   * Six RelativeLayout fields follow whose names differ only by first/second and pin/pattern, so
   * keep each one matched to its own id when editing.
   */
  @NonNull
  public final RelativeLayout setFirstPatternLayout;

  @NonNull
  public final RelativeLayout setFirstPinLayout;

  @NonNull
  public final RelativeLayout setPatternLayout;

  @NonNull
  public final RelativeLayout setPinLayout;

  @NonNull
  public final RelativeLayout setSecondPatternLayout;

  @NonNull
  public final RelativeLayout setSecondPinLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Ten view parameters, six of them the same type, are matched purely by position. bind's
   * argument list must keep this order or views will be silently swapped.
   */
  private MaskBinding(@NonNull LinearLayout rootView, @NonNull LockPatternView lockPatternViewFirst,
      @NonNull LockPatternView lockPatternViewSecond, @NonNull TextView maskTipText,
      @NonNull RelativeLayout setFirstPatternLayout, @NonNull RelativeLayout setFirstPinLayout,
      @NonNull RelativeLayout setPatternLayout, @NonNull RelativeLayout setPinLayout,
      @NonNull RelativeLayout setSecondPatternLayout, @NonNull RelativeLayout setSecondPinLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.lockPatternViewFirst = lockPatternViewFirst;
    this.lockPatternViewSecond = lockPatternViewSecond;
    this.maskTipText = maskTipText;
    this.setFirstPatternLayout = setFirstPatternLayout;
    this.setFirstPinLayout = setFirstPinLayout;
    this.setPatternLayout = setPatternLayout;
    this.setPinLayout = setPinLayout;
    this.setSecondPatternLayout = setSecondPatternLayout;
    this.setSecondPinLayout = setSecondPinLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params and nothing is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater never attaches. attachToParent true then calls
    // addView on parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaskBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      // The lookup order below decides which name is reported when several views are missing. For
      // example, if both lock_pattern_view_first and mask_tip_text are absent, only
      // "lockPatternViewFirst" appears in the message.
      missingId = "lockPatternViewFirst";
      LockPatternView lockPatternViewFirst =
          (LockPatternView) rootView.findViewById(R.id.lock_pattern_view_first);
      if (lockPatternViewFirst == null) {
        break missingId;
      }

      missingId = "lockPatternViewSecond";
      LockPatternView lockPatternViewSecond =
          (LockPatternView) rootView.findViewById(R.id.lock_pattern_view_second);
      if (lockPatternViewSecond == null) {
        break missingId;
      }

      missingId = "maskTipText";
      TextView maskTipText = (TextView) rootView.findViewById(R.id.mask_tip_text);
      if (maskTipText == null) {
        break missingId;
      }

      missingId = "setFirstPatternLayout";
      RelativeLayout setFirstPatternLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_first_pattern_layout);
      if (setFirstPatternLayout == null) {
        break missingId;
      }

      missingId = "setFirstPinLayout";
      RelativeLayout setFirstPinLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_first_pin_layout);
      if (setFirstPinLayout == null) {
        break missingId;
      }

      // set_pattern_layout and set_pin_layout are separate from the first/second pin and pattern
      // layouts, so all six must exist for bind to return.
      missingId = "setPatternLayout";
      RelativeLayout setPatternLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_pattern_layout);
      if (setPatternLayout == null) {
        break missingId;
      }

      missingId = "setPinLayout";
      RelativeLayout setPinLayout = (RelativeLayout) rootView.findViewById(R.id.set_pin_layout);
      if (setPinLayout == null) {
        break missingId;
      }

      missingId = "setSecondPatternLayout";
      RelativeLayout setSecondPatternLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_second_pattern_layout);
      if (setSecondPatternLayout == null) {
        break missingId;
      }

      missingId = "setSecondPinLayout";
      RelativeLayout setSecondPinLayout =
          (RelativeLayout) rootView.findViewById(R.id.set_second_pin_layout);
      if (setSecondPinLayout == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Reached after all ten checks. The arguments mirror the constructor order, and a root that
      // is not a LinearLayout fails the cast with ClassCastException.
      return new MaskBinding((LinearLayout) rootView, lockPatternViewFirst, lockPatternViewSecond,
          maskTipText, setFirstPatternLayout, setFirstPinLayout, setPatternLayout, setPinLayout,
          setSecondPatternLayout, setSecondPinLayout, toolbar);
    }
    // Every break follows an assignment, so missingId is definitely assigned here and the message
    // names the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
