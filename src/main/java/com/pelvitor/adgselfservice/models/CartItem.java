/*
 * Holds one cart line as Gson reads it. The static methods keep a flat copy of the items in
 * LocalDatabase for lookup by product, unit and deal.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A line of the user's cart: a product in a unit, or a deal (deal_id 0 means no deal). The items of
 * the last cart read are stored so the screens can find theirs.
 */
public class CartItem {

    @Expose public int cart_item_id;
    @Expose public int cart_id;
    @Expose public int unit_id;
    @Expose public int deal_id;
    @Expose public String product_code;
    @Expose public String product_reference = "";
    @Expose public String product_name;
    @Expose public String image = "";
    @Expose public String unit_name;
    /**
     * Defaults to 1 when the JSON leaves the field out.
     */
    @Expose public double deal_quantity = 1;
    @Expose public double item_quantity;
    @Expose public double item_price;
    @Expose public double item_amount;
    @Expose public double item_amount_without_discount;

    /**
     * The first stored item with this product, unit and deal, or null.
     */
    public static CartItem read(String product_code, int unit_id, int deal_id) {
        // Reads and parses every stored CartItem, then scans them in insertion order. With
        // duplicates the earliest stored one is returned. Objects.equals lets a null product_code
        // match a stored null.
        for (CartItem item : LocalDatabase.readAll(CartItem.class)) {
            if (Objects.equals(item.product_code, product_code) && item.unit_id == unit_id && item.deal_id == deal_id)
                return item;
        }
        return null;
    }

    /**
     * Appends without clearing. deleteAll has to run first, or items from an earlier cart remain
     * and read may return them.
     */
    public static void write(List<CartItem> items) {
        LocalDatabase.insertAll(CartItem.class, items);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(CartItem.class);
    }
}
