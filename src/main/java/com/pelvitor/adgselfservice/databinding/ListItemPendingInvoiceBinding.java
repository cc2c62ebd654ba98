/*
 * Holds typed references to the views of one pending-invoice list row: a card holding the invoice
 * text and four label/value pairs for date, expiration date, amount and balance, each pair inside
 * its own RelativeLayout. inflate builds the row, adds it to a parent if asked, and hands the root
 * to bind. bind looks up each of the thirteen child views by ID in alphabetical order. It returns
 * a binding only when all are present; otherwise it throws NullPointerException. The card root
 * also serves as materialCardView.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;
import com.google.android.material.card.MaterialCardView;

public final class ListItemPendingInvoiceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The amount row has three parts: amountLabel is the caption, amountText is the value, and
   * amountLayout holds both.
   */
  @NonNull
  public final TextView amountLabel;

  @NonNull
  public final RelativeLayout amountLayout;

  @NonNull
  public final TextView amountText;

  /**
   * The balance, date and expiration-date rows follow the same label, layout and text pattern.
   */
  @NonNull
  public final TextView balanceLabel;

  @NonNull
  public final RelativeLayout balanceLayout;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final RelativeLayout dateLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView expirationDateLabel;

  @NonNull
  public final RelativeLayout expirationDateLayout;

  @NonNull
  public final TextView expirationDateText;

  /**
   * A single text view, the only child not grouped in a label/value pair.
   */
  @NonNull
  public final TextView invoiceText;

  /**
   * The same object as rootView, taken directly from the root rather than found by ID.
   */
  @NonNull
  public final MaterialCardView materialCardView;

  /**
   * Private, so every instance comes from bind, after each view has been checked non-null.
   */
  private ListItemPendingInvoiceBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView amountLabel, @NonNull RelativeLayout amountLayout,
      @NonNull TextView amountText, @NonNull TextView balanceLabel,
      @NonNull RelativeLayout balanceLayout, @NonNull TextView balanceText,
      @NonNull TextView dateLabel, @NonNull RelativeLayout dateLayout, @NonNull TextView dateText,
      @NonNull TextView expirationDateLabel, @NonNull RelativeLayout expirationDateLayout,
      @NonNull TextView expirationDateText, @NonNull TextView invoiceText,
      @NonNull MaterialCardView materialCardView) {
    this.rootView = rootView;
    this.amountLabel = amountLabel;
    this.amountLayout = amountLayout;
    this.amountText = amountText;
    this.balanceLabel = balanceLabel;
    this.balanceLayout = balanceLayout;
    this.balanceText = balanceText;
    this.dateLabel = dateLabel;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.expirationDateLabel = expirationDateLabel;
    this.expirationDateLayout = expirationDateLayout;
    this.expirationDateText = expirationDateText;
    this.invoiceText = invoiceText;
    this.materialCardView = materialCardView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPendingInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is inflated without a parent and stays detached, and the caller must attach
    // getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPendingInvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes the inflater return the row's root, not the parent; that root is
    // what bind needs. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_pending_invoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPendingInvoiceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    // id is assigned before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.amount_label;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      id = R.id.amount_layout;
      RelativeLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amount_text;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.balance_label;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.balance_layout;
      RelativeLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      id = R.id.balance_text;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date_layout;
      RelativeLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.expiration_date_label;
      TextView expirationDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateLabel == null) {
        break missingId;
      }

      id = R.id.expiration_date_layout;
      RelativeLayout expirationDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateLayout == null) {
        break missingId;
      }

      id = R.id.expiration_date_text;
      TextView expirationDateText = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateText == null) {
        break missingId;
      }

      id = R.id.invoice_text;
      TextView invoiceText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceText == null) {
        break missingId;
      }

      // The cast requires the row's root to be a MaterialCardView; any other type throws
      // ClassCastException here, after all child lookups have passed.
      MaterialCardView materialCardView = (MaterialCardView) rootView;

      // rootView is passed twice: once as the private root returned by getRoot and once as the
      // public materialCardView.
      return new ListItemPendingInvoiceBinding((MaterialCardView) rootView, amountLabel,
          amountLayout, amountText, balanceLabel, balanceLayout, balanceText, dateLabel, dateLayout,
          dateText, expirationDateLabel, expirationDateLayout, expirationDateText, invoiceText,
          materialCardView);
    }
    // The missing view is reported by its full resource name, for example
    // "com.pelvitor.adgselfservice:id/invoice_text". Only the first missing view is named, even if
    // several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
