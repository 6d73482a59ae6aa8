/*
 * Exposes the RelativeLayout root of the video loading view through ViewBinding, with no children
 * bound.
 */
package org.elmeno.elmeno.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewLoadingVideoBinding implements ViewBinding {
  @NonNull
  private RelativeLayout root;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }
}
