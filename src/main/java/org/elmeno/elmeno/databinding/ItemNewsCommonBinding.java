/*
 * Wraps one news-item layout and keeps its picture, cache-state, title, description and date views
 * as fields, so callers look each view up only once. inflate loads the layout without attaching
 * it, adds it to the parent only on request, and then passes the root to bind. bind looks up each
 * required id in a fixed order. It then either builds the instance or throws, naming the first id
 * it could not find. The layout's top element must be a ConstraintLayout, because bind casts the
 * root to that type.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * This class holds {@link ConstraintLayout} which represents the item parent with
 * {@link ImageView} fields for the picture and cache state as well as {@link TextView} fields for
 * the title, short text description, date and cache state.
 */
public final class ItemNewsCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView ivIsCached;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvIsCached;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind. It receives every view bind found, including the
   * one under ivDate, but stores only the root and six of them.
   */
  private ItemNewsCommonBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivDate,
      @NonNull ImageView ivIsCached, @NonNull ImageView ivPicture, @NonNull TextView tvDate,
      @NonNull TextView tvDescription, @NonNull TextView tvIsCached, @NonNull TextView tvTitle) {
    this.root = root;
    this.ivIsCached = ivIsCached;
    this.ivPicture = ivPicture;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvIsCached = tvIsCached;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemNewsCommonBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found
    int id;
    // Any failed lookup breaks out of this labelled block with id still set to the missing view's
    // id. Reaching the return inside it means all seven lookups succeeded.
    missingId: {
      id = R.id.ivDate;
      ImageView ivDate = ViewBindings.findChildViewById(rootView, id);
      if (ivDate == null) {
        break missingId;
      }

      id = R.id.ivIsCached;
      ImageView ivIsCached = ViewBindings.findChildViewById(rootView, id);
      if (ivIsCached == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvIsCached;
      TextView tvIsCached = ViewBindings.findChildViewById(rootView, id);
      if (tvIsCached == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // If the layout's root is not a ConstraintLayout, this cast throws ClassCastException
      // instead of the missing-view error.
      return new ItemNewsCommonBinding((ConstraintLayout) rootView, ivDate, ivIsCached, ivPicture,
          tvDate, tvDescription, tvIsCached, tvTitle);
    }
    // getResourceName gives a readable form such as package:id/tvTitle, which the message uses in
    // place of the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemNewsCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params. The addView
    // below does the attaching, so the returned binding's root is always the item view.
    View root = inflater.inflate(R.layout.item_news_common, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
