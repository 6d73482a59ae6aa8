/*
 * Binds the fragment_my_mh layout, a ConstraintLayout root whose required children are nsh,
 * rvCategories, toolbar, three tab TextViews and a ViewPager2. bind checks all seven in order and
 * throws naming the first absent id. The binding exposes only the tabs, as bookmarkTab,
 * downloadTab and settingsTab, and the pager. inflate creates the tree and defers to bind.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.extention.NestedScrollableHost;

public final class FragmentMyMhBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookmarkTab;

  @NonNull
  public final TextView downloadTab;

  @NonNull
  public final TextView settingsTab;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Parameters arrive in bind's lookup order, while fields are renamed: tvBookmark, tvDown and
   * tvSettings become bookmarkTab, downloadTab and settingsTab, and viewPagerMyMh becomes pager;
   * nsh, rvCategories and toolbar are accepted but dropped.
   */
  private FragmentMyMhBinding(@NonNull ConstraintLayout rootView, @NonNull NestedScrollableHost nsh,
      @NonNull RecyclerView rvCategories, @NonNull Toolbar toolbar, @NonNull TextView tvBookmark,
      @NonNull TextView tvDown, @NonNull TextView tvSettings, @NonNull ViewPager2 viewPagerMyMh) {
    this.rootView = rootView;
    this.bookmarkTab = tvBookmark;
    this.downloadTab = tvDown;
    this.settingsTab = tvSettings;
    this.pager = viewPagerMyMh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyMhBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached to parent only through addView and only on request; a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_my_mh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyMhBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.nsh;
      // The generic lookup casts on assignment, so a view with id nsh that is not a
      // NestedScrollableHost throws ClassCastException instead of reporting a missing id.
      NestedScrollableHost nsh = ViewBindings.findChildViewById(rootView, id);
      if (nsh == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBookmark;
      TextView tvBookmark = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmark == null) {
        break missingId;
      }

      id = R.id.tvDown;
      TextView tvDown = ViewBindings.findChildViewById(rootView, id);
      if (tvDown == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      // The pager is checked last; a layout lacking only viewPagerMyMh gets through six lookups
      // before failing with a message ending in id/viewPagerMyMh.
      id = R.id.viewPagerMyMh;
      ViewPager2 viewPagerMyMh = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMyMh == null) {
        break missingId;
      }

      // Three TextView arguments sit side by side, so their order must match the constructor
      // exactly; a swap compiles but wires the wrong tab.
      return new FragmentMyMhBinding((ConstraintLayout) rootView, nsh, rvCategories, toolbar,
          tvBookmark, tvDown, tvSettings, viewPagerMyMh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
