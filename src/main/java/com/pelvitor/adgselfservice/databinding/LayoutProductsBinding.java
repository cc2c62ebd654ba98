/*
 * Binds the products layout, a FrameLayout that stacks the product list, a shimmer placeholder and
 * an included empty results layout. inflate creates the tree and hands it to bind. bind finds each
 * child and, for the include, builds a nested LayoutEmptyResultsBinding from the included root.
 * All three lookups must succeed before the binding is built. Callers reach the empty results
 * views through that nested binding rather than through fields of this class.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * View binding for layout_products: the product list, its shimmer and the empty results view.
 */
public final class LayoutProductsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The binding of the included empty results layout. It is built by that class's own bind on the
   * included root, so its views are checked there.
   */
  @NonNull
  public final LayoutEmptyResultsBinding layoutEmptyResults;

  @NonNull
  public final RecyclerView productsRecyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  private LayoutProductsBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutEmptyResultsBinding layoutEmptyResults,
      @NonNull RecyclerView productsRecyclerView, @NonNull ShimmerFrameLayout shimmerView) {
    this.rootView = rootView;
    this.layoutEmptyResults = layoutEmptyResults;
    this.productsRecyclerView = productsRecyclerView;
    this.shimmerView = shimmerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProductsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.layout_empty_results;
      // Looked up as a plain View because only the nested bind checks what the included root and
      // its children are.
      View layoutEmptyResults = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyResults == null) {
        break missingId;
      }
      // The nested binding runs before the remaining IDs here are checked. A view missing inside
      // the include throws from that inner bind and names the inner ID.
      LayoutEmptyResultsBinding binding_layoutEmptyResults = LayoutEmptyResultsBinding.bind(layoutEmptyResults);

      id = R.id.products_recyclerView;
      RecyclerView productsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productsRecyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout must keep that root type.
      return new LayoutProductsBinding((FrameLayout) rootView, binding_layoutEmptyResults,
          productsRecyclerView, shimmerView);
    }
    // id names the view in this layout that was not found. Failures inside the include have
    // already thrown above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
