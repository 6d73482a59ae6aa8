/*
 * Binds the fragment_other_news layout: a ConstraintLayout root whose required children are
 * ibMore, nsh, rvCategories, tabs, toolbar and viewPagerOtherNews, checked in that order by bind.
 * The binding keeps four of them as moreButton, categoryList, tabLayout and pager; nsh and toolbar
 * must exist but are not stored. inflate creates the tree and defers to bind.
 */
package org.elmeno.elmeno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.elmeno.elmeno.R;
import org.elmeno.elmeno.util.extention.NestedScrollableHost;

public final class FragmentOtherNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton moreButton;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Parameters follow the lookup order in bind, and each stored one is renamed on assignment, for
   * example tabs to tabLayout and viewPagerOtherNews to pager.
   */
  private FragmentOtherNewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton ibMore, @NonNull NestedScrollableHost nsh,
      @NonNull RecyclerView rvCategories, @NonNull TabLayout tabs, @NonNull Toolbar toolbar,
      @NonNull ViewPager2 viewPagerOtherNews) {
    this.rootView = rootView;
    this.moreButton = ibMore;
    this.categoryList = rvCategories;
    this.tabLayout = tabs;
    this.pager = viewPagerOtherNews;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtherNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent. The
    // explicit addView then attaches it only on request and throws NullPointerException for a null
    // parent.
    View root = inflater.inflate(R.layout.fragment_other_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtherNewsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ibMore;
      AppCompatImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      id = R.id.nsh;
      NestedScrollableHost nsh = ViewBindings.findChildViewById(rootView, id);
      if (nsh == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      // tabs must be a material TabLayout; the assignment casts the generic lookup result, so a
      // different view type with this id throws ClassCastException.
      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPagerOtherNews;
      ViewPager2 viewPagerOtherNews = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerOtherNews == null) {
        break missingId;
      }

      // All six lookups have succeeded here; the only remaining failure is the ConstraintLayout
      // cast of rootView.
      return new FragmentOtherNewsBinding((ConstraintLayout) rootView, ibMore, nsh, rvCategories,
          tabs, toolbar, viewPagerOtherNews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
