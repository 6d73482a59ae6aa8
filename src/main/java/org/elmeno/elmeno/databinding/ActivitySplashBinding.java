/*
 * Binds R.layout.activity_splash into typed fields. flContent is the only child looked up.
 * splashContainer is not searched for, so bind can fail only when flContent is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * Typed views of R.layout.activity_splash: the full-screen container and the fragment slot
 * flContent.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The child frame found by id under the root.
   */
  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout splashContainer;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flContent,
      @NonNull FrameLayout splashContainer) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.splashContainer = splashContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root by hand when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Only one lookup can fail, so after a break id always holds R.id.flContent.
    int id;
    missingId: {
      id = R.id.flContent;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      // splashContainer is the root view itself.
      FrameLayout splashContainer = (FrameLayout) rootView;

      // rootView and splashContainer are the same object here, so getRoot() and splashContainer
      // return one view.
      return new ActivitySplashBinding((FrameLayout) rootView, flContent, splashContainer);
    }
    // Runs only when flContent is missing, and puts its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
