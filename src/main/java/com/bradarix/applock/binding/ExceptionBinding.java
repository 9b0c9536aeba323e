/*
 * Wraps the activity_exception layout in a holder exposing its app text, lock button, inner linear
 * layout and toolbar. inflate builds the view tree and forwards the root to bind. bind resolves
 * the four children in order and either constructs the holder or throws a NullPointerException
 * naming the first missing one. Because the constructor is private, every instance comes from bind
 * and all its fields are non-null.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarix.applock.R;

public final class ExceptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exceptionAppText;

  @NonNull
  public final Button exceptionLockBtn;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final Toolbar toolbar;

  private ExceptionBinding(@NonNull LinearLayout rootView, @NonNull TextView exceptionAppText,
      @NonNull Button exceptionLockBtn, @NonNull LinearLayout linearLayout1,
      @NonNull Toolbar toolbar) {
    // The fields are final and assigned once, so a holder always refers to the same views for its
    // lifetime.
    this.rootView = rootView;
    this.exceptionAppText = exceptionAppText;
    this.exceptionLockBtn = exceptionLockBtn;
    this.linearLayout1 = linearLayout1;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ExceptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root stays detached and has no parent to
    // supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExceptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; addView does the attaching, so one code path serves both cases.
    // A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_exception, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExceptionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "exceptionAppText";
      TextView exceptionAppText = (TextView) rootView.findViewById(R.id.exception_app_text);
      if (exceptionAppText == null) {
        break missingId;
      }

      missingId = "exceptionLockBtn";
      Button exceptionLockBtn = (Button) rootView.findViewById(R.id.exception_lock_btn);
      if (exceptionLockBtn == null) {
        break missingId;
      }

      missingId = "linearLayout1";
      LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new ExceptionBinding((LinearLayout) rootView, exceptionAppText, exceptionLockBtn,
          linearLayout1, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
