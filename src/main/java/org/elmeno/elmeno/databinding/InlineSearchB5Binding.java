/*
 * Binds the B5 advanced-search panel, whose LinearLayout root holds two buttons, three
 * FontTrackingEditText inputs, two icons, a pair of criteria radio buttons with their group, two
 * spinners and five labels. Only bind is offered: it resolves seventeen child IDs in a fixed order
 * and casts the root partway through. It throws a NullPointerException naming the first missing
 * ID, so a binding is only built once every view is present. The root is exposed both through
 * getRoot and through the inlineLayoutSearchB5 field.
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

/**
 * B5 搜索框的内联绑定
 */
public final class InlineSearchB5Binding implements ViewBinding {
    /**
     * Returned by getRoot; this is the same object as inlineLayoutSearchB5.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from the view with ID btnB5AdvancedSearch.
     */
    @NonNull
    public final Button advancedSearchButton;

    /**
     * Bound from the view with ID btnB5CancelAdvancedSearch.
     */
    @NonNull
    public final Button cancelAdvancedSearchButton;

    /**
     * Bound from the view with ID edtB5EndDate, typed as the app's FontTrackingEditText.
     */
    @NonNull
    public final FontTrackingEditText endDateEdit;

    /**
     * Bound from the view with ID edtB5Exclude.
     */
    @NonNull
    public final FontTrackingEditText excludeEdit;

    /**
     * Bound from the view with ID edtB5StartDate.
     */
    @NonNull
    public final FontTrackingEditText startDateEdit;

    /**
     * Bound from the view with ID ivB5SearchEndDate.
     */
    @NonNull
    public final ImageView endDateIcon;

    /**
     * Bound from the view with ID ivB5SearchStartDate.
     */
    @NonNull
    public final ImageView startDateIcon;

    /**
     * Not looked up by ID: bind assigns the cast root itself, so it is identical to rootView.
     */
    @NonNull
    public final LinearLayout inlineLayoutSearchB5;

    /**
     * Bound from the view with ID rbB5SearchCriteria0.
     */
    @NonNull
    public final RadioButton criteriaRadio0;

    /**
     * Bound from the view with ID rbB5SearchCriteria1.
     */
    @NonNull
    public final RadioButton criteriaRadio1;

    /**
     * Bound from the view with ID rgB5SearchCriteria; the two radio buttons are looked up from the
     * root, not through this group.
     */
    @NonNull
    public final RadioGroup criteriaGroup;

    /**
     * Bound from the view with ID spnB5Lanmu.
     */
    @NonNull
    public final Spinner categorySpinner;

    /**
     * Bound from the view with ID spnB5ZiciWeiYu.
     */
    @NonNull
    public final Spinner wordPositionSpinner;

    /**
     * Bound from the view with ID tvB5Category.
     */
    @NonNull
    public final TextView categoryLabel;

    /**
     * Bound from the view with ID tvB5EndDate.
     */
    @NonNull
    public final TextView endDateLabel;

    /**
     * Bound from the view with ID tvB5Exclude.
     */
    @NonNull
    public final TextView excludeLabel;

    /**
     * Bound from the view with ID tvB5StartDate.
     */
    @NonNull
    public final TextView startDateLabel;

    /**
     * Bound from the view with ID tvB5ZiciWeiyu.
     */
    @NonNull
    public final TextView wordPositionLabel;

