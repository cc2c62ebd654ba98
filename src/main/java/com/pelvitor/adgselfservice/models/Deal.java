/*
 * Holds a deal as Gson reads it, with its product, unit detail and detail lines nested. The
 * getters build display texts from these fields and never return null. getQuantityMessage combines
 * the quantity, the unit name and the discount into one sentence. The static methods append to,
 * read and clear the stored deals.
 */
package com.pelvitor.adgselfservice.models;

import com.pelvitor.adgselfservice.utils.StringUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A deal: buy deal_quantity of a product in a unit and get deal_discount percent off. The getters
 * fall back to the deal's own texts when the product or unit is missing.
 */
public class Deal {

    @Expose public int deal_id;
    @Expose public int unit_id;
    @Expose public String deal_name;
    @Expose public String deal_description;
    @Expose public String product_code;
    @Expose public String product_reference = "";
    @Expose public double deal_quantity;
    @Expose public double deal_discount;
    @Expose public Product product;
    @Expose public UnitDetail unit_detail;
    @Expose public ArrayList<DealDetail> details = new ArrayList<>();

    /**
     * The product name is used only when it has non-blank text. Otherwise deal_name is used, or an
     * empty string when that is null.
     */
    public String getProductName() {
        if (product != null && product.product_name != null && !product.product_name.trim().isEmpty())
            return product.product_name;
        return deal_name != null ? deal_name : "";
    }

    /**
     * The reverse order of getProductName: the deal's own description comes first and the
     * product's is the fallback. The result is empty when neither exists.
     */
    public String getDescription() {
        if (deal_description != null && !deal_description.trim().isEmpty())
            return deal_description;
        return product != null && product.product_description != null ? product.product_description : "";
    }

    public String getUnitName() {
        // Empty when unit_detail is null, so callers can test the result with isEmpty.
        return unit_detail != null ? unit_detail.getUnitName() : "";
    }

    /**
     * E.g. "Compra 3 Unidad y recibe 10% de descuento", or just "Compra 3 Unidad" without a
     * discount.
     */
    public String getQuantityMessage() {
        // The quantity always appears. For example, with no unit name and deal_discount 0, the
        // message is only "Compra " followed by the formatted quantity.
        String message = "Compra " + StringUtils.DecimalWithoutZeros(deal_quantity);
        if (!getUnitName().isEmpty())
            message += " " + getUnitName();
        // A discount of zero or below adds no discount clause.
        if (deal_discount > 0)
            message += " y recibe " + StringUtils.DecimalWithoutZeros(deal_discount) + "% de descuento";
        return message;
    }

    public static ArrayList<Deal> read() {
        return LocalDatabase.readAll(Deal.class);
    }

    /**
     * Appends. A null deal stores nothing, because insert ignores null.
     */
    public static void write(Deal deal) {
        LocalDatabase.insert(Deal.class, deal);
    }

    public static void write(List<Deal> deals) {
        LocalDatabase.insertAll(Deal.class, deals);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Deal.class);
    }
}
