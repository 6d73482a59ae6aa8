/*
 * Exposes the LinearLayoutCompat root of the today-news calendar layout through ViewBinding, with
 * no children bound.
 */
package org.elmeno.elmeno.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class LayoutTodayNewsCalendarBinding implements ViewBinding {
  @NonNull
  private LinearLayoutCompat root;

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }
}