    /**
     * The nineteen parameters must arrive in exactly this order. Many share a type (three edit
     * texts, five TextViews, two each of buttons, icons, radio buttons and spinners), so a swapped
     * pair would compile and silently bind the wrong view.
     */
    private InlineSearchB5Binding(@NonNull LinearLayout rootView, @NonNull Button btnB5AdvancedSearch,
                                  @NonNull Button btnB5CancelAdvancedSearch, @NonNull FontTrackingEditText edtB5EndDate,
                                  @NonNull FontTrackingEditText edtB5Exclude, @NonNull FontTrackingEditText edtB5StartDate,
                                  @NonNull ImageView ivB5SearchEndDate, @NonNull ImageView ivB5SearchStartDate,
                                  @NonNull LinearLayout inlineLayoutSearchB5, @NonNull RadioButton rbB5SearchCriteria0,
                                  @NonNull RadioButton rbB5SearchCriteria1, @NonNull RadioGroup rgB5SearchCriteria,
                                  @NonNull Spinner spnB5Lanmu, @NonNull Spinner spnB5ZiciWeiYu, @NonNull TextView tvB5Category,
                                  @NonNull TextView tvB5EndDate, @NonNull TextView tvB5Exclude, @NonNull TextView tvB5StartDate,
                                  @NonNull TextView tvB5ZiciWeiyu) {
        this.rootView = rootView;
        this.advancedSearchButton = btnB5AdvancedSearch;
        this.cancelAdvancedSearchButton = btnB5CancelAdvancedSearch;
        this.endDateEdit = edtB5EndDate;
        this.excludeEdit = edtB5Exclude;
        this.startDateEdit = edtB5StartDate;
        this.endDateIcon = ivB5SearchEndDate;
        this.startDateIcon = ivB5SearchStartDate;
        this.inlineLayoutSearchB5 = inlineLayoutSearchB5;
        this.criteriaRadio0 = rbB5SearchCriteria0;
        this.criteriaRadio1 = rbB5SearchCriteria1;
        this.criteriaGroup = rgB5SearchCriteria;
        this.categorySpinner = spnB5Lanmu;
        this.wordPositionSpinner = spnB5ZiciWeiYu;
        this.categoryLabel = tvB5Category;
        this.endDateLabel = tvB5EndDate;
        this.excludeLabel = tvB5Exclude;
        this.startDateLabel = tvB5StartDate;
        this.wordPositionLabel = tvB5ZiciWeiyu;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Resolves the views in the order they are listed below. The first null result breaks out with
     * id still set to that view's ID.
     */
    @NonNull
    public static InlineSearchB5Binding bind(@NonNull View rootView) {
        // Updated before each lookup so the error path can name the view that was missing.
        int id;
        // Every failed lookup breaks out of this labeled block, skipping the return.
        missingId:
        {
            id = R.id.btnB5AdvancedSearch;
            Button btnB5AdvancedSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnB5AdvancedSearch == null) {
                break missingId;
            }

            id = R.id.btnB5CancelAdvancedSearch;
            Button btnB5CancelAdvancedSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnB5CancelAdvancedSearch == null) {
                break missingId;
            }

            // findChildViewById is generic, so the assignment adds an unchecked cast: a view with
            // this ID that is not a FontTrackingEditText throws ClassCastException here rather
            // than returning null.
            id = R.id.edtB5EndDate;
            FontTrackingEditText edtB5EndDate = ViewBindings.findChildViewById(rootView, id);
            if (edtB5EndDate == null) {
                break missingId;
            }

            id = R.id.edtB5Exclude;
            FontTrackingEditText edtB5Exclude = ViewBindings.findChildViewById(rootView, id);
            if (edtB5Exclude == null) {
                break missingId;
            }

            id = R.id.edtB5StartDate;
            FontTrackingEditText edtB5StartDate = ViewBindings.findChildViewById(rootView, id);
            if (edtB5StartDate == null) {
                break missingId;
            }

            id = R.id.ivB5SearchEndDate;
            ImageView ivB5SearchEndDate = ViewBindings.findChildViewById(rootView, id);
            if (ivB5SearchEndDate == null) {
                break missingId;
            }

            id = R.id.ivB5SearchStartDate;
            ImageView ivB5SearchStartDate = ViewBindings.findChildViewById(rootView, id);
            if (ivB5SearchStartDate == null) {
                break missingId;
            }

            // Cast after the seven earlier lookups; a root that is not a LinearLayout throws
            // ClassCastException at this point even if all those lookups succeeded.
            LinearLayout inlineLayoutSearchB5 = (LinearLayout) rootView;

            id = R.id.rbB5SearchCriteria0;
            RadioButton rbB5SearchCriteria0 = ViewBindings.findChildViewById(rootView, id);
            if (rbB5SearchCriteria0 == null) {
                break missingId;
            }

            id = R.id.rbB5SearchCriteria1;
            RadioButton rbB5SearchCriteria1 = ViewBindings.findChildViewById(rootView, id);
            if (rbB5SearchCriteria1 == null) {
                break missingId;
            }

            id = R.id.rgB5SearchCriteria;
            RadioGroup rgB5SearchCriteria = ViewBindings.findChildViewById(rootView, id);
            if (rgB5SearchCriteria == null) {
                break missingId;
            }

            // The spinners are required like every other view; an absent one stops binding before
            // the labels are checked.
            id = R.id.spnB5Lanmu;
            Spinner spnB5Lanmu = ViewBindings.findChildViewById(rootView, id);
            if (spnB5Lanmu == null) {
                break missingId;
            }

            id = R.id.spnB5ZiciWeiYu;
            Spinner spnB5ZiciWeiYu = ViewBindings.findChildViewById(rootView, id);
            if (spnB5ZiciWeiYu == null) {
                break missingId;
            }

            id = R.id.tvB5Category;
            TextView tvB5Category = ViewBindings.findChildViewById(rootView, id);
            if (tvB5Category == null) {
                break missingId;
            }

            id = R.id.tvB5EndDate;
            TextView tvB5EndDate = ViewBindings.findChildViewById(rootView, id);
            if (tvB5EndDate == null) {
                break missingId;
            }

            id = R.id.tvB5Exclude;
            TextView tvB5Exclude = ViewBindings.findChildViewById(rootView, id);
            if (tvB5Exclude == null) {
                break missingId;
            }

            id = R.id.tvB5StartDate;
            TextView tvB5StartDate = ViewBindings.findChildViewById(rootView, id);
            if (tvB5StartDate == null) {
                break missingId;
            }

            id = R.id.tvB5ZiciWeiyu;
            TextView tvB5ZiciWeiyu = ViewBindings.findChildViewById(rootView, id);
            if (tvB5ZiciWeiyu == null) {
                break missingId;
            }

            // The cast root is passed twice, as rootView and as inlineLayoutSearchB5, which makes
            // those two fields the same object.
            return new InlineSearchB5Binding(inlineLayoutSearchB5, btnB5AdvancedSearch, btnB5CancelAdvancedSearch,
                    edtB5EndDate, edtB5Exclude, edtB5StartDate, ivB5SearchEndDate, ivB5SearchStartDate,
                    inlineLayoutSearchB5, rbB5SearchCriteria0,
                    rbB5SearchCriteria1, rgB5SearchCriteria, spnB5Lanmu, spnB5ZiciWeiYu, tvB5Category,
                    tvB5EndDate, tvB5Exclude, tvB5StartDate, tvB5ZiciWeiyu);
        }
        // Example: if only tvB5ZiciWeiyu is absent, all sixteen earlier lookups pass, and the
        // message ends with that ID's full resource name, such as package:id/tvB5ZiciWeiyu.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
