/*
 * Carries one order line as Gson maps it, linked to its order by order_id and to a product by its
 * code.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * One line of an order: a product, its quantity and amount.
 */
public class OrderDetail {

    @Expose public int order_detail_id;
    @Expose public int order_id;
    @Expose public String product_code;
    @Expose public String product_name;
    /**
     * A double, so a line can hold a fractional quantity.
     */
    @Expose public double quantity;
    @Expose public double amount;

    public static void deleteAll() {
        LocalDatabase.deleteAll(OrderDetail.class);
    }
}
