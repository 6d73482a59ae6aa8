package org.elmeno.elmeno.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogProgressForManagingTodayNewsBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  /**
   * Narrows the ViewBinding return type to LinearLayout for callers.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
