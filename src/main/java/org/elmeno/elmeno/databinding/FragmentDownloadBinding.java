/*
 * Gives typed access to the fragment_download layout, whose ConstraintLayout root contains an
 * included loading-state layout and the RecyclerView listing downloads. bind resolves
 * includeLoadingState into a nested LoadingStateBinding first and rvDownload second. inflate only
 * builds the tree and defers to bind, so both entry points enforce the same checks.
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

public final class FragmentDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final RecyclerView downloadList;

  private FragmentDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingStateBinding loadingState, @NonNull RecyclerView downloadList) {
    this.rootView = rootView;
    this.loadingState = loadingState;
    this.downloadList = downloadList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; addView attaches the root when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      LoadingStateBinding binding_loadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.rvDownload;
      RecyclerView downloadList = ViewBindings.findChildViewById(rootView, id);
      if (downloadList == null) {
        break missingId;
      }

      return new FragmentDownloadBinding((ConstraintLayout) rootView, binding_loadingState,
          downloadList);
    }
    // getResourceName turns the numeric id into a package:id/name string, so a missing list gives
    // a message ending in id/rvDownload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
