/*
 * Hosts two panes in one layout: a fragment container holding SearchFragment, and a cart list. It
 * switches between them from the bottom navigation or from the "section" intent extra. The cart
 * pane is driven only by the CartRepository LiveData observed in SetCart. onCreate just asks
 * CartRepository to fetch, and each value that arrives rebuilds the list, total, empty text and
 * badge. Removing a row goes through onEdit to CartRepository's delete bottom sheet.
 */
package com.pelvitor.adgselfservice.activities.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.BaseActivity;
import com.pelvitor.adgselfservice.activities.dashboard.ui.search.SearchFragment;
import com.pelvitor.adgselfservice.activities.deal.DealListActivity;
import com.pelvitor.adgselfservice.adapters.CartItemAdapter;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * The dashboard: the product search (SearchFragment) and the cart, switched by the bottom
 * navigation. Deals open their own screen.
 */
public class DashActivity extends BaseActivity implements CartItemAdapter.ActionCallback {
    private final String TAG = "DASH";
    private View fragment_container, cart_layout;
    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);

        fragment_container = findViewById(R.id.fragment_container);
        cart_layout = findViewById(R.id.cart_layout);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // The fragment is added only on a fresh start. After recreation the FragmentManager has
        // already restored SearchFragment, and replacing it would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SearchFragment())
                    .commit();
        }

        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_cart) {
                showCart();
            } else if (item.getItemId() == R.id.nav_deals) {
                // Deals is a screen of its own; the selection stays where it was.
                Repository.openActivity(DealListActivity.class, true);
                return false;
            } else {
                showSearch();
            }
            // Returning true lets the navigation mark the tapped item as selected.
            return true;
        });

        SetCart();

        // Calling equals on the literal handles a missing extra: null opens the search pane.
        if ("cart".equals(getIntent().getStringExtra("section"))) showCart();
        else showSearch();

        // No callbacks are passed. The result reaches the screen only through the getCart()
        // observer set up in SetCart.
        CartRepository.GetCartFromApi(null, null, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same TAG that this screen's CartRepository calls were given.
        Repository.CancelQueue(TAG);
    }

    public void showCart() {
        fragment_container.setVisibility(View.GONE);
        cart_layout.setVisibility(View.VISIBLE);
        // The item is checked by hand so the bar also matches when the pane was chosen from the
        // intent extra rather than by a tap.
        bottomNavigation.getMenu().findItem(R.id.nav_cart).setChecked(true);
    }

    public void showSearch() {
        cart_layout.setVisibility(View.GONE);
        fragment_container.setVisibility(View.VISIBLE);
        bottomNavigation.getMenu().findItem(R.id.nav_search).setChecked(true);
    }

    /**
     * Wires the cart RecyclerView once. Each new cart value replaces the adapter's whole list. For
     * example, a cart whose items is null and whose item_count is 0 shows an empty list, the empty
     * text and a hidden badge.
     */
    private void SetCart() {
        TextView total_text = findViewById(R.id.cart_total_text);
        TextView empty_text = findViewById(R.id.cart_empty_text);
        RecyclerView recyclerView = findViewById(R.id.cart_recyclerView);
        CartItemAdapter cartItemAdapter = new CartItemAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartItemAdapter);

        BadgeDrawable badge = bottomNavigation.getOrCreateBadge(R.id.nav_cart);

        CartRepository.getCart().observe(this, cart -> {
            cartItemAdapter.set(cart.items != null ? cart.items : new ArrayList<>());
            String total = "Total: $" + StringUtils.DecimalFormat(cart.cart_amount);
            total_text.setText(total);
            // Reads the adapter's count after set, so a null item list, turned into an empty one
            // above, also shows the empty text.
            empty_text.setVisibility(cartItemAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            // Same rule as the deal screens: no number on an empty cart.
            badge.setNumber(cart.item_count);
            badge.setVisible(cart.item_count > 0);
        });
    }

    @Override
    public void onEdit(CartItem item) {
        // Reached from a row's remove button. The bottom sheet gets this screen's TAG, the same
        // tag that onDestroy passes to CancelQueue.
        CartRepository.deleteItemBottomSheet(item, null, null, TAG, true);
    }
}
