/*
 * Models an unpaid invoice as Gson maps it, and reads, bulk-stores or wipes the stored invoices
 * through LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * An unpaid invoice of the customer with its amount and what is still owed (balance).
 */
public class PendingInvoice {

    @Expose public String invoice_number;
    @Expose public String invoice_date;
    @Expose public String expiration_date;
    @Expose public double amount;
    /**
     * Read against amount: an amount of 100 with a balance of 40 means 60 has been paid.
     */
    @Expose public double balance;

    public static ArrayList<PendingInvoice> read() {
        return LocalDatabase.readAll(PendingInvoice.class);
    }

    public static void write(List<PendingInvoice> invoices) {
        LocalDatabase.insertAll(PendingInvoice.class, invoices);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(PendingInvoice.class);
    }
}
