/*
 * Binds the tab bar sub-layout layout_lock_main_tab (included in activity_lock_main) to a holder
 * with its two tab labels: tab1Btn (first page) and tab3Btn (second page).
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
  public final TextView tab1Btn;

  @NonNull
  public final TextView tab3Btn;

  private TabBarBinding(@NonNull TextView tab1Btn, @NonNull TextView tab3Btn) {
    this.tab1Btn = tab1Btn;
    this.tab3Btn = tab3Btn;
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the name of the first one missing is reported.
    String missingId;
    missingId: {
      missingId = "tab1Btn";
      TextView tab1Btn = (TextView) rootView.findViewById(R.id.tab1_btn);
      if (tab1Btn == null) {
        break missingId;
      }

      missingId = "tab3Btn";
      TextView tab3Btn = (TextView) rootView.findViewById(R.id.tab3_btn);
      if (tab3Btn == null) {
        break missingId;
      }

      return new TabBarBinding(tab1Btn, tab3Btn);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
