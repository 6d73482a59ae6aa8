/*
 * Binds the fragment_hot_news layout into a ConstraintLayout root, a LoadingStateBinding for its
 * included loading-state view and the news RecyclerView. Callers either inflate, which creates the
 * tree and then calls bind, or call bind on a tree they already have. Both paths yield the same
 * fields or throw for the first absent id.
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

public final class FragmentHotNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final RecyclerView newsList;

  private FragmentHotNewsBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentHotNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hot_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHotNewsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      // The included root is fetched as a plain View and handed to LoadingStateBinding, which owns
      // the lookups inside it; this class keeps only the resulting binding.
      LoadingStateBinding binding_loadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.rvNews;
      RecyclerView newsList = ViewBindings.findChildViewById(rootView, id);
      if (newsList == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type fails
      // with ClassCastException here, after all child checks have passed.
      return new FragmentHotNewsBinding((ConstraintLayout) rootView, binding_loadingState, newsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
