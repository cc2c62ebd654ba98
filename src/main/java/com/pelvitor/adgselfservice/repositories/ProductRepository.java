/*
 * Holds the search screen's product list and the product screen's single product as LiveData, plus
 * paging counters shared by every caller. A new search goes through GetProductQuantityFromApi,
 * which copies the typed criteria into ProductSearchRepository's shared filter and counts before
 * fetching. Later pages call GetProductsFromApi, which writes offset and limit into that same
 * filter and merges the rows ProductApi stored by product_code. The class also opens the product
 * screen and builds image addresses from the stored Host.
 */
package com.pelvitor.adgselfservice.repositories;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvitor.adgselfservice.activities.product.ProductActivity;
import com.pelvitor.adgselfservice.api.ProductApi;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.ProductFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Products of the search screen, loaded page by page with ProductSearchRepository's filter, and
 * the one product of the product screen.
 */
public class ProductRepository extends Repository {
    /**
     * Starts empty, so an observer gets a list, not null, before the first search.
     */
    private static final MutableLiveData<List<Product>> products = new MutableLiveData<>(new ArrayList<>());
    private static final MutableLiveData<Product> product = new MutableLiveData<>();
    private static int count = 0;
    private static int offset = 0;
    private static int limit = 20;

    public static LiveData<List<Product>> getProducts() {
        return products;
    }

    public static void setProducts(List<Product> list) {
        products.setValue(list);
    }

    public static LiveData<Product> getProduct() {
        return product;
    }

    /**
     * A new search: the typed criteria go into the filter, the count resets the offset to 0 and
     * the first page follows.
     */
    public static void GetProductQuantityFromApi(Runnable success, Runnable failure, String tag) {
        // Copied only here, so later pages of the same search keep these criteria even if the
        // typed text changes meanwhile.
        ProductSearchRepository.productFilter.criteria = ProductSearchRepository.product_search_criteria;
        ProductApi.GetSearchCount(ProductSearchRepository.productFilter,
                () -> GetProductsFromApi(success, failure, tag), failure, tag);
    }

    /**
     * The page at the current offset. Offset 0 replaces the list, later pages add the rows not
     * listed yet; then the offset moves on by one page.
     */
    public static void GetProductsFromApi(Runnable success, Runnable failure, String tag) {
        // The shared filter itself is changed, not a copy, so anything else that reads it sees
        // this page's offset and limit.
        ProductFilter filter = ProductSearchRepository.productFilter;
        filter.offset = offset;
        filter.limit = limit;
        ProductApi.Search(filter, () -> {
            List<Product> list = new ArrayList<>();
            // On a later page the current list is copied first, so the old LiveData value is not
            // changed in place.
            if (offset > 0 && products.getValue() != null) {
                list.addAll(products.getValue());
            }
            Set<String> listed = new HashSet<>();
            for (Product row : list) {
                listed.add(row.product_code);
            }
            for (Product row : Product.read()) {
                // A code already listed is skipped, so page one [A,B] and page two [B,C] give
                // [A,B,C].
                if (listed.add(row.product_code)) {
                    list.add(row);
                }
            }
            offset += limit;
            // success runs first: the search screen clears its loading flag before the new list
            // arrives, so an empty result shows the empty view.
            if (success != null) {
                success.run();
            }
            products.setValue(list);
        }, failure, tag);
    }

    public static void GetProductFromApi(String product_code, Runnable success, Runnable failure, String tag) {
        // Uses a new filter, so a product lookup never disturbs the search filter's criteria or
        // paging.
        ProductFilter filter = new ProductFilter();
        filter.product_code = product_code;
        ProductApi.GetByCode(filter, () -> {
            List<Product> rows = Product.read();
            // The first stored row, or null when none was stored.
            product.setValue(rows.isEmpty() ? null : rows.get(0));
            if (success != null) {
                success.run();
            }
        }, failure, tag);
    }

    public static void goToCartItem(Product product, boolean finish) {
        Bundle extras = new Bundle();
        extras.putString("product_code", product.product_code);
        // finish is passed on to openActivity, where true also closes the current screen, as in
        // DashboardRepository.
        openActivity(ProductActivity.class, finish, extras);
    }

    /**
     * The address of each image on the host, e.g. "http://127.0.0.1:8080/images/a.png".
     */
    public static List<String> getImages(Product product) {
        List<String> urls = new ArrayList<>();
        Host host = Host.read();
        // With no stored host or no image list, the result is an empty list, never null.
        if (host == null || product.images == null) {
            return urls;
        }
        for (String name : product.images) {
            // Each name is joined to host.local_host and the images path, in list order.
            urls.add(host.local_host + "/images/" + name);
        }
        return urls;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        ProductRepository.count = count;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        ProductRepository.offset = offset;
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        ProductRepository.limit = limit;
    }
}
