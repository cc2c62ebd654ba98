/*
 * Models a catalog product as Gson maps it, with its units and deals nested inside. Its helpers
 * never return null for the display names. getPriceToUseInOrders turns the Setting value into one
 * of the three price columns, and the static methods read and write products through
 * LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog product with its prices, units and deals. image is a Base64 PNG ("" when none) and
 * images holds file names served at <host>/images/<name>.
 */
public class Product {

    @Expose public String product_code;
    /**
     * Defaults to an empty string, and it is this reference, not product_code, that CartRepository
     * sends when adding to the cart.
     */
    @Expose public String product_reference = "";
    @Expose public String product_name = "";
    @Expose public String product_description;
    @Expose public String category_name;
    @Expose public String subcategory_name;
    @Expose public String brand_name;
    @Expose public String image = "";
    @Expose public int category_id;
    @Expose public int subcategory_id;
    @Expose public double price1;
    @Expose public double price2;
    @Expose public double price3;
    @Expose public double discount;
    @Expose public boolean favorite;
    @Expose public ArrayList<String> images = new ArrayList<>();
    @Expose public ArrayList<UnitDetail> units = new ArrayList<>();
    @Expose public ArrayList<Deal> deals = new ArrayList<>();

    /**
     * Same rule as UnitDetail.getOrderPrice: 2 gives price2, 3 gives price3, else price1.
     */
    public double getPriceToUseInOrders(int price_to_use_in_orders) {
        // A setting of 3 returns price3, while 0, 1 or any unknown value falls back to price1.
        if (price_to_use_in_orders == 2) return price2;
        if (price_to_use_in_orders == 3) return price3;
        return price1;
    }

    public String getCategoryName() {
        // A missing category gives "", so callers can show or compare it without a null check.
        return category_name != null ? category_name : "";
    }

    public String getBrandName() {
        return brand_name != null ? brand_name : "";
    }

    public static ArrayList<Product> read() {
        return LocalDatabase.readAll(Product.class);
    }

    public static void write(Product product) {
        LocalDatabase.insert(Product.class, product);
    }

    public static void write(List<Product> products) {
        LocalDatabase.insertAll(Product.class, products);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Product.class);
    }
}
