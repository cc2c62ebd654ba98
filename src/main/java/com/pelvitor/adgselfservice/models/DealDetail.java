/*
 * Holds one line of a deal, nested in Deal.details; only deleteAll touches the store.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * One line of a deal: a product and the quantity the deal gives of it.
 */
public class DealDetail {

    @Expose public int deal_detail_id;
    @Expose public int deal_id;
    @Expose public String product_code;
    @Expose public String product_name;
    @Expose public String detail_description;
    @Expose public double quantity;

    /**
     * Removes rows stored under the DealDetail name only. Details nested inside stored Deal JSON
     * stay with their deals.
     */
    public static void deleteAll() {
        LocalDatabase.deleteAll(DealDetail.class);
    }
}
