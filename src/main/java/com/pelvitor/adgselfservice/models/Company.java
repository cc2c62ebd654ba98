/*
 * Holds the company whose ids the api calls use. The store keeps at most one row, written by write
 * and read back by read.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The company of the dashboard. Its ids select the catalog, the warehouse and the receivables the
 * api calls work on.
 */
public class Company {

    @Expose public String company_id;
    @Expose public String company_catalog_id;
    @Expose public String company_cxc;
    @Expose public String warehouse_code;
    @Expose public String company_name;

    /**
     * Returns the first stored row, or null when nothing is stored.
     */
    public static Company read() {
        ArrayList<Company> rows = LocalDatabase.readAll(Company.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Deletes before inserting, so at most one row exists and read sees the new one. A null
     * company only clears the store, since insert ignores null.
     */
    public static void write(Company company) {
        LocalDatabase.deleteAll(Company.class);
        LocalDatabase.insert(Company.class, company);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Company.class);
    }
}
