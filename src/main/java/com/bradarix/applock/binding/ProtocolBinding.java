/*
 * Binds the activity_about_protocal layout to a holder with its text view and toolbar. inflate
 * creates the layout and delegates to bind, which looks up protocal_text and then toolbar. bind
 * either builds the holder or throws a NullPointerException naming the first missing view.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarix.applock.R;

public final class ProtocolBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView protocalText;

  @NonNull
  public final Toolbar toolbar;

  private ProtocolBinding(@NonNull LinearLayout rootView, @NonNull TextView protocalText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.protocalText = protocalText;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false and calling addView separately lets parent set layout params without attaching
    // the view twice. A null parent with attachToParent true fails on addView.
    View root = inflater.inflate(R.layout.activity_about_protocal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      // Recorded before the lookup so that, if the view is absent, the throw below reports
      // "Missing required view with ID: protocalText".
      missingId = "protocalText";
      TextView protocalText = (TextView) rootView.findViewById(R.id.protocal_text);
      if (protocalText == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new ProtocolBinding((LinearLayout) rootView, protocalText, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
