/*
 * Models one sales unit of a product as Gson maps it, and picks the unit's order price from the
 * setting value.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * A sales unit of a product (e.g. box of 12) with its factor and its three prices.
 */
public class UnitDetail {

    @Expose public int unit_id;
    @Expose public String product_code;
    @Expose public String unit_name;
    @Expose public double unit_factor;
    @Expose public double price1;
    @Expose public double price2;
    @Expose public double price3;

    /**
     * 2 gives price2, 3 gives price3, any other value price1.
     */
    public double getOrderPrice(int price_to_use_in_orders) {
        // A setting of 2 returns price2, while 1, 0 or 7 all return price1.
        if (price_to_use_in_orders == 2) return price2;
        if (price_to_use_in_orders == 3) return price3;
        return price1;
    }

    public String getUnitName() {
        // A missing name gives an empty string, so labels never show null.
        return unit_name != null ? unit_name : "";
    }

    public static void write(UnitDetail unitDetail) {
        LocalDatabase.insert(UnitDetail.class, unitDetail);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(UnitDetail.class);
    }
}
