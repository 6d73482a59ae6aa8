/*
 * Exposes the TextView root of a spinner item layout through ViewBinding, with no child views.
 */
package org.elmeno.elmeno.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSpinnerBinding implements ViewBinding {
  @NonNull
  private TextView root;

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }
}
