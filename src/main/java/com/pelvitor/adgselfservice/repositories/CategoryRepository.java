/*
 * Holds the category list the search screen observes, plus paging counters that anyone can read or
 * set. GetCategoriesFromApi chains the count call into the page call. It then reads the categories
 * CategoryApi stored, marks the one in ProductSearchRepository's filter as selected, and publishes
 * the list.
 */
package com.pelvitor.adgselfservice.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvitor.adgselfservice.api.CategoryApi;
import com.pelvitor.adgselfservice.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories in use, loaded in one page of up to 100 for the search screen.
 */
public class CategoryRepository {
    private static final MutableLiveData<List<Category>> categories = new MutableLiveData<>(new ArrayList<>());
    private static int count = 0;
    private static int offset = 0;
    private static int limit = 100;

    public static LiveData<List<Category>> getCategories() {
        return categories;
    }

    /**
     * Count, then the first page. The category of the current search filter comes back selected.
     */
    public static void GetCategoriesFromApi(Runnable onSuccess, Runnable onError, String tag) {
        CategoryApi.GetCount(() -> CategoryApi.Get(() -> {
            // Moves past the loaded page, for example from 0 to 100 with the default limit.
            offset += limit;
            Category selected = ProductSearchRepository.productFilter.category;
            ArrayList<Category> list = Category.read();
            for (Category category : list) {
                // Compared by id, so a filter category taken from an earlier load still matches;
                // with no category in the filter, no row is selected.
                category.is_selected = selected != null && selected.category_id == category.category_id;
            }
            // Published after the flags are set, so observers see the selection at once.
            categories.setValue(list);
            if (onSuccess != null) {
                onSuccess.run();
            }
        }, onError, tag), tag);
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        CategoryRepository.count = count;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        CategoryRepository.offset = offset;
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        CategoryRepository.limit = limit;
    }
}
