/*
 * Holds the search request that ProductApi serialises. ProductRepository writes the criteria for
 * each new search and the offset and limit for each page.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * What ProductApi posts for a search: the criteria, the picked category and subcategory, and the
 * page.
 */
public class ProductFilter {

    @Expose public String criteria;
    @Expose public String product_code;
    @Expose public boolean skipCriteria;
    @Expose public int favorites;
    @Expose public int offset;
    @Expose public int limit;
    @Expose public Category category;
    @Expose public Subcategory subcategory;

    /**
     * The subcategory belongs to the category, so it goes too.
     */
    public void clearCategory() {
        // Clearing only the category would leave a subcategory of another category in the request.
        category = null;
        subcategory = null;
    }

    public void clearSubcategory() {
        subcategory = null;
    }
}
