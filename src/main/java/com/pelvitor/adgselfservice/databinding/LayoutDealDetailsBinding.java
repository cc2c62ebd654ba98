/*
 * Binds layout_deal_details. inflate creates it unattached and passes the root to bind. bind takes
 * the root itself as detailsLayout and looks up only the RecyclerView below it. When that view is
 * missing, bind throws a NullPointerException naming details_recyclerView.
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

/**
 * View binding for layout_deal_details. The root LinearLayout is exposed both as getRoot() and
 * as detailsLayout.
 */
public final class LayoutDealDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, so a change made through one field shows through the other.
   */
  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final RecyclerView detailsRecyclerView;

  private LayoutDealDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout detailsLayout, @NonNull RecyclerView detailsRecyclerView) {
    this.rootView = rootView;
    this.detailsLayout = detailsLayout;
    this.detailsRecyclerView = detailsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDealDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDealDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_deal_details, parent, false);
    // parent must not be null when attachToParent is true, since it receives the root through
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDealDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      // detailsLayout is the root itself (an include id replaces the root id at runtime),
      // so it is cast, not looked up.
      LinearLayout detailsLayout = (LinearLayout) rootView;

      id = R.id.details_recyclerView;
      // Searched for among the root's children only.
      RecyclerView detailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (detailsRecyclerView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout already failed at the earlier cast, before any lookup.
      return new LayoutDealDetailsBinding((LinearLayout) rootView, detailsLayout,
          detailsRecyclerView);
    }
    // Here id can only hold details_recyclerView, the single lookup of this binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
