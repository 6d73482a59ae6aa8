/*
 * Binds an already-inflated advanced-search panel and exposes its two buttons, two checkboxes, two
 * date fields and two date icons as typed fields, plus the panel container. There is no inflate
 * method, so callers must pass in a view they already have. bind resolves ten children by id in a
 * fixed order and stops at the first one missing. It takes the container from the root by cast,
 * then hands everything to the private constructor. getRoot and llEnAdvancedSearchContainer both
 * return that root object.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.wiget.FontTrackingEditText;

public final class InlineSearchEnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEnAdvancedSearch;

  @NonNull
  public final Button btnEnCancelAdvancedSearch;

  @NonNull
  public final CheckBox chkDateRange;

  @NonNull
  public final CheckBox chkSortByDate;

  @NonNull
  public final FontTrackingEditText edtEnEndDate;

  @NonNull
  public final FontTrackingEditText edtEnStartDate;

  @NonNull
  public final ImageView ivEnSearchEndDate;

  @NonNull
  public final ImageView ivEnSearchStartDate;

  /**
   * Points to the same LinearLayout object as rootView; bind does not look it up as a separate
   * child.
   */
  @NonNull
  public final LinearLayout llEnAdvancedSearchContainer;

  /**
   * Only assigns fields; bind is the sole caller and has already checked every view for null.
   */
  private InlineSearchEnBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnEnAdvancedSearch, @NonNull Button btnEnCancelAdvancedSearch,
      @NonNull CheckBox chkDateRange, @NonNull CheckBox chkSortByDate,
      @NonNull FontTrackingEditText edtEnEndDate, @NonNull FontTrackingEditText edtEnStartDate,
      @NonNull ImageView ivEnSearchEndDate, @NonNull ImageView ivEnSearchStartDate,
      @NonNull LinearLayout llEnAdvancedSearchContainer, @NonNull TextView tvEnEndDate,
      @NonNull TextView tvEnStartDate) {
    this.rootView = rootView;
    this.btnEnAdvancedSearch = btnEnAdvancedSearch;
    this.btnEnCancelAdvancedSearch = btnEnCancelAdvancedSearch;
    this.chkDateRange = chkDateRange;
    this.chkSortByDate = chkSortByDate;
    this.edtEnEndDate = edtEnEndDate;
    this.edtEnStartDate = edtEnStartDate;
    this.ivEnSearchEndDate = ivEnSearchEndDate;
    this.ivEnSearchStartDate = ivEnSearchStartDate;
    this.llEnAdvancedSearchContainer = llEnAdvancedSearchContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InlineSearchEnBinding bind(@NonNull View rootView) {
    int id;
    // Any break below jumps past the return to the error code, with id set to the view that was
    // just looked up and found null.
    missingId: {
      id = R.id.btnEnAdvancedSearch;
      Button btnEnAdvancedSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnEnAdvancedSearch == null) {
        break missingId;
      }

      id = R.id.btnEnCancelAdvancedSearch;
      Button btnEnCancelAdvancedSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnEnCancelAdvancedSearch == null) {
        break missingId;
      }

      id = R.id.chkDateRange;
      CheckBox chkDateRange = ViewBindings.findChildViewById(rootView, id);
      if (chkDateRange == null) {
        break missingId;
      }

      id = R.id.chkSortByDate;
      CheckBox chkSortByDate = ViewBindings.findChildViewById(rootView, id);
      if (chkSortByDate == null) {
        break missingId;
      }

      id = R.id.edtEnEndDate;
      FontTrackingEditText edtEnEndDate = ViewBindings.findChildViewById(rootView, id);
      if (edtEnEndDate == null) {
        break missingId;
      }

      id = R.id.edtEnStartDate;
      FontTrackingEditText edtEnStartDate = ViewBindings.findChildViewById(rootView, id);
      if (edtEnStartDate == null) {
        break missingId;
      }

      id = R.id.ivEnSearchEndDate;
      ImageView ivEnSearchEndDate = ViewBindings.findChildViewById(rootView, id);
      if (ivEnSearchEndDate == null) {
        break missingId;
      }

      id = R.id.ivEnSearchStartDate;
      ImageView ivEnSearchStartDate = ViewBindings.findChildViewById(rootView, id);
      if (ivEnSearchStartDate == null) {
        break missingId;
      }

      // Cast from the root instead of looked up by id, so there is no null check and id is left
      // unchanged; a root that is not a LinearLayout fails here with ClassCastException.
      LinearLayout llEnAdvancedSearchContainer = (LinearLayout) rootView;

      // The two date labels are checked only after that cast. For a root of the wrong type, the
      // cast error is raised before any missing-label error.
      id = R.id.tvEnEndDate;
      TextView tvEnEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEnEndDate == null) {
        break missingId;
      }

      id = R.id.tvEnStartDate;
      TextView tvEnStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEnStartDate == null) {
        break missingId;
      }

      // The arguments are positional, and several share a type (two Buttons, two CheckBoxes, two
      // edit fields, two ImageViews, two TextViews). Swapping two of the same type would still
      // compile, so the order must match the constructor.
      return new InlineSearchEnBinding((LinearLayout) rootView, btnEnAdvancedSearch,
          btnEnCancelAdvancedSearch, chkDateRange, chkSortByDate, edtEnEndDate, edtEnStartDate,
          ivEnSearchEndDate, ivEnSearchStartDate, llEnAdvancedSearchContainer, tvEnEndDate,
          tvEnStartDate);
    }
    // Example: if chkSortByDate is absent, the first three lookups succeed, id is left at
    // R.id.chkSortByDate, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
