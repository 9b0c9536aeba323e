/*
 * Binds the tab bar sub-layout layout_lock_main_tab (included in activity_lock_main) to a holder
 * with its two tab labels: tabOneText (tab1_btn, first page) and tabTwoText (tab3_btn, second page).
 * LockMainBinding hands the included root to bind. bind throws a NullPointerException naming the
 * first view not found.
 */
package com.bradarix.applock.binding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bradarix.applock.R;

public final class TabBarBinding {
  @NonNull
  public final TextView tabOneText;

  @NonNull
  public final TextView tabTwoText;

  private TabBarBinding(@NonNull TextView tabOneText, @NonNull TextView tabTwoText) {
    this.tabOneText = tabOneText;
    this.tabTwoText = tabTwoText;
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "tabOneText";
      TextView tabOneText = (TextView) rootView.findViewById(R.id.tab1_btn);
      if (tabOneText == null) {
        break missingId;
      }

      missingId = "tabTwoText";
      TextView tabTwoText = (TextView) rootView.findViewById(R.id.tab3_btn);
      if (tabTwoText == null) {
        break missingId;
      }

      return new TabBarBinding(tabOneText, tabTwoText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
