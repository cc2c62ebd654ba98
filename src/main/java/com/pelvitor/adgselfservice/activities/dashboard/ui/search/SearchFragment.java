/*
 * Drives a product search screen with a search bar, barcode scanning, a horizontal category strip,
 * a row of filter chips and a vertically paged product list. onCreateView wires the views and
 * registers SearchViewModel observers, and onViewCreated then starts Sync, which loads categories
 * and then product quantities through static repository calls. The search state lives in static
 * fields of ProductSearchRepository, productFilter and product_search_criteria, and each handler
 * sets them before it sends a request. The isLoading flag keeps Sync and paging from overlapping,
 * and each request carries TAG, which onDestroyView passes to Repository.CancelQueue.
 */
package com.pelvitor.adgselfservice.activities.dashboard.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvitor.adgselfservice.activities.filters.FilterListActivity;
import com.pelvitor.adgselfservice.adapters.CategoryCompactAdapter;
import com.pelvitor.adgselfservice.adapters.ProductAdapter;
import com.pelvitor.adgselfservice.adapters.ProductFilterAdapter;
import com.pelvitor.adgselfservice.databinding.FragmentSearchBinding;
import com.pelvitor.adgselfservice.models.Category;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.Subcategory;
import com.pelvitor.adgselfservice.repositories.CategoryRepository;
import com.pelvitor.adgselfservice.repositories.ProductRepository;
import com.pelvitor.adgselfservice.repositories.ProductSearchRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.BarcodeScanner;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;

/**
 * The three callback interfaces are served by three onEdit overloads, which Java tells apart by
 * their parameter types.
 */
