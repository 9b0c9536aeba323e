/*
 * Binds the activity_lock_main layout to a holder with a toolbar, a ViewPager and a nested tab bar
 * binding. inflate creates the layout and calls bind. bind finds the tab bar subtree and wraps it
 * with TabBarBinding.bind, then checks the toolbar and pager. It throws a NullPointerException
 * naming the first view not found.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradarix.applock.R;

public final class LockMainBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the tab bar as its own binding, so callers reach its children through it rather than
   * through a raw View.
   */
  @NonNull
  public final TabBarBinding layoutLockMainTab;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  private LockMainBinding(@NonNull LinearLayout rootView,
      @NonNull TabBarBinding layoutLockMainTab, @NonNull Toolbar toolbar,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.layoutLockMainTab = layoutLockMainTab;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LockMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lock_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "layoutLockMainTab";
      // Fetched as a plain View because TabBarBinding binds it rather than it being used as a
      // single widget. The underscored local holds the resulting binding.
      View layoutLockMainTab = rootView.findViewById(R.id.layout_lock_main_tab);
      if (layoutLockMainTab == null) {
        break missingId;
      }
      TabBarBinding _layoutLockMainTab = TabBarBinding.bind(layoutLockMainTab);

      missingId = "toolbar";
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "viewpager";
      ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.viewpager);
      if (viewpager == null) {
        break missingId;
      }

      return new LockMainBinding((LinearLayout) rootView, _layoutLockMainTab, toolbar, viewpager);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
