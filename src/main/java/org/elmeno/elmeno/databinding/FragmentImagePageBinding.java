/*
 * Binds the fragment_image_page layout: a progress bar and a SubsamplingScaleImageView inside a
 * ConstraintLayout root. inflate builds the tree and calls bind. bind finds pbLoadingImage and
 * then zivWebImage and stores them as progressBar and imageView.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.elmeno.elmeno.R;

public final class FragmentImagePageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  private FragmentImagePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull SubsamplingScaleImageView imageView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImagePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is fine here unless attachToParent is true, in which case addView on it throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_image_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImagePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If pbLoadingImage is absent, id still equals R.id.pbLoadingImage when the block is left, so
    // the message names it and zivWebImage is never looked up.
    missingId: {
      id = R.id.pbLoadingImage;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // findChildViewById is generic, so the result is cast to SubsamplingScaleImageView on
      // assignment; a view with this id of another type throws ClassCastException rather than
      // breaking out of the block.
      id = R.id.zivWebImage;
      SubsamplingScaleImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new FragmentImagePageBinding((ConstraintLayout) rootView, progressBar, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
