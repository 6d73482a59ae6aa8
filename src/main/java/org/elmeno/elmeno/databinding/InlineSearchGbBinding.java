/*
 * Binds an already-inflated advanced-search panel with date range fields, an exclude field, a
 * two-option criteria radio group, two spinners and their labels, and keeps each as a typed field.
 * bind is the only factory. It resolves seventeen children by id in a fixed order and takes the
 * panel container from the root by cast. It stops with a NullPointerException naming the first id
 * it cannot find. The private constructor then copies every reference, and getRoot and
 * llGbAdvancedSearchContainer both return the same root object.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.wiget.FontTrackingEditText;

public final class InlineSearchGbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGbAdvancedSearch;

  @NonNull
  public final Button btnGbCancelAdvancedSearch;

  @NonNull
  public final FontTrackingEditText edtGbEndDate;

  @NonNull
  public final FontTrackingEditText edtGbExclude;

  @NonNull
  public final FontTrackingEditText edtGbStartDate;

  @NonNull
  public final ImageView ivGbSearchEndDate;

  @NonNull
  public final ImageView ivGbSearchStartDate;

  /**
   * The same object as rootView, produced by a cast in bind, not a distinct child view.
   */
  @NonNull
  public final LinearLayout llGbAdvancedSearchContainer;

  /**
   * Both radio buttons and their RadioGroup are resolved separately by id. bind does not check
   * that the buttons sit inside that group.
   */
  @NonNull
  public final RadioButton rbGbSearchCriteria0;

  @NonNull
  public final RadioButton rbGbSearchCriteria1;

  @NonNull
  public final RadioGroup rgGbSearchCriteria;

  /**
   * The binding only holds the spinner views; nothing here sets their adapters or selections.
   */
  @NonNull
  public final Spinner spnGbLanmu;

  @NonNull
  public final Spinner spnGbZiciWeiYu;

  @NonNull
  public final TextView tvGbCategory;

  @NonNull
  public final TextView tvGbEndDate;

  @NonNull
  public final TextView tvGbExclude;

  @NonNull
  public final TextView tvGbStartDate;

  @NonNull
  public final TextView tvGbZiciWeiyu;

  /**
   * Stores references without checks; every argument has already been null-checked in bind.
   */
  private InlineSearchGbBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGbAdvancedSearch, @NonNull Button btnGbCancelAdvancedSearch,
      @NonNull FontTrackingEditText edtGbEndDate, @NonNull FontTrackingEditText edtGbExclude,
      @NonNull FontTrackingEditText edtGbStartDate, @NonNull ImageView ivGbSearchEndDate,
      @NonNull ImageView ivGbSearchStartDate, @NonNull LinearLayout llGbAdvancedSearchContainer,
      @NonNull RadioButton rbGbSearchCriteria0, @NonNull RadioButton rbGbSearchCriteria1,
      @NonNull RadioGroup rgGbSearchCriteria, @NonNull Spinner spnGbLanmu,
      @NonNull Spinner spnGbZiciWeiYu, @NonNull TextView tvGbCategory,
      @NonNull TextView tvGbEndDate, @NonNull TextView tvGbExclude, @NonNull TextView tvGbStartDate,
      @NonNull TextView tvGbZiciWeiyu) {
    this.rootView = rootView;
    this.btnGbAdvancedSearch = btnGbAdvancedSearch;
    this.btnGbCancelAdvancedSearch = btnGbCancelAdvancedSearch;
    this.edtGbEndDate = edtGbEndDate;
    this.edtGbExclude = edtGbExclude;
    this.edtGbStartDate = edtGbStartDate;
    this.ivGbSearchEndDate = ivGbSearchEndDate;
    this.ivGbSearchStartDate = ivGbSearchStartDate;
    this.llGbAdvancedSearchContainer = llGbAdvancedSearchContainer;
    this.rbGbSearchCriteria0 = rbGbSearchCriteria0;
    this.rbGbSearchCriteria1 = rbGbSearchCriteria1;
    this.rgGbSearchCriteria = rgGbSearchCriteria;
    this.spnGbLanmu = spnGbLanmu;
    this.spnGbZiciWeiYu = spnGbZiciWeiYu;
    this.tvGbCategory = tvGbCategory;
    this.tvGbEndDate = tvGbEndDate;
    this.tvGbExclude = tvGbExclude;
    this.tvGbStartDate = tvGbStartDate;
    this.tvGbZiciWeiyu = tvGbZiciWeiyu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InlineSearchGbBinding bind(@NonNull View rootView) {
    // Holds the id currently being resolved, so it can be named in the error if that lookup fails.
    int id;
    // A labeled block used as a jump target: each failed lookup breaks out to the error code
    // below, and the return inside is reached only when all seventeen lookups succeed.
    missingId: {
      id = R.id.btnGbAdvancedSearch;
      Button btnGbAdvancedSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnGbAdvancedSearch == null) {
        break missingId;
      }

      id = R.id.btnGbCancelAdvancedSearch;
      Button btnGbCancelAdvancedSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnGbCancelAdvancedSearch == null) {
        break missingId;
      }

      id = R.id.edtGbEndDate;
      FontTrackingEditText edtGbEndDate = ViewBindings.findChildViewById(rootView, id);
      if (edtGbEndDate == null) {
        break missingId;
      }

      id = R.id.edtGbExclude;
      FontTrackingEditText edtGbExclude = ViewBindings.findChildViewById(rootView, id);
      if (edtGbExclude == null) {
        break missingId;
      }

      id = R.id.edtGbStartDate;
      FontTrackingEditText edtGbStartDate = ViewBindings.findChildViewById(rootView, id);
      if (edtGbStartDate == null) {
        break missingId;
      }

      id = R.id.ivGbSearchEndDate;
      ImageView ivGbSearchEndDate = ViewBindings.findChildViewById(rootView, id);
      if (ivGbSearchEndDate == null) {
        break missingId;
      }

      id = R.id.ivGbSearchStartDate;
      ImageView ivGbSearchStartDate = ViewBindings.findChildViewById(rootView, id);
      if (ivGbSearchStartDate == null) {
        break missingId;
      }

      // No lookup or null check here. A root that is not a LinearLayout throws ClassCastException
      // at this point, after the seven earlier children have been found.
      LinearLayout llGbAdvancedSearchContainer = (LinearLayout) rootView;

      id = R.id.rbGbSearchCriteria0;
      RadioButton rbGbSearchCriteria0 = ViewBindings.findChildViewById(rootView, id);
      if (rbGbSearchCriteria0 == null) {
        break missingId;
      }

      id = R.id.rbGbSearchCriteria1;
      RadioButton rbGbSearchCriteria1 = ViewBindings.findChildViewById(rootView, id);
      if (rbGbSearchCriteria1 == null) {
        break missingId;
      }

      // The group is looked up after its buttons. findChildViewById searches below rootView, so
      // nested buttons are found whether or not the group has been resolved yet.
      id = R.id.rgGbSearchCriteria;
      RadioGroup rgGbSearchCriteria = ViewBindings.findChildViewById(rootView, id);
      if (rgGbSearchCriteria == null) {
        break missingId;
      }

      id = R.id.spnGbLanmu;
      Spinner spnGbLanmu = ViewBindings.findChildViewById(rootView, id);
      if (spnGbLanmu == null) {
        break missingId;
      }

      id = R.id.spnGbZiciWeiYu;
      Spinner spnGbZiciWeiYu = ViewBindings.findChildViewById(rootView, id);
      if (spnGbZiciWeiYu == null) {
        break missingId;
      }

      // The five labels come last. A layout missing several views reports only the first one in
      // this order.
      id = R.id.tvGbCategory;
      TextView tvGbCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvGbCategory == null) {
        break missingId;
      }

      id = R.id.tvGbEndDate;
      TextView tvGbEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvGbEndDate == null) {
        break missingId;
      }

      id = R.id.tvGbExclude;
      TextView tvGbExclude = ViewBindings.findChildViewById(rootView, id);
      if (tvGbExclude == null) {
        break missingId;
      }

      id = R.id.tvGbStartDate;
      TextView tvGbStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvGbStartDate == null) {
        break missingId;
      }

      id = R.id.tvGbZiciWeiyu;
      TextView tvGbZiciWeiyu = ViewBindings.findChildViewById(rootView, id);
      if (tvGbZiciWeiyu == null) {
        break missingId;
      }

      // The arguments are positional and many share a type (two Buttons, three edit fields, two
      // RadioButtons, two Spinners, five TextViews). A same-type swap still compiles, so this
      // order must match the constructor parameters.
      return new InlineSearchGbBinding((LinearLayout) rootView, btnGbAdvancedSearch,
          btnGbCancelAdvancedSearch, edtGbEndDate, edtGbExclude, edtGbStartDate, ivGbSearchEndDate,
          ivGbSearchStartDate, llGbAdvancedSearchContainer, rbGbSearchCriteria0,
          rbGbSearchCriteria1, rgGbSearchCriteria, spnGbLanmu, spnGbZiciWeiYu, tvGbCategory,
          tvGbEndDate, tvGbExclude, tvGbStartDate, tvGbZiciWeiyu);
    }
    // Example: if spnGbLanmu is missing, the eleven lookups before it succeed, id is left at
    // R.id.spnGbLanmu, and the exception text ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
