/*
 * Binds the fragment_today_news layout: an included app bar, an included loading-state view and a
 * RecyclerView, all under a ConstraintLayout root. inflate creates the layout and calls bind. bind
 * resolves the three IDs in order, builds a nested binding for each included view, and throws a
 * NullPointerException naming the first ID that is missing.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.elmeno.elmeno.R;

/**
 * Fragment 的最新动态绑定
 */
public final class FragmentTodayNewsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Nested binding for the view with ID includeAppbar.
     */
    @NonNull
    public final IncludeAppbarBinding appBar;

    /**
     * Nested binding for the view with ID includeLoadingState.
     */
    @NonNull
    public final LoadingStateBinding loadingState;

    /**
     * RecyclerView found under the ID rvNews.
     */
    @NonNull
    public final RecyclerView newsList;

    private FragmentTodayNewsBinding(@NonNull ConstraintLayout rootView, @NonNull IncludeAppbarBinding appBar,
                                     @NonNull LoadingStateBinding loadingState, @NonNull RecyclerView newsList) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.loadingState = loadingState;
        this.newsList = newsList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTodayNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflated unattached so that inflate returns the layout root for bind; parent still
        // supplies layout params.
        View root = inflater.inflate(R.layout.fragment_today_news, parent, false);
        // Callers passing true must also pass a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTodayNewsBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up, so that a break reports the right one.
        int id;
        missingId:
        {
            id = R.id.includeAppbar;
            View inclAppbar = ViewBindings.findChildViewById(rootView, id);
            if (inclAppbar == null) {
                break missingId;
            }
            // IncludeAppbarBinding.bind casts the included view to AppBarLayout first, so the
            // included layout's root must be of that type.
            IncludeAppbarBinding appBinding = IncludeAppbarBinding.bind(inclAppbar);

            id = R.id.includeLoadingState;
            View inclLoadingState = ViewBindings.findChildViewById(rootView, id);
            if (inclLoadingState == null) {
                break missingId;
            }
            // The loading-state view's own lookups are delegated to LoadingStateBinding.bind.
            LoadingStateBinding loadingStateBinding = LoadingStateBinding.bind(inclLoadingState);

            id = R.id.rvNews;
            RecyclerView rvNews = ViewBindings.findChildViewById(rootView, id);
            if (rvNews == null) {
                break missingId;
            }

            // Reached only when all three lookups succeeded; the cast requires a ConstraintLayout
            // root.
            return new FragmentTodayNewsBinding((ConstraintLayout) rootView, appBinding,
                    loadingStateBinding, rvNews);
        }
        // Example: if rvNews is absent, the message ends with the full resource name of
        // R.id.rvNews.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
