/*
 * Holds typed references to the views of the activity_deal layout so callers can skip ID lookups
 * and casts. inflate builds the view tree, adds it to a parent if asked, and passes the root to
 * bind. bind looks up each required child by ID in a fixed order and binds the two included
 * layouts through their own binding classes. It returns an instance only if every view is found;
 * otherwise it throws NullPointerException naming the missing ID. The root RelativeLayout also
 * serves as mainLayout, and no field changes after construction.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvitor.adgselfservice.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityDealBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * Binding for the included layout found under deal_info_layout, built by
   * LayoutDealInfoBinding.bind, so its own children are checked at bind time too.
   */
  @NonNull
  public final LayoutDealInfoBinding dealInfoLayout;

  @NonNull
  public final LayoutDealDetailsBinding detailsLayout;

  /**
   * The same object as rootView: bind takes the root itself rather than searching for a child.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RelativeLayout productLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so every instance comes from bind after all views have been found non-null.
   */
  private ActivityDealBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull RelativeLayout contentLayout, @NonNull LayoutDealInfoBinding dealInfoLayout,
      @NonNull LayoutDealDetailsBinding detailsLayout, @NonNull RelativeLayout mainLayout,
      @NonNull RelativeLayout productLayout, @NonNull ShimmerFrameLayout shimmerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentLayout = contentLayout;
    this.dealInfoLayout = dealInfoLayout;
    this.detailsLayout = detailsLayout;
    this.mainLayout = mainLayout;
    this.productLayout = productLayout;
    this.shimmerView = shimmerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDealBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached, and the caller must add getRoot() to a window or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with false, so it returns the layout's own root instead of the
    // parent. The root is then added by hand, and bind gets the right view. If attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_deal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDealBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // id always holds the ID currently being checked, so after a break it names the view that was
    // not found.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.deal_info_layout;
      View dealInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (dealInfoLayout == null) {
        break missingId;
      }
      // This nested bind can itself throw if the included layout lacks one of its own required
      // views.
      LayoutDealInfoBinding binding_dealInfoLayout = LayoutDealInfoBinding.bind(dealInfoLayout);

      id = R.id.details_layout;
      View detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }
      LayoutDealDetailsBinding binding_detailsLayout = LayoutDealDetailsBinding.bind(detailsLayout);

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.product_layout;
      RelativeLayout productLayout = ViewBindings.findChildViewById(rootView, id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as mainLayout.
      return new ActivityDealBinding((RelativeLayout) rootView, appBarLayout, contentLayout,
          binding_dealInfoLayout, binding_detailsLayout, mainLayout, productLayout, shimmerView,
          swipeRefreshLayout, toolbar, viewPager);
    }
    // getResourceName yields a full name such as "com.pelvitor.adgselfservice:id/toolbar", which is
    // then added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
