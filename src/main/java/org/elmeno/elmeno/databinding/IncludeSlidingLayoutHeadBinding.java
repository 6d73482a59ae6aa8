/*
 * Binds the header of a sliding panel: a LinearLayout root holding a drag-indicator ImageView and
 * a tip TextView. Only bind is offered, for a view that already exists. It resolves the two child
 * IDs, casts the root, and throws a NullPointerException naming the first ID that is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * 滑动栏头部的绑定
 */
public final class IncludeSlidingLayoutHeadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from the view with ID ivDragViewIndicator.
     */
    @NonNull
    public final ImageView dragIndicator;

    /**
     * Bound from the view with ID tvRelatedArticleTip.
     */
    @NonNull
    public final TextView relatedArticleTip;

    /**
     * The only caller passes the same LinearLayout as both rootView and llDragViewRoot.
     */
    private IncludeSlidingLayoutHeadBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDragViewIndicator,
                                            @NonNull LinearLayout llDragViewRoot, @NonNull TextView tvRelatedArticleTip) {
        this.rootView = rootView;
        this.dragIndicator = ivDragViewIndicator;
        this.relatedArticleTip = tvRelatedArticleTip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeSlidingLayoutHeadBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.ivDragViewIndicator;
            ImageView ivDragViewIndicator = ViewBindings.findChildViewById(rootView, id);
            if (ivDragViewIndicator == null) {
                break missingId;
            }

            // The root is cast after the indicator check, so a missing indicator is reported
            // before any ClassCastException for a wrong root type.
            LinearLayout llDragViewRoot = (LinearLayout) rootView;

            id = R.id.tvRelatedArticleTip;
            TextView tvRelatedArticleTip = ViewBindings.findChildViewById(rootView, id);
            if (tvRelatedArticleTip == null) {
                break missingId;
            }

            // The root goes in twice, once as the root and once as llDragViewRoot.
            return new IncludeSlidingLayoutHeadBinding(llDragViewRoot, ivDragViewIndicator, llDragViewRoot,
                    tvRelatedArticleTip);
        }
        // id names either ivDragViewIndicator or tvRelatedArticleTip, whichever lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
