/*
 * Binds the product units layout: a radio group for the unit, an editable quantity with two step
 * buttons, and an add to cart button. inflate builds the views and passes the root to bind. bind
 * finds each child by ID and fails on the first one that is missing. Each lookup takes its widget
 * type from the variable it is assigned to. The resulting binding holds final references, so
 * listeners set on them stay tied to this one view tree.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for layout_product_units: the unit choice, the quantity buttons and add to
 * cart.
 */
public final class LayoutProductUnitsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addToCartBtn;

  /**
   * An EditText, so the quantity can be typed directly as well as changed with the two buttons.
   */
  @NonNull
  public final EditText quantityText;

  @NonNull
  public final ImageButton subtractQtyBtn;

  @NonNull
  public final ImageButton sumQtyBtn;

  @NonNull
  public final RadioGroup unitsRadioGroup;

  private LayoutProductUnitsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addToCartBtn, @NonNull EditText quantityText,
      @NonNull ImageButton subtractQtyBtn, @NonNull ImageButton sumQtyBtn,
      @NonNull RadioGroup unitsRadioGroup) {
    this.rootView = rootView;
    this.addToCartBtn = addToCartBtn;
    this.quantityText = quantityText;
    this.subtractQtyBtn = subtractQtyBtn;
    this.sumQtyBtn = sumQtyBtn;
    this.unitsRadioGroup = unitsRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProductUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProductUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_product_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProductUnitsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      // Each result is cast to its variable's type. A view with the right ID but a different
      // widget class therefore fails with a ClassCastException instead of being reported as
      // missing.
      id = R.id.addToCartBtn;
      MaterialButton addToCartBtn = ViewBindings.findChildViewById(rootView, id);
      if (addToCartBtn == null) {
        break missingId;
      }

      id = R.id.quantity_text;
      EditText quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      id = R.id.subtractQtyBtn;
      ImageButton subtractQtyBtn = ViewBindings.findChildViewById(rootView, id);
      if (subtractQtyBtn == null) {
        break missingId;
      }

      id = R.id.sumQtyBtn;
      ImageButton sumQtyBtn = ViewBindings.findChildViewById(rootView, id);
      if (sumQtyBtn == null) {
        break missingId;
      }

      // The last lookup. Reaching the constructor below means all five views were found.
      id = R.id.units_radioGroup;
      RadioGroup unitsRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitsRadioGroup == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so changing the layout's root type breaks this call.
      return new LayoutProductUnitsBinding((LinearLayout) rootView, addToCartBtn, quantityText,
          subtractQtyBtn, sumQtyBtn, unitsRadioGroup);
    }
    // Only reached by a break, so id is the ID of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
