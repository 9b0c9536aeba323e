/*
 * Binds the PIN keypad subtree (the shared layout_pin_keypad; in activity_app_unlock_activity the
 * view layout_pin_dot) to a holder with its dots row pin_dot_layout, the four dots dot_0..dot_3,
 * the digit keys tv_0..tv_9 and the two bottom keys tv_fh and tv_ht. UnlockBinding hands the
 * subtree to bind. bind throws a NullPointerException naming the first view not found. The root is
 * kept as a plain View, so any layout type can hold the keypad.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradarix.applock.R;

public final class PinDotsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout pinDotLayout;

  @NonNull
  public final ImageView dot0;

  @NonNull
  public final ImageView dot1;

  @NonNull
  public final ImageView dot2;

  @NonNull
  public final ImageView dot3;

  @NonNull
  public final Button tv0;

  @NonNull
  public final Button tv1;

  @NonNull
  public final Button tv2;

  @NonNull
  public final Button tv3;

  @NonNull
  public final Button tv4;

  @NonNull
  public final Button tv5;

  @NonNull
  public final Button tv6;

  @NonNull
  public final Button tv7;

  @NonNull
  public final Button tv8;

  @NonNull
  public final Button tv9;

  @NonNull
  public final View tvFh;

  @NonNull
  public final View tvHt;

  private PinDotsBinding(@NonNull View rootView, @NonNull LinearLayout pinDotLayout,
      @NonNull ImageView dot0, @NonNull ImageView dot1, @NonNull ImageView dot2,
      @NonNull ImageView dot3, @NonNull Button tv0, @NonNull Button tv1, @NonNull Button tv2,
      @NonNull Button tv3, @NonNull Button tv4, @NonNull Button tv5, @NonNull Button tv6,
      @NonNull Button tv7, @NonNull Button tv8, @NonNull Button tv9, @NonNull View tvFh,
      @NonNull View tvHt) {
    this.rootView = rootView;
    this.pinDotLayout = pinDotLayout;
    this.dot0 = dot0;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.tv0 = tv0;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tv6 = tv6;
    this.tv7 = tv7;
    this.tv8 = tv8;
    this.tv9 = tv9;
    this.tvFh = tvFh;
    this.tvHt = tvHt;
  }

  @NonNull
  public View getRootView() {
    return rootView;
  }

  @NonNull
  public static PinDotsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinDotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_pin_keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinDotsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "pinDotLayout";
      LinearLayout pinDotLayout = (LinearLayout) rootView.findViewById(R.id.pin_dot_layout);
      if (pinDotLayout == null) {
        break missingId;
      }

      missingId = "dot0";
      ImageView dot0 = (ImageView) rootView.findViewById(R.id.dot_0);
      if (dot0 == null) {
        break missingId;
      }

      missingId = "dot1";
      ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot_1);
      if (dot1 == null) {
        break missingId;
      }

      missingId = "dot2";
      ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot_2);
      if (dot2 == null) {
        break missingId;
      }

      missingId = "dot3";
      ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot_3);
      if (dot3 == null) {
        break missingId;
      }

      missingId = "tv0";
      Button tv0 = (Button) rootView.findViewById(R.id.tv_0);
      if (tv0 == null) {
        break missingId;
      }

      missingId = "tv1";
      Button tv1 = (Button) rootView.findViewById(R.id.tv_1);
      if (tv1 == null) {
        break missingId;
      }

      missingId = "tv2";
      Button tv2 = (Button) rootView.findViewById(R.id.tv_2);
      if (tv2 == null) {
        break missingId;
      }

      missingId = "tv3";
      Button tv3 = (Button) rootView.findViewById(R.id.tv_3);
      if (tv3 == null) {
        break missingId;
      }

      missingId = "tv4";
      Button tv4 = (Button) rootView.findViewById(R.id.tv_4);
      if (tv4 == null) {
        break missingId;
      }

      missingId = "tv5";
      Button tv5 = (Button) rootView.findViewById(R.id.tv_5);
      if (tv5 == null) {
        break missingId;
      }

      missingId = "tv6";
      Button tv6 = (Button) rootView.findViewById(R.id.tv_6);
      if (tv6 == null) {
        break missingId;
      }

      missingId = "tv7";
      Button tv7 = (Button) rootView.findViewById(R.id.tv_7);
      if (tv7 == null) {
        break missingId;
      }

      missingId = "tv8";
      Button tv8 = (Button) rootView.findViewById(R.id.tv_8);
      if (tv8 == null) {
        break missingId;
      }

      missingId = "tv9";
      Button tv9 = (Button) rootView.findViewById(R.id.tv_9);
      if (tv9 == null) {
        break missingId;
      }

      missingId = "tvFh";
      View tvFh = rootView.findViewById(R.id.tv_fh);
      if (tvFh == null) {
        break missingId;
      }

      missingId = "tvHt";
      View tvHt = rootView.findViewById(R.id.tv_ht);
      if (tvHt == null) {
        break missingId;
      }

      return new PinDotsBinding(rootView, pinDotLayout, dot0, dot1, dot2, dot3, tv0, tv1, tv2, tv3,
          tv4, tv5, tv6, tv7, tv8, tv9, tvFh, tvHt);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
