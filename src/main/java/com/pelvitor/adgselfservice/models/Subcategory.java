/*
 * Names a subcategory and links it to its parent category by category_id; stored rows can only be
 * wiped here.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * A subcategory inside a category. It travels inside Category and ProductFilter.
 */
public class Subcategory {

    @Expose public int subcategory_id;
    @Expose public int category_id;
    @Expose public String subcategory_name;

    public static void deleteAll() {
        LocalDatabase.deleteAll(Subcategory.class);
    }
}
