/*
 * Declares a view binding whose getRoot returns the ScrollView held in its rootView field,
 * exposing no other views.
 */
package org.elmeno.elmeno.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogShowTextInfoBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
