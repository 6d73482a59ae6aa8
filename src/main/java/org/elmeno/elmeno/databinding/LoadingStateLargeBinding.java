/*
 * Binds the large loading or error panel with a retry button, a progress bar and an error message.
 * An instance comes only from bind, applied to a view the caller has already inflated. bind checks
 * three child ids in a fixed order and throws, naming the first id that is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class LoadingStateLargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button btnRetry;

  /**
   * The same view as root, assigned in bind from the cast root view rather than found by id.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final TextView tvErrorMsg;

  private LoadingStateLargeBinding(@NonNull ConstraintLayout root, @NonNull Button btnRetry,
      @NonNull ConstraintLayout layout, @NonNull ProgressBar pbProgress,
      @NonNull TextView tvErrorMsg) {
    this.root = root;
    this.btnRetry = btnRetry;
    this.layout = layout;
    this.pbProgress = pbProgress;
    this.tvErrorMsg = tvErrorMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoadingStateLargeBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found
    int id;
    // Breaking out skips construction, and id still names the lookup that failed, for use in the
    // exception below.
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      // Casting the root here means a root that is not a ConstraintLayout fails with
      // ClassCastException, not with the missing-view error.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.pbProgress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tvErrorMsg;
      TextView tvErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      // Both root and layout receive rootView, so the two fields refer to one object.
      return new LoadingStateLargeBinding((ConstraintLayout) rootView, btnRetry, layout,
          pbProgress, tvErrorMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
