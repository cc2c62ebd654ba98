/*
 * Binds the product deals layout to a single typed field, the deals text view under its root.
 * inflate creates the view tree from the layout and always forwards its root to bind. bind either
 * returns a binding that holds both the root and the text view, or throws and names the missing
 * ID. Callers keep the binding and use getRoot to place the layout.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;

/**
 * View binding for layout_product_deals: the deal messages of a product.
 */
public final class LayoutProductDealsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Never null once constructed, because bind throws rather than build a binding when this view is
   * absent.
   */
  @NonNull
  public final TextView dealsText;

  private LayoutProductDealsBinding(@NonNull LinearLayout rootView, @NonNull TextView dealsText) {
    this.rootView = rootView;
    this.dealsText = dealsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProductDealsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProductDealsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_product_deals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProductDealsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.deals_text;
      TextView dealsText = ViewBindings.findChildViewById(rootView, id);
      if (dealsText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new LayoutProductDealsBinding((LinearLayout) rootView, dealsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
