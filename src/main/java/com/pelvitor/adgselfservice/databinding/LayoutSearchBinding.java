/*
 * Binds the search layout: a search box and a scanner button in a LinearLayout. The inflate
 * overloads create the layout and call bind, which looks up the two views by ID and throws with
 * the name of the first one missing. The binding keeps final references for callers to attach
 * query and click listeners to.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvitor.adgselfservice.R;

/**
 * View binding for layout_search: the search box and the scanner button.
 */
public final class LayoutSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton scannerBtn;

  /**
   * The AppCompat SearchView, not the framework one. The assignment cast fails if the layout
   * declares the other widget.
   */
  @NonNull
  public final SearchView searchView;

  private LayoutSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton scannerBtn,
      @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.scannerBtn = scannerBtn;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      // The scanner button is searched first, so if both views were missing it is the one
      // reported.
      id = R.id.scannerBtn;
      ImageButton scannerBtn = ViewBindings.findChildViewById(rootView, id);
      if (scannerBtn == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new LayoutSearchBinding((LinearLayout) rootView, scannerBtn, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
