/*
 * Binds R.layout.activity_show_images: a ViewPager2 for the images and an included indicator
 * layout. inflate builds the tree and calls bind. bind finds imagePager, then the indicator's
 * root, and wraps that root in its own ImageIndicatorBinding. A missing id ends bind with an
 * exception that names it.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.viewpager2.widget.ViewPager2;

import org.elmeno.elmeno.R;

/**
 * Typed views of R.layout.activity_show_images: the image pager and the included indicator.
 */
public final class ActivityShowImagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The pager that shows the images; this class only finds it and sets no adapter.
   */
  @NonNull
  public final ViewPager2 imagePager;

  @NonNull
  public final ImageIndicatorBinding imageIndicator;

  /**
   * Private, so instances come only from bind with both parts resolved.
   */
  private ActivityShowImagesBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 imagePager, @NonNull ImageIndicatorBinding imageIndicator) {
    this.rootView = rootView;
    this.imagePager = imagePager;
    this.imageIndicator = imageIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowImagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the root afterwards if asked; parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.activity_show_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowImagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imagePager;
      ViewPager2 imagePager = ViewBindings.findChildViewById(rootView, id);
      if (imagePager == null) {
        break missingId;
      }

      id = R.id.imageIndicator;
      // The include is first found as a plain View, then handed to its own binding below.
      View imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }
      // Binds the include's own children before this binding is built, so callers reach them
      // through imageIndicator.
      ImageIndicatorBinding binding_imageIndicator = ImageIndicatorBinding.bind(imageIndicator);

      // The cast requires the layout's top element to be a FrameLayout.
      return new ActivityShowImagesBinding((FrameLayout) rootView, imagePager, binding_imageIndicator);
    }
    // Runs only after a break, and names the missing view by resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
