/*
 * Holds no data of its own. Each getter returns the LiveData held by CategoryRepository or
 * ProductRepository, so SearchFragment observes the same category list that FilterListActivity
 * reads through CategoryRepository.getCategories().
 */
package com.pelvitor.adgselfservice.activities.dashboard.ui.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.pelvitor.adgselfservice.models.Category;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.repositories.CategoryRepository;
import com.pelvitor.adgselfservice.repositories.ProductRepository;

import java.util.List;

/**
 * Hands SearchFragment the repositories' lists; the data itself lives in the repositories.
 */
public class SearchViewModel extends ViewModel {
    public LiveData<List<Category>> getCategories() {
        return CategoryRepository.getCategories();
    }

    public LiveData<List<Product>> getProducts() {
        return ProductRepository.getProducts();
    }
}
