/*
 * Binds the views of R.layout.activity_article_detail to typed final fields in one pass, so
 * callers reach them without repeated lookups. Both inflate overloads end in bind. bind looks each
 * id up under the given root in a fixed order and stops at the first one that is absent. Two of
 * the found views are include roots that are handed to their own binding classes, so articleHead
 * and includeLoadingState expose nested bindings rather than plain views. The private constructor
 * sets every field once, and no field changes afterwards.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.wiget.VideoEnabledWebView;

/**
 * Typed views of R.layout.activity_article_detail; the two includes get their own bindings.
 */
public final class ActivityArticleDetailBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar webviewLoadingProgress;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final VideoEnabledWebView webView;

  @NonNull
  public final View loadingMask;

  @NonNull
  public final ProgressBar pbLoadingXml;

  @NonNull
  public final View relatedArticlesPanel;

  /**
   * Built by bind from the view found under R.id.articleHead, so callers reach the head's own
   * children through this object.
   */
  @NonNull
  public final IncludeSlidingLayoutHeadBinding articleHead;

  @NonNull
  public final RecyclerView relatedArticlesList;

  @NonNull
  public final LoadingStateBinding includeLoadingState;

  @NonNull
  public final RelativeLayout fullscreenLayout;

  /**
   * Only bind calls this, and only after every lookup returned a view, so no argument is null
   * here.
   */
  private ActivityArticleDetailBinding(@NonNull RelativeLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ProgressBar webviewLoadingProgress, @NonNull SlidingUpPanelLayout slidingLayout,
      @NonNull VideoEnabledWebView webView, @NonNull View loadingMask,
      @NonNull ProgressBar pbLoadingXml, @NonNull View relatedArticlesPanel,
      @NonNull IncludeSlidingLayoutHeadBinding articleHead,
      @NonNull RecyclerView relatedArticlesList, @NonNull LoadingStateBinding includeLoadingState,
      @NonNull RelativeLayout fullscreenLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webviewLoadingProgress = webviewLoadingProgress;
    this.slidingLayout = slidingLayout;
    this.webView = webView;
    this.loadingMask = loadingMask;
    this.pbLoadingXml = pbLoadingXml;
    this.relatedArticlesPanel = relatedArticlesPanel;
    this.articleHead = articleHead;
    this.relatedArticlesList = relatedArticlesList;
    this.includeLoadingState = includeLoadingState;
    this.fullscreenLayout = fullscreenLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false even when attaching and adds the root by hand below; passing the parent
    // still lets its layout params apply to the root. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_article_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.toolbar;
      // Each lookup stores its id first so the error path can name it, and order decides which
      // view gets reported: with both toolbar and webView absent, the message names toolbar
      // because it is checked first.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webviewLoadingProgress;
      ProgressBar webviewLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewLoadingProgress == null) {
        break missingId;
      }

      id = R.id.slidingLayout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      VideoEnabledWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.loadingMask;
      View loadingMask = ViewBindings.findChildViewById(rootView, id);
      if (loadingMask == null) {
        break missingId;
      }

      id = R.id.pbLoadingXml;
      ProgressBar pbLoadingXml = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingXml == null) {
        break missingId;
      }

      id = R.id.relatedArticlesPanel;
      View relatedArticlesPanel = ViewBindings.findChildViewById(rootView, id);
      if (relatedArticlesPanel == null) {
        break missingId;
      }

      id = R.id.articleHead;
      View articleHead = ViewBindings.findChildViewById(rootView, id);
      if (articleHead == null) {
        break missingId;
      }
      // The include's root is passed to its nested binding at once, so that include's views are
      // resolved before relatedArticlesList is searched.
      IncludeSlidingLayoutHeadBinding binding_articleHead = IncludeSlidingLayoutHeadBinding.bind(articleHead);

      id = R.id.relatedArticlesList;
      RecyclerView relatedArticlesList = ViewBindings.findChildViewById(rootView, id);
      if (relatedArticlesList == null) {
        break missingId;
      }

      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      LoadingStateBinding binding_includeLoadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; a root of another type
      // makes bind throw ClassCastException here.
      return new ActivityArticleDetailBinding((RelativeLayout) rootView, toolbar,
          webviewLoadingProgress, slidingLayout, webView, loadingMask, pbLoadingXml,
          relatedArticlesPanel, binding_articleHead, relatedArticlesList,
          binding_includeLoadingState, fullscreenLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id back into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning a partly bound object, so a caller
    // never sees a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
