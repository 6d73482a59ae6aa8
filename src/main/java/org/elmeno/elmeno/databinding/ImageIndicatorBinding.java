/*
 * Binds an existing view tree that has a ConstraintLayout root and three TextViews. No inflate
 * method is offered here, so callers must inflate or find the view themselves and pass it to bind.
 * bind resolves the three IDs in order and throws a NullPointerException naming the first ID that
 * is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * Image 的指示器绑定
 */
public final class ImageIndicatorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from the view with ID tvImageDescription.
     */
    @NonNull
    public final TextView descriptionText;

    /**
     * Bound from the view with ID tvImageTitle.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Bound from the view with ID tvIndicator.
     */
    @NonNull
    public final TextView indicatorText;

    private ImageIndicatorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView descriptionText,
                                  @NonNull TextView titleText, @NonNull TextView indicatorText) {
        this.rootView = rootView;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
        this.indicatorText = indicatorText;
    }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The three TextViews are resolved in order: description, title, then indicator. A missing one
     * stops the lookups that follow it.
     */
    @NonNull
    public static ImageIndicatorBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.tvImageDescription;
            TextView tvImageDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvImageDescription == null) {
                break missingId;
            }

            id = R.id.tvImageTitle;
            TextView tvImageTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvImageTitle == null) {
                break missingId;
            }

            id = R.id.tvIndicator;
            TextView tvIndicator = ViewBindings.findChildViewById(rootView, id);
            if (tvIndicator == null) {
                break missingId;
            }

            // The root is cast only after all three TextViews were found, so a missing child is
            // reported before a wrong root type.
            return new ImageIndicatorBinding((ConstraintLayout) rootView, tvImageDescription, tvImageTitle,
                    tvIndicator);
        }
        // id still holds the ID whose lookup failed, and it becomes the readable resource name in
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
