/*
 * Holds typed references to the views of the activity_about layout so callers avoid repeated
 * lookups. Either inflate creates the layout and passes its root to bind, or a caller hands bind
 * an existing root. bind finds each required child and throws a NullPointerException naming the
 * first absent one; otherwise it builds the immutable holder. Construction only goes through bind,
 * so every public field is non-null once an instance exists.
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

public final class AboutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutCheckUpdate;

  @NonNull
  public final LinearLayout companyLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView verText;

  /**
   * Private so that instances only come from bind, which has already checked every argument for
   * null.
   */
  private AboutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutCheckUpdate,
      @NonNull LinearLayout companyLayout, @NonNull Toolbar toolbar, @NonNull TextView verText) {
    this.rootView = rootView;
    this.aboutCheckUpdate = aboutCheckUpdate;
    this.companyLayout = companyLayout;
    this.toolbar = toolbar;
    this.verText = verText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container supplies layout params for the root and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout params here and
    // the explicit addView below does the attaching. Passing attachToParent true with a null
    // parent fails at parent.addView.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "aboutCheckUpdate";
      LinearLayout aboutCheckUpdate = (LinearLayout) rootView.findViewById(R.id.about_check_update);
      if (aboutCheckUpdate == null) {
        break missingId;
      }

      missingId = "companyLayout";
      LinearLayout companyLayout = (LinearLayout) rootView.findViewById(R.id.company_layout);
      if (companyLayout == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "verText";
      TextView verText = (TextView) rootView.findViewById(R.id.ver_text);
      if (verText == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so bind throws ClassCastException for a root of another
      // type, such as a view from a different layout.
      return new AboutBinding((LinearLayout) rootView, aboutCheckUpdate, companyLayout, toolbar,
          verText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
