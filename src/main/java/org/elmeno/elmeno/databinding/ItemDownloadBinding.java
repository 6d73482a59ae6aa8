/*
 * Binds one download list row: a menu icon, a progress bar, and five text views for state, file
 * name, percent, ratio and speed. inflate builds the row from item_download and passes it to bind.
 * bind resolves all seven children by id in a fixed order, casts the root to ConstraintLayout and
 * throws naming the first id it cannot find. The resulting binding only holds view references;
 * nothing here sets progress or text.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class ItemDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final TextView tvDownloadState;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvRatio;

  @NonNull
  public final TextView tvSpeed;

  /**
   * Assigns fields without checks; bind is the only caller and has already made sure every view
   * exists.
   */
  private ItemDownloadBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMenu,
      @NonNull ProgressBar pbDownload, @NonNull TextView tvDownloadState,
      @NonNull TextView tvFileName, @NonNull TextView tvPercent, @NonNull TextView tvRatio,
      @NonNull TextView tvSpeed) {
    this.rootView = rootView;
    this.ivMenu = ivMenu;
    this.pbDownload = pbDownload;
    this.tvDownloadState = tvDownloadState;
    this.tvFileName = tvFileName;
    this.tvPercent = tvPercent;
    this.tvRatio = tvRatio;
    this.tvSpeed = tvSpeed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id first, so when a view is missing the break leaves id at that
    // view, and the error code reports exactly that one.
    missingId: {
      id = R.id.ivMenu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.pbDownload;
      ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tvDownloadState;
      TextView tvDownloadState = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadState == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvPercent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tvRatio;
      TextView tvRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      // Five arguments are TextViews, so swapping two of them still compiles; the order must match
      // the constructor parameters.
      return new ItemDownloadBinding((ConstraintLayout) rootView, ivMenu, pbDownload,
          tvDownloadState, tvFileName, tvPercent, tvRatio, tvSpeed);
    }
    // Example: if tvRatio is missing, the five lookups before it succeed, id is left at
    // R.id.tvRatio, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row root itself rather than parent, so bind searches the right
    // view; parent is used only for layout params.
    View root = inflater.inflate(R.layout.item_download, parent, false);
    // When true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
