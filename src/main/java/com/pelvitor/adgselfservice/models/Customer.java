/*
 * Holds customer identity fields. read and write keep a single stored row in LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The customer found by RNC or loyalty card, or the one of the logged-in user. Only one is stored.
 */
public class Customer {

    @Expose public String customer_code;
    @Expose public String customer_name;
    @Expose public String customer_email;
    @Expose public String customer_rnc;
    @Expose public String loyalty_card;

    /**
     * Null when no customer is stored. Otherwise the first row, which write keeps as the only one.
     */
    public static Customer read() {
        ArrayList<Customer> rows = LocalDatabase.readAll(Customer.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Clears every stored customer before inserting, so the new one replaces the old. Passing null
     * just clears.
     */
    public static void write(Customer customer) {
        LocalDatabase.deleteAll(Customer.class);
        LocalDatabase.insert(Customer.class, customer);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Customer.class);
    }
}
