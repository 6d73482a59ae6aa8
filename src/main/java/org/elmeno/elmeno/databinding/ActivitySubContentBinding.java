/*
 * Binds R.layout.activity_sub_content, a page with a toolbar, a progress bar and a web view, plus
 * a separate fullscreenLayout. inflate builds the tree and calls bind. bind finds nonVideoLayout,
 * toolbar, webviewLoadingProgress, webView and fullscreenLayout in that order, and throws naming
 * the first one absent. The returned object holds all five along with the root.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.wiget.VideoEnabledWebView;

/**
 * Typed views of R.layout.activity_sub_content: the page views and the fullscreen video holder.
 */
public final class ActivitySubContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id like the other views, so it is a separate view from the root even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout nonVideoLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar webviewLoadingProgress;

  @NonNull
  public final VideoEnabledWebView webView;

  /**
   * Found by id like the others; its only difference is that it is a separate view from
   * nonVideoLayout.
   */
  @NonNull
  public final RelativeLayout fullscreenLayout;

  /**
   * Private, so only bind creates instances, and only after all five lookups succeeded.
   */
  private ActivitySubContentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout nonVideoLayout, @NonNull Toolbar toolbar,
      @NonNull ProgressBar webviewLoadingProgress, @NonNull VideoEnabledWebView webView,
      @NonNull RelativeLayout fullscreenLayout) {
    this.rootView = rootView;
    this.nonVideoLayout = nonVideoLayout;
    this.toolbar = toolbar;
    this.webviewLoadingProgress = webviewLoadingProgress;
    this.webView = webView;
    this.fullscreenLayout = fullscreenLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so its layout params still apply, and attaches
    // afterwards when asked; parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_sub_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.nonVideoLayout;
      // Looked up first, so if several views are missing, nonVideoLayout is the one reported when
      // it is among them.
      RelativeLayout nonVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (nonVideoLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webviewLoadingProgress;
      ProgressBar webviewLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewLoadingProgress == null) {
        break missingId;
      }

      id = R.id.webView;
      // The web view is typed as VideoEnabledWebView, so the view behind R.id.webView must be that
      // class or a subclass.
      VideoEnabledWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout; a layout whose top element is another type throws here.
      return new ActivitySubContentBinding((RelativeLayout) rootView, nonVideoLayout, toolbar,
          webviewLoadingProgress, webView, fullscreenLayout);
    }
    // Runs only after a break, and turns the stored id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
