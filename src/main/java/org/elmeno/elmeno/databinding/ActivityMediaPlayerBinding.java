/*
 * Holds the player view and loading spinner of R.layout.activity_media_player as typed fields.
 * inflate creates the tree and bind resolves playerView, then loadingProgressBar. If a view is
 * missing, bind throws with the name of the first absent id. The root is available through
 * getRoot.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;

import org.elmeno.elmeno.R;

/**
 * Typed views of R.layout.activity_media_player: the player and its loading spinner.
 */
public final class ActivityMediaPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  /**
   * Private, so instances come only from bind, after both lookups succeeded.
   */
  private ActivityMediaPlayerBinding(@NonNull FrameLayout rootView, @NonNull PlayerView playerView, @NonNull ProgressBar loadingProgressBar) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.loadingProgressBar = loadingProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, then adds the root itself when asked; parent must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.activity_media_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If both views are missing, the message names playerView, since it is looked up first.
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new ActivityMediaPlayerBinding((FrameLayout) rootView, playerView, loadingProgressBar);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
