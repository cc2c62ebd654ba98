/*
 * Models one user's rating of a product as Gson maps it. Stored ratings are read, inserted one or
 * many at a time, or wiped through LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's rating of a product, from 1 to 5, with a title and a description.
 */
public class ProductRating {

    @Expose public int product_rating_id;
    @Expose public int user_id;
    @Expose public int rating;
    @Expose public String product_code;
    @Expose public String user_name;
    @Expose public String title;
    @Expose public String description;
    @Expose public String created_at;

    public static ArrayList<ProductRating> read() {
        return LocalDatabase.readAll(ProductRating.class);
    }

    public static void write(ProductRating rating) {
        LocalDatabase.insert(ProductRating.class, rating);
    }

    /**
     * Adds rows without removing earlier ones, so a fresh list needs deleteAll first.
     */
    public static void write(List<ProductRating> ratings) {
        LocalDatabase.insertAll(ProductRating.class, ratings);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(ProductRating.class);
    }
}
