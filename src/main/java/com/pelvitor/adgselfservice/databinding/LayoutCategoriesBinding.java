/*
 * Binds layout_categories, whose root is a LinearLayout, to typed fields. inflate creates the
 * layout unattached. bind finds the RecyclerView, the shimmer and the button among the root's
 * children and builds the binding, or throws a NullPointerException naming the first missing id.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for layout_categories: the category row, its shimmer and the show more button.
 */
public final class LayoutCategoriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView categoriesRecyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final MaterialButton showMoreBtn;

  private LayoutCategoriesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView categoriesRecyclerView, @NonNull ShimmerFrameLayout shimmerView,
      @NonNull MaterialButton showMoreBtn) {
    this.rootView = rootView;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.shimmerView = shimmerView;
    this.showMoreBtn = showMoreBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // When this layout is included in fragment_search, this is the view that FragmentSearchBinding
    // finds by categories_layout.
    return rootView;
  }

  @NonNull
  public static LayoutCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_categories, parent, false);
    // parent must not be null when attachToParent is true, since it receives the root through
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCategoriesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // The lookup order is categories_recyclerView, shimmer_view, then showMoreBtn; only the first
    // missing one is reported.
    missingId: {
      id = R.id.categories_recyclerView;
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.showMoreBtn;
      MaterialButton showMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (showMoreBtn == null) {
        break missingId;
      }

      // The root is cast last; a root that is not a LinearLayout throws ClassCastException.
      return new LayoutCategoriesBinding((LinearLayout) rootView, categoriesRecyclerView,
          shimmerView, showMoreBtn);
    }
    // The message carries the full resource name of the id that stopped the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
