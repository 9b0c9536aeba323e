/*
 * Binds the activity_mask_select layout to a holder with its toolbar, the three clickable mask
 * rows (none, fake password mask, "exception" screen) and their check marks. inflate creates the
 * layout and calls bind, which throws a NullPointerException naming the first view not found. The
 * root is kept as a plain View, so the layout may use any root type.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradarix.applock.R;

/**
 * Holds the views of the mask selection screen; bind sets each field once, from a lookup that was
 * checked for null.
 */
public final class ActivityMaskSelectBinding {
  @NonNull
  private final View rootView;

  /**
   * The choice image and the row layout come in pairs: none, mask and exception. The rows are
   * typed as plain View, so any view class works for them.
   */
  @NonNull
  public final ImageView seniorExceptionChoice;

  @NonNull
  public final View seniorExceptionLayout;

  @NonNull
  public final ImageView seniorMaskChoice;

  @NonNull
  public final View seniorMaskLayout;

  @NonNull
  public final ImageView seniorNoneChoice;

  @NonNull
  public final View seniorNoneLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMaskSelectBinding(@NonNull View rootView,
      @NonNull ImageView seniorExceptionChoice, @NonNull View seniorExceptionLayout,
      @NonNull ImageView seniorMaskChoice, @NonNull View seniorMaskLayout,
      @NonNull ImageView seniorNoneChoice, @NonNull View seniorNoneLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.seniorExceptionChoice = seniorExceptionChoice;
    this.seniorExceptionLayout = seniorExceptionLayout;
    this.seniorMaskChoice = seniorMaskChoice;
    this.seniorMaskLayout = seniorMaskLayout;
    this.seniorNoneChoice = seniorNoneChoice;
    this.seniorNoneLayout = seniorNoneLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityMaskSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaskSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand, because inflating with
    // attach set to true returns the parent, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_mask_select, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaskSelectBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    // This is a labelled block: each break jumps past the constructor call to the throw below, and
    // missingId holds the last name that was set.
    missingId: {
      missingId = "seniorExceptionChoice";
      // If the id exists but is not an ImageView, the cast throws a ClassCastException before the
      // null check runs.
      ImageView seniorExceptionChoice =
          (ImageView) rootView.findViewById(R.id.senior_exception_choice);
      if (seniorExceptionChoice == null) {
        break missingId;
      }

      missingId = "seniorExceptionLayout";
      View seniorExceptionLayout = rootView.findViewById(R.id.senior_exception_layout);
      if (seniorExceptionLayout == null) {
        break missingId;
      }

      missingId = "seniorMaskChoice";
      ImageView seniorMaskChoice = (ImageView) rootView.findViewById(R.id.senior_mask_choice);
      if (seniorMaskChoice == null) {
        break missingId;
      }

      missingId = "seniorMaskLayout";
      View seniorMaskLayout = rootView.findViewById(R.id.senior_mask_layout);
      if (seniorMaskLayout == null) {
        break missingId;
      }

      missingId = "seniorNoneChoice";
      ImageView seniorNoneChoice = (ImageView) rootView.findViewById(R.id.senior_none_choice);
      if (seniorNoneChoice == null) {
        break missingId;
      }

      missingId = "seniorNoneLayout";
      View seniorNoneLayout = rootView.findViewById(R.id.senior_none_layout);
      if (seniorNoneLayout == null) {
        break missingId;
      }

      missingId = "toolbar";
      // The cast expects the support library Toolbar, so a framework Toolbar under this id fails.
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new ActivityMaskSelectBinding(rootView, seniorExceptionChoice, seniorExceptionLayout,
          seniorMaskChoice, seniorMaskLayout, seniorNoneChoice, seniorNoneLayout, toolbar);
    }
    // For example, if senior_mask_choice is absent, the first two lookups pass, missingId is
    // "seniorMaskChoice", and the message ends with that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
