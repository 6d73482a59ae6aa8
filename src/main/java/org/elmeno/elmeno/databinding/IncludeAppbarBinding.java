/*
 * Binds an app bar view tree whose root is an AppBarLayout containing a Toolbar and a title
 * TextView. Other bindings use this for an included app bar, passing the included view to bind.
 * bind casts the root, resolves the two child IDs and throws a NullPointerException naming the
 * first ID that is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import org.elmeno.elmeno.R;

/**
 * App 的标题栏绑定
 */
public final class IncludeAppbarBinding implements ViewBinding {
    @NonNull
    private final AppBarLayout rootView;

    /**
     * Bound from the view with ID toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Bound from the view with ID tvToolbarTitle.
     */
    @NonNull
    public final TextView titleText;

    /**
     * bind passes the same AppBarLayout as both rootView and flAppBar.
     */
    private IncludeAppbarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout flAppBar,
                                 @NonNull Toolbar toolbar, @NonNull TextView tvToolbarTitle) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.titleText = tvToolbarTitle;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeAppbarBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The cast runs before any lookup, so a root that is not an AppBarLayout fails with
            // ClassCastException instead of the missing-ID error.
            AppBarLayout flAppBar = (AppBarLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The title is resolved from the root's subtree, so it is found whether or not it sits
            // inside the toolbar.
            id = R.id.tvToolbarTitle;
            TextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvToolbarTitle == null) {
                break missingId;
            }

            return new IncludeAppbarBinding(flAppBar, flAppBar, toolbar, tvToolbarTitle);
        }
        // id names whichever of toolbar or tvToolbarTitle was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
