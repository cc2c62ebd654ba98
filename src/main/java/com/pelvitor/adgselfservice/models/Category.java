/*
 * Holds a category and its subcategories as Gson reads them. The static methods list, append and
 * clear the stored categories through LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A product category with its subcategories. is_selected only marks the chip picked on the search
 * screen and is never sent.
 */
public class Category {

    @Expose public int category_id;
    @Expose public String category_name;
    @Expose public ArrayList<Subcategory> subcategories = new ArrayList<>();
    public boolean is_selected;

    public static ArrayList<Category> read() {
        return LocalDatabase.readAll(Category.class);
    }

    /**
     * Appends to the stored rows. Calling deleteAll first replaces the list instead of adding
     * duplicates.
     */
    public static void write(List<Category> categories) {
        LocalDatabase.insertAll(Category.class, categories);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Category.class);
    }
}