public class SearchFragment extends Fragment implements
        CategoryCompactAdapter.ActionCallback,
        ProductAdapter.ActionCallback, ProductFilterAdapter.ActionCallback{
    private SearchViewModel viewModel;
    private FragmentSearchBinding binding;
    /**
     * Every repository request from this screen passes this tag, and onDestroyView hands the same
     * tag to CancelQueue.
     */
    private final String TAG = "SEARCH";

    private CircularProgressIndicator circularProgressIndicator;
    private LinearProgressIndicator linearProgressIndicator;

    // RecyclerView and Adapters
    private RecyclerView products_recyclerView;
    private ProductAdapter productAdapter;
    private CategoryCompactAdapter categoryAdapter;
    private ProductFilterAdapter productFilterAdapter;

    // Buttons
    private FloatingActionButton backToTopBtn;

    // Barcode Scanner service
    private BarcodeScanner barcodeScanner;

    // Pull to refresh
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True while Sync or a page load is running: Sync returns early while it is set, onScrolled
     * skips paging, and the products observer uses it to choose between the shimmer and the
     * empty-results layout.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Read ProgressIndicators from binding
        circularProgressIndicator = binding.circularProgressIndicator;
        linearProgressIndicator = binding.linearProgressIndicator;
        // Hidden at start; only LoadMoreItems shows it, while a further page is being fetched.
        hideCircularProgressIndicator();

        // Scanner button actions
        binding.searchLayout.scannerBtn.setOnClickListener(v -> barcodeScanner.scan(this::ScanCode));

        // Show more button (categories) actions
        binding.categoriesLayout.showMoreBtn.setOnClickListener
                (v -> Repository.openActivity(FilterListActivity.class, true));

        // Show more button (filter) actions
        binding.filtersLayout.allFiltersBtn.setOnClickListener
                (v -> Repository.openActivity(FilterListActivity.class, true));

        // Prepare the barcode scanner
        barcodeScanner = new BarcodeScanner(getActivity());

        // Actions on pull to refresh
        swipeRefreshLayout = binding.swipeRefreshLayout;
        // If a Sync is already running, this call returns at once, and the spinner stays until
        // that running Sync's postExecute clears it.
        swipeRefreshLayout.setOnRefreshListener(this::Sync);

        // Back to top button actions
        backToTopBtn = binding.backToTopBtn;
        // products_recyclerView is assigned in SetProducts; the lambda reads it only when clicked.
        backToTopBtn.setOnClickListener(v -> products_recyclerView.smoothScrollToPosition(0));

        // backToTopBtn must already be assigned here, because the observer and scroll listener
        // added in SetProducts hide and show it.
        SetSearchView();
        SetCategories();
        SetProducts();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has registered the observers, so the first load's results have a
        // view to land in.
        Sync();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebound on return so they reflect changes made to the shared items, such as
        // is_selected, while another screen like FilterListActivity was open.
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
        if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        if (productFilterAdapter != null) productFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;

        // The binding is dropped along with the view, and the fragment's tag then goes to
        // CancelQueue.
        Repository.CancelQueue(TAG);
    }

    private void showCircularProgressIndicator() {
        if (circularProgressIndicator != null)
            circularProgressIndicator.setVisibility(View.VISIBLE);
    }

    private void hideCircularProgressIndicator() {
        if (circularProgressIndicator != null)
            circularProgressIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onEdit(int position, Category category) {
        // Toggles the tapped category: tapping the selected one clears it, so the filter category
        // becomes null and the selected position becomes -1.
        if (category.is_selected) {
            category.is_selected = false;
            categoryAdapter.notifyItemChanged(position);
        }
        else {
            // This tests the filter's current category rather than the item flag, so a category
            // chosen elsewhere is also unselected before this one is marked.
            if (ProductSearchRepository.productFilter.category != null) {
                categoryAdapter.unselectCategories();
                categoryAdapter.notifyDataSetChanged();
            }
            category.is_selected = true;
            categoryAdapter.notifyItemChanged(position);
        }

        ProductSearchRepository.productFilter.category = category.is_selected ? category : null;
        categoryAdapter.setSelectedPosition(category.is_selected ? position : -1);

        // Category taps are the only place in this class that sets skipCriteria to true; search,
        // Sync and paging all set it to false.
        linearProgressIndicator.setVisibility(View.VISIBLE);
        // Every request sent from this class first resets favorites to 0.
        ProductSearchRepository.productFilter.favorites = 0;
        ProductSearchRepository.productFilter.skipCriteria = true;
        ProductRepository.GetProductQuantityFromApi(
                () -> linearProgressIndicator.setVisibility(View.INVISIBLE),
                () -> linearProgressIndicator.setVisibility(View.INVISIBLE), TAG);
    }

    @Override
    public void onEdit(Product product, int position) {
        // A tap on the row at the adapter's workingPosition is ignored; any other row opens its
        // cart item.
        if (productAdapter.workingPosition != position) {
            ProductRepository.goToCartItem(product, false);
        }
    }

    private void Sync() {
        if (isLoading) return;
        isLoading = true;

        // The same runnable ends both success and failure, so isLoading and the refresh spinner
        // are cleared whichever way the chain stops.
        Runnable postExecute = () -> {isLoading = false; swipeRefreshLayout.setRefreshing(false);};

        ProductSearchRepository.productFilter.favorites = 0;
        ProductSearchRepository.productFilter.skipCriteria = false;
        // Product quantities are fetched only after categories load successfully; if the category
        // call fails, postExecute runs directly and no product request is sent.
        CategoryRepository.GetCategoriesFromApi(
                () -> ProductRepository.GetProductQuantityFromApi(postExecute, postExecute, TAG)
                , postExecute, TAG);
    }

    private void SetCategories() {
        binding.categoriesLayout.shimmerView.startShimmer();

        // Get recyclerView object and apply a horizontal layout manager
        RecyclerView categoriesRecyclerView = binding.categoriesLayout.categoriesRecyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                                            LinearLayoutManager.HORIZONTAL, false);
        categoriesRecyclerView.setLayoutManager(layoutManager);

        // Apply an adapter
        categoryAdapter = new CategoryCompactAdapter(this);
        categoriesRecyclerView.setAdapter(categoryAdapter);

        // Bound to the view lifecycle, so updates stop after onDestroyView; the shimmer is stopped
        // and hidden on the first delivery.
        viewModel.getCategories().observe(getViewLifecycleOwner(), categories -> {
            categoryAdapter.set(categories);

            binding.categoriesLayout.shimmerView.stopShimmer();
            binding.categoriesLayout.shimmerView.setVisibility(View.GONE);
        });
    }

    private void SetProducts() {
        binding.productsLayout.shimmerView.startShimmer();

        // Get recyclerView object and apply a vertical layout manager
        products_recyclerView = binding.productsLayout.productsRecyclerView;
        productAdapter = new ProductAdapter(this, TAG, null);
        products_recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        products_recyclerView.setAdapter(productAdapter);

        // Clear product list rows
        ProductRepository.setProducts(new ArrayList<>());

        viewModel.getProducts().observe(getViewLifecycleOwner(), products -> {
            productAdapter.set(products);
            // With an empty list during a Sync, the shimmer stays visible and the empty-results
            // layout stays hidden. With an empty list after loading has finished, the
            // empty-results layout shows instead.
            binding.productsLayout.layoutEmptyResults.layoutEmptyResults.setVisibility(
                    productAdapter.getItemCount() <= 0 && !isLoading ? View.VISIBLE : View.GONE);
            if (productAdapter.getItemCount() <= 0) backToTopBtn.hide();

            binding.productsLayout.shimmerView.stopShimmer();
            binding.productsLayout.shimmerView.setVisibility(
                    productAdapter.getItemCount() <= 0 && isLoading ? View.VISIBLE : View.GONE);

            // The filter row and the result count are rebuilt on every product update, so they
            // follow the latest repository count.
            SetFilters();
        });

        products_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Loads the next page once the last row is fully visible. With an empty
                        // list both sides are -1 (NO_POSITION against 0 - 1), so scrolling also
                        // calls LoadMoreItems, which then checks offset against count.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() ==
                                productAdapter.getItemCount() - 1) LoadMoreItems();

                        // The back-to-top button is hidden while the first row is fully visible
                        // and shown otherwise.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            if (backToTopBtn.isShown()) backToTopBtn.hide();
                        } else if (!backToTopBtn.isShown()) backToTopBtn.show();
                    }
                }
            }
        });
    }

    private void SetSearchView() {
        binding.searchLayout.searchView.setIconifiedByDefault(false);
        binding.searchLayout.searchView.setSubmitButtonEnabled(true);
        // Restores the stored criteria when the view is recreated; because the stored text is
        // uppercased, it reappears in uppercase.
        binding.searchLayout.searchView.setQuery(ProductSearchRepository.product_search_criteria, false);

        binding.searchLayout.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Criteria are stored in uppercase, so typing "abc" saves "ABC" before the
                // quantities are fetched.
                ProductSearchRepository.product_search_criteria = text.toUpperCase();
                linearProgressIndicator.setVisibility(View.VISIBLE);
                ProductSearchRepository.productFilter.favorites = 0;
                ProductSearchRepository.productFilter.skipCriteria = false;
                ProductRepository.GetProductQuantityFromApi(
                        () -> linearProgressIndicator.setVisibility(View.INVISIBLE),
                        () -> linearProgressIndicator.setVisibility(View.INVISIBLE), TAG);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                ProductSearchRepository.product_search_criteria = text.toUpperCase();
                // Typing only records the text. A request is sent only when the field is cleared,
                // so emptying the search reloads without pressing submit.
                if (text.isEmpty()) {
                    linearProgressIndicator.setVisibility(View.VISIBLE);
                    ProductSearchRepository.productFilter.favorites = 0;
                    ProductSearchRepository.productFilter.skipCriteria = false;
                    ProductRepository.GetProductQuantityFromApi(
                            () -> linearProgressIndicator.setVisibility(View.INVISIBLE),
                            () -> linearProgressIndicator.setVisibility(View.INVISIBLE), TAG);
                }
                return true;
            }
        });
    }

    private void LoadMoreItems() {
        // Success and failure share the same cleanup: the flag is cleared and the indicator
        // hidden.
        Runnable failRunnable = () -> {isLoading = false; hideCircularProgressIndicator();};
        // Paging continues only while rows remain: with offset 20 and count 45 the next page is
        // fetched, while with offset 45 and count 45 the flag is simply cleared.
        if (ProductRepository.getOffset() < ProductRepository.getCount()) {
            isLoading = true;
            showCircularProgressIndicator();
            ProductSearchRepository.productFilter.favorites = 0;
            ProductSearchRepository.productFilter.skipCriteria = false;
            ProductRepository.GetProductsFromApi(
                    () -> {isLoading = false; hideCircularProgressIndicator();}
                , failRunnable, TAG);
        }
        else {
            isLoading = false;
            hideCircularProgressIndicator();
        }
    }

    private void ScanCode() {
        if (barcodeScanner != null) {
            // Passing true submits the query, so a scanned barcode takes the same path as typed
            // text in onQueryTextSubmit.
            binding.searchLayout.searchView.setQuery(barcodeScanner.GetBarcode(), true);
        }
    }

    private void SetFilters() {
        // Update quantity result count
        String resultText = ProductRepository.getCount() + " Resultados";
        // The count shown is the repository total, not the number of rows loaded so far.
        binding.filtersLayout.resultsText.setText(resultText);

        // Apply a one row horizontal layout manager and an adapter
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1,
                RecyclerView.HORIZONTAL, false);
        RecyclerView filtersRecyclerView = binding.filtersLayout.recyclerView;
        productFilterAdapter = new ProductFilterAdapter(this);
        filtersRecyclerView.setLayoutManager(layoutManager);
        filtersRecyclerView.setAdapter(productFilterAdapter);

        // Set filters
        productFilterAdapter.set(ProductSearchRepository.getFilters());
    }

    @Override
    public void onEdit(int position, Object object) {
        // Removing a Category chip clears the category, and removing a Subcategory chip clears the
        // subcategory. Any other object clears nothing, but every case ends in a full Sync.
        if (object instanceof  Category) {
            ProductSearchRepository.productFilter.clearCategory();
        }
        else if (object instanceof Subcategory) {
            ProductSearchRepository.productFilter.clearSubcategory();
        }

        Sync();
    }
}
