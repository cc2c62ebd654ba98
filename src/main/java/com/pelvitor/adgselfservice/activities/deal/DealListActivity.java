/*
 * Lists deals with search filtering and pull-to-refresh, and loads more pages as the user scrolls
 * to the end. Sync asks DealRepository for the deal count through GetDealQuantityFromApi.
 * LoadMoreItems fetches another page through GetDealsFromApi while the repository's offset is
 * below that count. Each list the observed deals emit goes to the adapter. Sync and LoadMoreItems
 * share one isLoading flag, so neither starts while a request is pending, and the flag also pauses
 * the scroll listener. Tapping a deal opens DealActivity with its deal_id.
 */
package com.pelvitor.adgselfservice.activities.deal;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.BaseActivity;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.adapters.DealAdapter;
import com.pelvitor.adgselfservice.models.Cart;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.DealRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class DealListActivity extends BaseActivity implements DealAdapter.ActionCallback {
    private final String TAG = "DEAL_LIST";
    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    private DealAdapter dealAdapter;
    private FloatingActionButton backToTopBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressIndicator circularProgressIndicator;
    /**
     * Shared by Sync, LoadMoreItems and the scroll listener; true while a count or page request is
     * pending.
     */
    private boolean isLoading = false;
    /**
     * The badge and cartObserver are created in onResume and removed in onPause, so they exist
     * only while the screen is resumed.
     */
    private BadgeDrawable badgeDrawable;
    private Observer<Cart> cartObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_list);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> Repository.openActivity(DashActivity.class, true));

        //Swipe to refresh
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::Sync);

        circularProgressIndicator = findViewById(R.id.circularProgressIndicator);
        // Hidden at start; only LoadMoreItems shows it.
        hideCircularProgressIndicator();

        // BackToTopButton
        backToTopBtn = findViewById(R.id.backToTopBtn);
        backToTopBtn.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        setDeals();
        // The count is fetched once here; unlike DealActivity, it is not fetched again on resume.
        Sync();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //CartBadge
        badgeDrawable = BadgeDrawable.create(this);
        badgeDrawable.setBackgroundColor(getColor(R.color.red_500));
        badgeDrawable.setBadgeTextColor(getColor(R.color.white));
        badgeDrawable.setVisible(true);
        BadgeUtils.attachBadgeDrawable(badgeDrawable, toolbar, R.id.action_cart);
        // observeForever is not tied to the lifecycle, so this observer stays active until onPause
        // removes it. Zero items hides the badge, and any other count is shown.
        CartRepository.getCart().observeForever(cartObserver = cart -> {
            if(cart.item_count == 0){
                badgeDrawable.clearNumber();
                badgeDrawable.setVisible(false);
            }else{
                badgeDrawable.setNumber(cart.item_count);
                badgeDrawable.setVisible(true);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes back what onResume added, so each return shows one badge with one observer.
        CartRepository.getCart().removeObserver(cartObserver);
        BadgeUtils.detachBadgeDrawable(badgeDrawable, toolbar, R.id.action_cart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void setDeals() {
        ((ShimmerFrameLayout)findViewById(R.id.shimmer_view)).startShimmer();
        dealAdapter = new DealAdapter(this, true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dealAdapter);

        // Every list the repository emits replaces the adapter data (while stopped, the latest on
        // return) until the screen is destroyed. The first emission ends the shimmer, even if that
        // list is empty.
        DealRepository.getDeals().observe(this, deals -> {
            dealAdapter.set(deals);
            ((ShimmerFrameLayout)findViewById(R.id.shimmer_view)).stopShimmer();
            findViewById(R.id.shimmer_view).setVisibility(View.GONE);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a request is pending nothing runs, so the back-to-top button also stops
                // updating until the request ends.
                if (!isLoading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Reaching the last row, e.g. index 19 of 20 items, asks for the next
                        // page. With an empty list both sides are -1, which also triggers a load.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == dealAdapter.getItemCount() - 1) {
                            LoadMoreItems();
                        }
                        // The button hides while the first row is fully visible and shows once it
                        // is not.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            if (backToTopBtn.isShown()) backToTopBtn.hide();
                        }else{
                            if (!backToTopBtn.isShown()) backToTopBtn.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onEdit(Deal deal) {
        Bundle bundle = new Bundle();
        // DealActivity reads this same key and falls back to 0 without it.
        bundle.putInt("deal_id", deal.deal_id);
        Repository.openActivity(DealActivity.class, true, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deal_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Search is wired only when the menu item provides a SearchView.
        if(searchView != null) search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            Sync();
        } else if (item.getItemId() == R.id.action_cart) {
            DashboardRepository.goToCart();
        }
        return super.onOptionsItemSelected(item);
    }

    private void Sync() {
        // Unlike DealActivity, a refused Sync clears the spinner itself, because the pending
        // request may be a page load, whose runnables never touch the spinner.
        if(isLoading){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        isLoading = true;

        // Success and failure do the same thing; the deal list itself arrives through the observer
        // set up in setDeals.
        Runnable success = () -> {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        };

        Runnable failure = () -> {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        };

        DealRepository.GetDealQuantityFromApi(success, failure, TAG);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView handle submit its default way; the filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every text change; the matching is done by DealAdapter's filter.
                dealAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Same destination as the toolbar navigation icon.
            Repository.openActivity(DashActivity.class, true);
        }
    };

    private void showCircularProgressIndicator(){
        if(circularProgressIndicator != null)circularProgressIndicator.setVisibility(View.VISIBLE);
    }
    private void hideCircularProgressIndicator(){
        if(circularProgressIndicator != null)circularProgressIndicator.setVisibility(View.GONE);
    }
    /**
     * Loads only while the offset is below the count: offset 40 with count 45 loads, offset 45
     * does not. isLoading is set before the request, so scrolling during it cannot start another
     * one.
     */
    private void LoadMoreItems() {
        Runnable failure = () -> {
            isLoading = false;
            hideCircularProgressIndicator();
        };
        if(DealRepository.getOffset() < DealRepository.getCount()){
            isLoading = true;
            showCircularProgressIndicator();

            Runnable success = () -> {
                isLoading = false;
                hideCircularProgressIndicator();
            };

            DealRepository.GetDealsFromApi(success, failure, TAG);
        }else {
            // With nothing left to load, the flag and indicator are reset, and the next scroll to
            // the end checks again.
            isLoading = false;
            hideCircularProgressIndicator();
        }
    }
}
