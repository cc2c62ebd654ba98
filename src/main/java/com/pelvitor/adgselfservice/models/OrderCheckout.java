/*
 * Pairs an order id with the payment method chosen for it. The only behaviour is wiping the stored
 * rows.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * The checkout of an order (its payment method). OrderApi only clears it with the first page.
 */
public class OrderCheckout {

    @Expose public int order_id;
    @Expose public String payment_method;

    public static void deleteAll() {
        LocalDatabase.deleteAll(OrderCheckout.class);
    }
}
