/*
 * Groups the views of the activity_first_set_patter_password layout: two lock pattern views, the
 * two relative layouts, a top text, a tip text and a toolbar. inflate produces the view tree, and
 * bind resolves those seven children in a fixed order, returning a holder only when all are
 * present. A missing child ends the lookup at once with a NullPointerException naming that child,
 * so later children are never searched. The root must be a LinearLayout, since bind casts it.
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

public final class FirstSetPatternBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LockPatternView lockPatternViewFirst;

  @NonNull
  public final LockPatternView lockPatternViewSecond;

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
   * Private constructor with bind as its only caller, so the argument order here must match the
   * order in which bind passes them.
   */
  private FirstSetPatternBinding(@NonNull LinearLayout rootView,
      @NonNull LockPatternView lockPatternViewFirst,
      @NonNull LockPatternView lockPatternViewSecond, @NonNull RelativeLayout setFirstPwdLayout,
      @NonNull TextView setFirstTopTxt, @NonNull TextView setPwdTip,
      @NonNull RelativeLayout setSecondPwdLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.lockPatternViewFirst = lockPatternViewFirst;
    this.lockPatternViewSecond = lockPatternViewSecond;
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
  public static FirstSetPatternBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstSetPatternBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false. If attachToParent is true, the root is added with addView,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_first_set_patter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstSetPatternBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      // The label is set before each lookup, so a break reports the name of the view just
      // searched. For example, a layout lacking lock_pattern_view_second yields "Missing required
      // view with ID: lockPatternViewSecond".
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

      // All seven lookups succeeded. Views are passed by position, so swapping two arguments of
      // the same type, such as the two LockPatternView or the two RelativeLayout values, would
      // still compile but bind the wrong views.
      return new FirstSetPatternBinding((LinearLayout) rootView, lockPatternViewFirst,
          lockPatternViewSecond, setFirstPwdLayout, setFirstTopTxt, setPwdTip, setSecondPwdLayout,
          toolbar);
    }
    // Reached only through a break; the message is the fixed prefix joined with missingId by
    // concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
