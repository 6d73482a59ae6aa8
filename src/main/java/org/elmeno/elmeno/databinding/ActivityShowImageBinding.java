/*
 * Holds the zoomable image view and the spinner of R.layout.activity_show_image as typed fields.
 * inflate builds the tree and calls bind. bind finds imageView, then pbLoadingImage, and throws
 * with the first missing id's name instead of returning a partial binding.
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.elmeno.elmeno.R;

/**
 * Typed views of R.layout.activity_show_image: the zoomable image and its loading spinner.
 */
public final class ActivityShowImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  @NonNull
  public final ProgressBar pbLoadingImage;

  /**
   * Private, so bind is the only way in, and only after both views were found.
   */
  private ActivityShowImageBinding(@NonNull FrameLayout rootView, @NonNull SubsamplingScaleImageView imageView, @NonNull ProgressBar pbLoadingImage) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.pbLoadingImage = pbLoadingImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against the parent without attaching, so the parent's layout params apply; the root
    // is then added by hand when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_show_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageView;
      // Checked before the spinner, so with both views absent the error names imageView.
      SubsamplingScaleImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.pbLoadingImage;
      ProgressBar pbLoadingImage = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingImage == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout's top element must be one.
      return new ActivityShowImageBinding((FrameLayout) rootView, imageView, pbLoadingImage);
    }
    // Runs only after a break, and turns the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
