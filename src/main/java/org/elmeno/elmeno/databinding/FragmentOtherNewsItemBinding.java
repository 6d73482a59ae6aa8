/*
 * Binds the fragment_other_news_item layout: a ConstraintLayout root, an included loading-state
 * layout wrapped as a LoadingStateBinding, and the rvNews RecyclerView exposed as newsList.
 * inflate creates the tree and calls bind. bind checks includeLoadingState before rvNews and
 * throws naming the first id it cannot find.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class FragmentOtherNewsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final RecyclerView newsList;

  private FragmentOtherNewsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingStateBinding loadingState, @NonNull RecyclerView newsList) {
    this.rootView = rootView;
    this.loadingState = loadingState;
    this.newsList = newsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtherNewsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed for layout params only; addView attaches the root when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_other_news_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtherNewsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      // The nested binding is built as soon as the include is found, so it exists before rvNews is
      // checked; if rvNews is missing, it is dropped along with the rest of the attempt.
      LoadingStateBinding binding_loadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.rvNews;
      RecyclerView newsList = ViewBindings.findChildViewById(rootView, id);
      if (newsList == null) {
        break missingId;
      }

      return new FragmentOtherNewsItemBinding((ConstraintLayout) rootView, binding_loadingState,
          newsList);
    }
    // Reached only through a break; getResourceName expands the int id into its package:id/name
    // form, so the message ends in id/rvNews when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
