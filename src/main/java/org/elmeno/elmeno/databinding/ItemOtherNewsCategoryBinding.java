/*
 * Binds a category row that holds a single TextView. inflate creates the row detached from any
 * parent, adds it when asked, and calls bind. bind looks up the one required id and casts the root
 * to ConstraintLayout.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class ItemOtherNewsCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView tvOtherNewsCategory;

  private ItemOtherNewsCategoryBinding(@NonNull ConstraintLayout root,
      @NonNull TextView tvOtherNewsCategory) {
    this.root = root;
    this.tvOtherNewsCategory = tvOtherNewsCategory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemOtherNewsCategoryBinding bind(@NonNull View rootView) {
    // With only one required view there is no labelled block. A failed lookup throws directly at
    // this point.
    TextView tvOtherNewsCategory = ViewBindings.findChildViewById(rootView, R.id.tvOtherNewsCategory);
    if (tvOtherNewsCategory == null) {
      // The resource name of the missing id goes into the message, for example
      // package:id/tvOtherNewsCategory.
      String missingId = rootView.getResources().getResourceName(R.id.tvOtherNewsCategory);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemOtherNewsCategoryBinding((ConstraintLayout) rootView, tvOtherNewsCategory);
  }

  @NonNull
  public static ItemOtherNewsCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_other_news_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
