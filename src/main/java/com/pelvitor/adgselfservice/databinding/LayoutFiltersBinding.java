/*
 * Holds typed references to the views of the filters layout, so callers need no lookups by ID. A
 * caller can use inflate, which always passes the new root on to bind, or can hand an existing
 * root to bind directly. bind looks up each child by ID in a fixed order and builds the binding
 * only when all of them are found. The first missing view ends the search and is reported by its
 * resource name. The fields are final and set once, so a binding always points at the views under
 * its own root.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for layout_filters: the result count, the filter chips and the all filters
 * button.
 */
public final class LayoutFiltersBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the given view to LinearLayout, so a root
   * of another type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton allFiltersBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView resultsText;

  private LayoutFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton allFiltersBtn, @NonNull RecyclerView recyclerView,
      @NonNull TextView resultsText) {
    this.rootView = rootView;
    this.allFiltersBtn = allFiltersBtn;
    this.recyclerView = recyclerView;
    this.resultsText = resultsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_filters, parent, false);
    // When attaching, addView places the root in the parent with the layout parameters that
    // inflation built from that parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFiltersBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.allFiltersBtn;
      MaterialButton allFiltersBtn = ViewBindings.findChildViewById(rootView, id);
      if (allFiltersBtn == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.results_text;
      TextView resultsText = ViewBindings.findChildViewById(rootView, id);
      if (resultsText == null) {
        break missingId;
      }

      return new LayoutFiltersBinding((LinearLayout) rootView, allFiltersBtn, recyclerView,
          resultsText);
    }
    // id still holds the ID of the view that was not found, because each lookup sets it just
    // before searching. getResourceName turns that ID into the full resource name, with its
    // package and type, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
