/*
 * Binds the fragment_bookmark layout: a ConstraintLayout root that holds an included loading-state
 * layout and a RecyclerView of bookmarks. inflate creates the tree and passes it to bind. bind
 * resolves the included layout into a nested LoadingStateBinding and then finds the list, throwing
 * if either is absent.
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

public final class FragmentBookmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final RecyclerView bookmarkList;

  private FragmentBookmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingStateBinding loadingState, @NonNull RecyclerView bookmarkList) {
    this.rootView = rootView;
    this.loadingState = loadingState;
    this.bookmarkList = bookmarkList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater size the root from parent's
    // layout params. The root is attached by addView only when asked, so a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookmarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      // The included layout is wrapped before rvBookmarks is looked up, so its own checks run
      // first.
      LoadingStateBinding binding_loadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.rvBookmarks;
      RecyclerView bookmarkList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkList == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException after both children were found.
      return new FragmentBookmarkBinding((ConstraintLayout) rootView, binding_loadingState,
          bookmarkList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
