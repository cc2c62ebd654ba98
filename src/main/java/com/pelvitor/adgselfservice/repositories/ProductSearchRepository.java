/*
 * Keeps the product search as static state that every screen shares: the filter object that is
 * posted and the typed criteria. getFilters reads the filter and lists only the values that are
 * set, category first.
 */
package com.pelvitor.adgselfservice.repositories;

import com.pelvitor.adgselfservice.models.ProductFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The product search in progress: the filter ProductApi posts and the criteria typed.
 */
public class ProductSearchRepository {
    public static ProductFilter productFilter = new ProductFilter();
    public static String product_search_criteria = "";

    /**
     * The active filter chips: the category and then the subcategory, when set.
     */
    public static List<Object> getFilters() {
        // A new list is built on each call. When neither value is set the list is empty, and
        // changing the list does not touch the filter.
        List<Object> filters = new ArrayList<>();
        if (productFilter.category != null) {
            filters.add(productFilter.category);
        }
        if (productFilter.subcategory != null) {
            filters.add(productFilter.subcategory);
        }
        return filters;
    }
}
