/*
 * Flattens the category tree into one ListView: each category row is followed by its subcategory
 * rows, whose labels are indented with leading spaces. Three parallel lists (labels, rowCategories
 * and rowSubcategories) are rebuilt together on every categories update, so a tapped position
 * indexes all three alike. A tap writes the chosen pair into the shared
 * ProductSearchRepository.productFilter and reopens DashActivity.
 */
package com.pelvitor.adgselfservice.activities.filters;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.BaseActivity;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.models.Category;
import com.pelvitor.adgselfservice.models.Subcategory;
import com.pelvitor.adgselfservice.repositories.CategoryRepository;
import com.pelvitor.adgselfservice.repositories.ProductSearchRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every category with its subcategories below it. A tap sets the search filter and returns
 * to the search.
 */
public class FilterListActivity extends BaseActivity {
    private final String TAG = "FILTER_LIST";
    // Per row, in the same order as the labels: its category and, on a subcategory row, the
    // subcategory (else null).
    private final List<Category> rowCategories = new ArrayList<>();
    private final List<Subcategory> rowSubcategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> Repository.openActivity(DashActivity.class, true));

        List<String> labels = new ArrayList<>();
        // The adapter holds this same labels list. The observer edits it in place and then calls
        // notifyDataSetChanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        ListView listView = findViewById(R.id.filter_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(position));

        // Clears and refills all three lists in step. For example, category A with subcategories x
        // and y, then category B with none, gives the rows A/null, A/x, A/y, B/null. Tapping
        // position 2 sets the filter to A and y.
        CategoryRepository.getCategories().observe(this, categories -> {
            rowCategories.clear();
            rowSubcategories.clear();
            labels.clear();
            for (Category category : categories) {
                rowCategories.add(category);
                rowSubcategories.add(null);
                labels.add(category.category_name);
                // A category without subcategories still gets its own row.
                if (category.subcategories == null) continue;
                for (Subcategory subcategory : category.subcategories) {
                    rowCategories.add(category);
                    rowSubcategories.add(subcategory);
                    labels.add("      " + subcategory.subcategory_name);
                }
            }
            adapter.notifyDataSetChanged();
        });

        // Loads the categories only when the search has not loaded them yet.
        List<Category> loaded = CategoryRepository.getCategories().getValue();
        if (loaded == null || loaded.isEmpty())
            CategoryRepository.GetCategoriesFromApi(null, null, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    /**
     * Picking a category row sets subcategory to null, so an earlier subcategory choice does not
     * stay in the filter.
     */
    private void select(int position) {
        ProductSearchRepository.productFilter.category = rowCategories.get(position);
        ProductSearchRepository.productFilter.subcategory = rowSubcategories.get(position);
        Repository.openActivity(DashActivity.class, true);
    }

    /**
     * Back reopens DashActivity, like the toolbar arrow, instead of using the default back
     * behaviour.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Repository.openActivity(DashActivity.class, true);
        }
    };
}
