/*
 * Binds the three required children of R.layout.activity_main into one typed holder. The inflate
 * overloads build the view tree and then call bind. bind resolves btmNav, the includeLoadingState
 * include and viewpager in that order, and throws with the name of the first id it cannot find.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.elmeno.elmeno.R;

/**
 * Typed views of R.layout.activity_main: the page pager, the bottom navigation and the
 * loading-state include.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as ConstraintLayout to match the layout's top element.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView btmNav;

  @NonNull
  public final LoadingStateBinding includeLoadingState;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView btmNav, @NonNull LoadingStateBinding includeLoadingState,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.btmNav = btmNav;
    this.includeLoadingState = includeLoadingState;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches afterwards; when attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the missing view, which
    // the code after the labeled block reports.
    int id;
    missingId: {
      id = R.id.btmNav;
      BottomNavigationView btmNav = ViewBindings.findChildViewById(rootView, id);
      if (btmNav == null) {
        break missingId;
      }

      id = R.id.includeLoadingState;
      View includeLoadingState = ViewBindings.findChildViewById(rootView, id);
      if (includeLoadingState == null) {
        break missingId;
      }
      // The include root becomes a nested LoadingStateBinding before viewpager is looked up.
      LoadingStateBinding binding_includeLoadingState = LoadingStateBinding.bind(includeLoadingState);

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so bind accepts only a view whose top element has that
      // type.
      return new ActivityMainBinding((ConstraintLayout) rootView, btmNav,
          binding_includeLoadingState, viewpager);
    }
    // Runs only after a break, and turns the failing id into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
