/*
 * Holds the cart totals and its items as Gson reads them from the server response.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The user's cart as the server returns it. It lives in CartRepository and is not stored.
 */
public class Cart {

    @Expose public int cart_id;
    @Expose public int item_count;
    @Expose public double cart_amount;
    /**
     * Starts as an empty list. When the JSON has no items key, callers can still iterate it
     * without a null check.
     */
    @Expose public ArrayList<CartItem> items = new ArrayList<>();
}
