/*
 * Gives typed access to the six text views of the product info layout: brand, category,
 * description, price, name and reference. The static inflate methods create the layout and
 * delegate to bind. bind can also be called on a root that already exists, such as one included in
 * a larger layout. bind searches the IDs one after another and builds the binding only when all
 * six are present, so every public field is non-null. The first absent ID stops the search and is
 * reported by name.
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
 * View binding for layout_product_info: the texts of a product.
 */
public final class LayoutProductInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView productNameText;

  @NonNull
  public final TextView referenceText;

  /**
   * Private, so a binding only comes from bind, which has already checked that every view exists.
   */
  private LayoutProductInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView brandText,
      @NonNull TextView categoryText, @NonNull TextView descriptionText,
      @NonNull TextView priceText, @NonNull TextView productNameText,
      @NonNull TextView referenceText) {
    this.rootView = rootView;
    this.brandText = brandText;
    this.categoryText = categoryText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
    this.productNameText = productNameText;
    this.referenceText = referenceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_product_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProductInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // The lookups run in a fixed order. For example, if both price_text and reference_text were
    // missing, only price_text would be reported, because it is searched first.
    missingId: {
      id = R.id.brand_text;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      id = R.id.category_text;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.product_name_text;
      TextView productNameText = ViewBindings.findChildViewById(rootView, id);
      if (productNameText == null) {
        break missingId;
      }

      id = R.id.reference_text;
      TextView referenceText = ViewBindings.findChildViewById(rootView, id);
      if (referenceText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new LayoutProductInfoBinding((LinearLayout) rootView, brandText, categoryText,
          descriptionText, priceText, productNameText, referenceText);
    }
    // id holds the last ID that was searched, which is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
