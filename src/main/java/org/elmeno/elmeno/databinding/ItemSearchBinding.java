/*
 * Binds a search-result row and exposes its title, description, date and grade TextViews. inflate
 * creates the row detached from any parent, attaches it on request, and then calls bind. bind
 * requires six ids in order, including two ImageViews, and throws with the name of the first one
 * missing. The two ImageViews must be present for binding to succeed, but the instance keeps no
 * reference to them.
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

public final class ItemSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMetaDate;

  @NonNull
  public final TextView tvMetaGrade;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind. It takes both ImageViews but stores only the root
   * and the four TextViews.
   */
  private ItemSearchBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivIsCached,
      @NonNull ImageView ivMenu, @NonNull TextView tvDescription, @NonNull TextView tvMetaDate,
      @NonNull TextView tvMetaGrade, @NonNull TextView tvTitle) {
    this.root = root;
    this.tvDescription = tvDescription;
    this.tvMetaDate = tvMetaDate;
    this.tvMetaGrade = tvMetaGrade;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemSearchBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found
    int id;
    // The checks run in declaration order. For example, if ivMenu is absent, id stays at
    // R.id.ivMenu and the exception names it, even when later views also exist.
    missingId: {
      id = R.id.ivIsCached;
      ImageView ivIsCached = ViewBindings.findChildViewById(rootView, id);
      if (ivIsCached == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvMetaDate;
      TextView tvMetaDate = ViewBindings.findChildViewById(rootView, id);
      if (tvMetaDate == null) {
        break missingId;
      }

      id = R.id.tvMetaGrade;
      TextView tvMetaGrade = ViewBindings.findChildViewById(rootView, id);
      if (tvMetaGrade == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails.
      return new ItemSearchBinding((ConstraintLayout) rootView, ivIsCached, ivMenu, tvDescription,
          tvMetaDate, tvMetaGrade, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching happens below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
