/*
 * Binds layout_empty_results, whose only bound view is its own LinearLayout root. inflate creates
 * the layout unattached, and bind wraps that root, so no child lookup can fail.
 */
package com.pelvitor.adgselfservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvitor.adgselfservice.R;

/**
 * View binding for layout_empty_results. The root LinearLayout is exposed both as getRoot() and
 * as layoutEmptyResults.
 */
public final class LayoutEmptyResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView and as the view that getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutEmptyResults;

  private LayoutEmptyResultsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutEmptyResults) {
    this.rootView = rootView;
    this.layoutEmptyResults = layoutEmptyResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout's own root; attached by hand.
    View root = inflater.inflate(R.layout.layout_empty_results, parent, false);
    // parent must not be null when attachToParent is true, since it receives the root through
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyResultsBinding bind(@NonNull View rootView) {
    // The layout holds no other view with an id, so nothing is looked up. A root of
    // another type throws ClassCastException.
    LinearLayout layoutEmptyResults = (LinearLayout) rootView;

    // Both constructor arguments are the same view, so the two fields always refer to one object.
    return new LayoutEmptyResultsBinding((LinearLayout) rootView, layoutEmptyResults);
  }
}
