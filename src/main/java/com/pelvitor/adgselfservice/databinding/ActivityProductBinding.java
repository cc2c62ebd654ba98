/*
 * Holds typed references to the views of the activity_product layout, a CoordinatorLayout root
 * holding an app bar, image pager, favorite button and scrolling content. inflate builds the tree,
 * adds it to a parent if asked, and passes the root to bind. bind checks each required view by ID
 * in a fixed order and turns the four included sections (deals, discount, product info, units)
 * into their own binding objects. It returns an instance only when every view is found; otherwise
 * it throws NullPointerException naming the missing ID. The root doubles as mainLayout.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvitor.adgselfservice.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityProductBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final NestedScrollView contentLayout;

  /**
   * Binding for the included view under deals_layout; its children are reached through this
   * object, not through fields here.
   */
  @NonNull
  public final LayoutProductDealsBinding dealsLayout;

  /**
   * Binding for the included view under discount_layout, created by
   * LayoutProductDiscountBinding.bind.
   */
  @NonNull
  public final LayoutProductDiscountBinding discountLayout;

  @NonNull
  public final ImageButton favoriteBtn;

  @NonNull
  public final RelativeLayout imageLayout;

  /**
   * The same object as rootView; bind uses the root directly instead of looking it up.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  /**
   * Binding for the included view under product_info_layout.
   */
  @NonNull
  public final LayoutProductInfoBinding productInfoLayout;

  @NonNull
  public final RelativeLayout productLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Binding for the included view under units_layout, the last nested section bind checks.
   */
  @NonNull
  public final LayoutProductUnitsBinding unitsLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so only bind can build one, after every required view and nested binding has been
   * obtained.
   */
  private ActivityProductBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull NestedScrollView contentLayout,
      @NonNull LayoutProductDealsBinding dealsLayout,
      @NonNull LayoutProductDiscountBinding discountLayout, @NonNull ImageButton favoriteBtn,
      @NonNull RelativeLayout imageLayout, @NonNull CoordinatorLayout mainLayout,
      @NonNull LayoutProductInfoBinding productInfoLayout, @NonNull RelativeLayout productLayout,
      @NonNull ShimmerFrameLayout shimmerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull MaterialToolbar toolbar, @NonNull LayoutProductUnitsBinding unitsLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentLayout = contentLayout;
    this.dealsLayout = dealsLayout;
    this.discountLayout = discountLayout;
    this.favoriteBtn = favoriteBtn;
    this.imageLayout = imageLayout;
    this.mainLayout = mainLayout;
    this.productInfoLayout = productInfoLayout;
    this.productLayout = productLayout;
    this.shimmerView = shimmerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.unitsLayout = unitsLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root stays detached, and the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with false so the returned view is the layout root, not the parent; that
    // root is what bind needs. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // id is updated before each lookup, so a break leaves it set to the ID that failed.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      NestedScrollView contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.deals_layout;
      View dealsLayout = ViewBindings.findChildViewById(rootView, id);
      if (dealsLayout == null) {
        break missingId;
      }
      // The nested bind can throw its own NullPointerException if the deals section is missing one
      // of its views.
      LayoutProductDealsBinding binding_dealsLayout = LayoutProductDealsBinding.bind(dealsLayout);

      id = R.id.discount_layout;
      View discountLayout = ViewBindings.findChildViewById(rootView, id);
      if (discountLayout == null) {
        break missingId;
      }
      // The same applies to the discount section and to the product info and units sections below.
      LayoutProductDiscountBinding binding_discountLayout = LayoutProductDiscountBinding.bind(discountLayout);

      id = R.id.favoriteBtn;
      ImageButton favoriteBtn = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBtn == null) {
        break missingId;
      }

      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout at the layout root; any other root type fails here
      // with ClassCastException.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.product_info_layout;
      View productInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (productInfoLayout == null) {
        break missingId;
      }
      LayoutProductInfoBinding binding_productInfoLayout = LayoutProductInfoBinding.bind(productInfoLayout);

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

      id = R.id.units_layout;
      View unitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitsLayout == null) {
        break missingId;
      }
      // units_layout is bound before viewPager is checked, so a missing pager is reported only
      // after every included section has bound.
      LayoutProductUnitsBinding binding_unitsLayout = LayoutProductUnitsBinding.bind(unitsLayout);

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView fills both the private root and the public mainLayout.
      return new ActivityProductBinding((CoordinatorLayout) rootView, appBarLayout, contentLayout,
          binding_dealsLayout, binding_discountLayout, favoriteBtn, imageLayout, mainLayout,
          binding_productInfoLayout, productLayout, shimmerView, swipeRefreshLayout, toolbar,
          binding_unitsLayout, viewPager);
    }
    // The message carries the full resource name, for example
    // "com.pelvitor.adgselfservice:id/units_layout", rather than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
