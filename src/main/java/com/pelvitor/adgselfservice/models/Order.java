/*
 * Models an order as Gson maps it, with its detail lines nested inside. Stored orders are read,
 * inserted or wiped through LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * An order of the user with its status, amount and detail lines.
 */
public class Order {

    @Expose public int order_id;
    @Expose public String order_number;
    @Expose public String order_date;
    @Expose public String order_status;
    @Expose public double order_amount;
    /**
     * Starts as an empty list, so an order built in code has a non-null details list.
     */
    @Expose public ArrayList<OrderDetail> details = new ArrayList<>();

    public static ArrayList<Order> read() {
        return LocalDatabase.readAll(Order.class);
    }

    public static void write(Order order) {
        LocalDatabase.insert(Order.class, order);
    }

    /**
     * Neither write clears old rows first, unlike ProfileData.write, so a caller that wants a
     * fresh copy calls deleteAll before it.
     */
    public static void write(List<Order> orders) {
        LocalDatabase.insertAll(Order.class, orders);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Order.class);
    }
}
