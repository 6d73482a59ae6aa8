/*
 * Binds the views of the fragment_search layout to typed fields so a fragment can use them without
 * calling findViewById itself. inflate builds the layout and hands its root to bind. bind looks up
 * each required child by resource ID in a fixed order, wraps the four included sub-layouts in
 * their own binding classes, and only then calls the private constructor. The first child that
 * cannot be found stops binding with a NullPointerException naming that ID, so a partly filled
 * binding is never returned. The root must be a ConstraintLayout because bind casts it.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * Fragment 的搜索绑定
 */
public final class FragmentSearchBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot; it is the same view that bind received, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from the view with ID constraintLayoutSearchAdvanced.
     */
    @NonNull
    public final FrameLayout searchAdvancedLayout;

    /**
     * Binding for the view with ID incInlineSearchBar, built by InlineSearchBarBinding.bind before
     * this object exists.
     */
    @NonNull
    public final InlineSearchBarBinding inlineSearchBar;

    /**
     * Bound from the view with ID inlineLayoutSearchB5; the En and Gb fields below follow the same
     * pattern with the IDs inlineLayoutSearchEn and inlineLayoutSearchGb.
     */
    @NonNull
    public final InlineSearchB5Binding inlineSearchB5;

    @NonNull
    public final InlineSearchEnBinding inlineSearchEn;

    @NonNull
    public final InlineSearchGbBinding inlineSearchGb;

    /**
     * RecyclerView found under the ID rvSearch.
     */
    @NonNull
    public final RecyclerView searchResults;

    /**
     * Only bind calls this, and only after every lookup succeeded, so each stored reference is
     * non-null.
     */
    private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull FrameLayout searchAdvancedLayout,
                                  @NonNull InlineSearchBarBinding incInlineSearchBar,
                                  @NonNull InlineSearchB5Binding inlineSearchB5,
                                  @NonNull InlineSearchEnBinding inlineSearchEn,
                                  @NonNull InlineSearchGbBinding inlineSearchGb, @NonNull RecyclerView rvSearch, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.searchAdvancedLayout = searchAdvancedLayout;
        this.inlineSearchBar = incInlineSearchBar;
        this.inlineSearchB5 = inlineSearchB5;
        this.inlineSearchEn = inlineSearchEn;
        this.inlineSearchGb = inlineSearchGb;
        this.searchResults = rvSearch;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes inflate return the layout's own root rather
        // than parent, which is what bind needs; parent is still passed so the root gets matching
        // layout params.
        View root = inflater.inflate(R.layout.fragment_search, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so after a break it names the view
        // that was not found.
        int id;
        // A break out of this labeled block skips the return and falls through to the error path
        // after it.
        missingId:
        {
            id = R.id.constraintLayoutSearchAdvanced;
            // findChildViewById searches the views beneath rootView, so the root itself is never
            // matched by ID.
            FrameLayout constraintLayoutSearchAdvanced = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutSearchAdvanced == null) {
                break missingId;
            }

            id = R.id.incInlineSearchBar;
            View incInlineSearchBar = ViewBindings.findChildViewById(rootView, id);
            if (incInlineSearchBar == null) {
                break missingId;
            }
            // The included view's own child lookups are delegated to InlineSearchBarBinding.bind.
            InlineSearchBarBinding bindingInlineSearchBar = InlineSearchBarBinding.bind(incInlineSearchBar);

            id = R.id.inlineLayoutSearchB5;
            View inlineLayoutSearchB5 = ViewBindings.findChildViewById(rootView, id);
            if (inlineLayoutSearchB5 == null) {
                break missingId;
            }
            InlineSearchB5Binding inlineSearchB5Binding = InlineSearchB5Binding.bind(inlineLayoutSearchB5);

            id = R.id.inlineLayoutSearchEn;
            View inlineLayoutSearchEn = ViewBindings.findChildViewById(rootView, id);
            if (inlineLayoutSearchEn == null) {
                break missingId;
            }
            InlineSearchEnBinding inlineSearchEnBinding = InlineSearchEnBinding.bind(inlineLayoutSearchEn);

            id = R.id.inlineLayoutSearchGb;
            View inlineLayoutSearchGb = ViewBindings.findChildViewById(rootView, id);
            if (inlineLayoutSearchGb == null) {
                break missingId;
            }
            InlineSearchGbBinding inlineSearchGbBinding = InlineSearchGbBinding.bind(inlineLayoutSearchGb);

            id = R.id.rvSearch;
            RecyclerView rvSearch = ViewBindings.findChildViewById(rootView, id);
            if (rvSearch == null) {
                break missingId;
            }
            id = R.id.toolbarSearch;
            // The toolbar is required like every other view: if it is absent, binding fails here
            // even though all earlier lookups succeeded.
            Toolbar toolbarSearch = ViewBindings.findChildViewById(rootView, id);
            if (toolbarSearch == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout; it runs
            // only after all child lookups have passed.
            return new FragmentSearchBinding((ConstraintLayout) rootView, constraintLayoutSearchAdvanced,
                    bindingInlineSearchBar, inlineSearchB5Binding,
                    inlineSearchEnBinding, inlineSearchGbBinding, rvSearch, toolbarSearch);
        }
        // Example: if rvSearch is absent, id equals R.id.rvSearch here, and getResourceName turns
        // it into a full name of the form package:id/rvSearch, which is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
