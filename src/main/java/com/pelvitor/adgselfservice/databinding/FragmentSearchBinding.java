/*
 * Binds the views of fragment_search to typed fields. inflate creates the layout and passes its
 * root to bind. bind looks up each required child by id in a fixed order and turns the four
 * included layouts into their own bindings through their bind methods. Only when every view is
 * found does it call the private constructor. The first missing id ends the lookup and is reported
 * in a NullPointerException, so a built binding never holds a null field.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * View binding for fragment_search. The four included layouts (search, categories, filters,
 * products) get their own bindings.
 */
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton backToTopBtn;

  @NonNull
  public final LayoutCategoriesBinding categoriesLayout;

  @NonNull
  public final CircularProgressIndicator circularProgressIndicator;

  @NonNull
  public final LayoutFiltersBinding filtersLayout;

  @NonNull
  public final LinearProgressIndicator linearProgressIndicator;

  @NonNull
  public final LayoutProductsBinding productsLayout;

  @NonNull
  public final LayoutSearchBinding searchLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton backToTopBtn, @NonNull LayoutCategoriesBinding categoriesLayout,
      @NonNull CircularProgressIndicator circularProgressIndicator,
      @NonNull LayoutFiltersBinding filtersLayout,
      @NonNull LinearProgressIndicator linearProgressIndicator,
      @NonNull LayoutProductsBinding productsLayout, @NonNull LayoutSearchBinding searchLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.backToTopBtn = backToTopBtn;
    this.categoriesLayout = categoriesLayout;
    this.circularProgressIndicator = circularProgressIndicator;
    this.filtersLayout = filtersLayout;
    this.linearProgressIndicator = linearProgressIndicator;
    this.productsLayout = productsLayout;
    this.searchLayout = searchLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same root that every field was looked up under.
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // When attachToParent is true, parent must not be null, since it receives the root through
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // ViewBindings.findChildViewById searches the children of rootView, never rootView itself.
    // Lookups run in the order below; for example, if both filters_layout and search_layout are
    // missing, only filters_layout is named.
    missingId: {
      id = R.id.backToTopBtn;
      FloatingActionButton backToTopBtn = ViewBindings.findChildViewById(rootView, id);
      if (backToTopBtn == null) {
        break missingId;
      }

      id = R.id.categories_layout;
      View categoriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoriesLayout == null) {
        break missingId;
      }
      // Binding the include here can throw for the include's own missing views before the later
      // lookups of this method run.
      LayoutCategoriesBinding binding_categoriesLayout = LayoutCategoriesBinding.bind(categoriesLayout);

      id = R.id.circularProgressIndicator;
      CircularProgressIndicator circularProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressIndicator == null) {
        break missingId;
      }

      id = R.id.filters_layout;
      View filtersLayout = ViewBindings.findChildViewById(rootView, id);
      if (filtersLayout == null) {
        break missingId;
      }
      LayoutFiltersBinding binding_filtersLayout = LayoutFiltersBinding.bind(filtersLayout);

      id = R.id.linearProgressIndicator;
      LinearProgressIndicator linearProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (linearProgressIndicator == null) {
        break missingId;
      }

      id = R.id.products_layout;
      View productsLayout = ViewBindings.findChildViewById(rootView, id);
      if (productsLayout == null) {
        break missingId;
      }
      LayoutProductsBinding binding_productsLayout = LayoutProductsBinding.bind(productsLayout);

      id = R.id.search_layout;
      View searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }
      LayoutSearchBinding binding_searchLayout = LayoutSearchBinding.bind(searchLayout);

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast comes last, so a root of another type fails with ClassCastException only after
      // all the children were found.
      return new FragmentSearchBinding((CoordinatorLayout) rootView, backToTopBtn,
          binding_categoriesLayout, circularProgressIndicator, binding_filtersLayout,
          linearProgressIndicator, binding_productsLayout, binding_searchLayout,
          swipeRefreshLayout);
    }
    // getResourceName gives the full name, of the form package:id/entry, for the id that stopped
    // the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
