/*
 * Wraps the views of the dialog_progress_for_managing_today_news layout so callers reach two
 * progress bars and two text views through typed fields instead of repeated lookups. inflate
 * builds the view tree with no parent and hands it to bind, which looks up each required child and
 * throws if any is absent. The finished binding holds the LinearLayout root and the four children
 * for the life of the object.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

public final class DialogProgressForManagingTodayNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar pbArticle;

  @NonNull
  public final ProgressBar pbCategory;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvInfo;

  private DialogProgressForManagingTodayNewsBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar pbArticle, @NonNull ProgressBar pbCategory, @NonNull TextView tvDate,
      @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.pbArticle = pbArticle;
    this.pbCategory = pbCategory;
    this.tvDate = tvDate;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressForManagingTodayNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // own layout_ attributes are not applied; the caller decides where the returned root goes.
    return bind(inflater.inflate(R.layout.dialog_progress_for_managing_today_news, null, false));
  }

  /**
   * Requires pbArticle, pbCategory, tvDate and tvInfo, checked in that order. The first one missing
   * is named in the exception.
   */
  @NonNull
  public static DialogProgressForManagingTodayNewsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every check one shared exit; the code after it runs only on a break,
    // because the success path returns from inside the block.
    missingId: {
      id = R.id.pbArticle;
      ProgressBar pbArticle = ViewBindings.findChildViewById(rootView, id);
      if (pbArticle == null) {
        break missingId;
      }

      id = R.id.pbCategory;
      ProgressBar pbCategory = ViewBindings.findChildViewById(rootView, id);
      if (pbCategory == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // Reaching this line means all four lookups succeeded; the cast then requires the inflated
      // root to be a LinearLayout and throws ClassCastException for any other root type.
      return new DialogProgressForManagingTodayNewsBinding((LinearLayout) rootView, pbArticle,
          pbCategory, tvDate, tvInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
