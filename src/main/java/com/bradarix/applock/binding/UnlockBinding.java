/*
 * Binds the activity_app_unlock_activity layout into one holder; its views include an ad view, an
 * app logo, a lock pattern view and a nested pin-dots layout. inflate creates the view tree and
 * calls bind. bind looks up seven children in a fixed order, hands the pin-dot subtree to
 * PinDotsBinding.bind, and throws a NullPointerException naming the first child it cannot find.
 * The root must be a RelativeLayout, because bind casts it to one before construction.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradarix.applock.R;
import com.bradarix.applock.view.LockPatternView;
import com.google.android.gms.ads.AdView;

public final class UnlockBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final RelativeLayout appUnlockMainLayout;

  @NonNull
  public final PinDotsBinding layoutPinDot;

  @NonNull
  public final LockPatternView lockPatternViewFirst;

  @NonNull
  public final RelativeLayout secretLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after each looked-up view has passed its null check.
   */
  private UnlockBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull ImageView appLogo, @NonNull RelativeLayout appUnlockMainLayout,
      @NonNull PinDotsBinding pinDots, @NonNull LockPatternView lockPatternViewFirst,
      @NonNull RelativeLayout secretLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adView = adView;
    this.appLogo = appLogo;
    this.appUnlockMainLayout = appUnlockMainLayout;
    this.layoutPinDot = pinDots;
    this.lockPatternViewFirst = lockPatternViewFirst;
    this.secretLayout = secretLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static UnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached even when attaching, so parent only supplies layout params.
    // attachToParent must be false whenever parent is null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_app_unlock_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "adView";
      AdView adView = (AdView) rootView.findViewById(R.id.adView);
      if (adView == null) {
        break missingId;
      }

      missingId = "appLogo";
      ImageView appLogo = (ImageView) rootView.findViewById(R.id.app_logo);
      if (appLogo == null) {
        break missingId;
      }

      missingId = "appUnlockMainLayout";
      RelativeLayout appUnlockMainLayout =
          (RelativeLayout) rootView.findViewById(R.id.app_unlock_main_layout);
      if (appUnlockMainLayout == null) {
        break missingId;
      }

      // The pin-dot area is fetched as a plain View because it is a nested layout handed to its
      // own binding class rather than a single widget.
      missingId = "layoutPinDot";
      View layoutPinDot = rootView.findViewById(R.id.layout_pin_dot);
      if (layoutPinDot == null) {
        break missingId;
      }
      // Runs only after the null check above, so PinDotsBinding.bind always receives an existing
      // subtree. The lookups after it are skipped if it throws.
      PinDotsBinding pinDots = PinDotsBinding.bind(layoutPinDot);

      missingId = "lockPatternViewFirst";
      LockPatternView lockPatternViewFirst =
          (LockPatternView) rootView.findViewById(R.id.lock_pattern_view_first);
      if (lockPatternViewFirst == null) {
        break missingId;
      }

      missingId = "secretLayout";
      RelativeLayout secretLayout = (RelativeLayout) rootView.findViewById(R.id.secret_layout);
      if (secretLayout == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. A root that is not a RelativeLayout fails
      // the cast with ClassCastException.
      return new UnlockBinding((RelativeLayout) rootView, adView, appLogo, appUnlockMainLayout,
          pinDots, lockPatternViewFirst, secretLayout, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
