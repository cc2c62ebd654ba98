/*
 * Keeps a single profile summary in LocalDatabase. write replaces any stored row, and read returns
 * that row, or null when none is stored.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The profile summary: who the user is, how many orders and pending invoices, and the balance.
 */
public class ProfileData {

    @Expose public String name;
    @Expose public String email;
    @Expose public String customer_name;
    @Expose public int orders_count;
    @Expose public int pending_invoices_count;
    @Expose public double balance;

    public static ProfileData read() {
        ArrayList<ProfileData> rows = LocalDatabase.readAll(ProfileData.class);
        // Null when nothing is stored yet, so callers check before using it.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void write(ProfileData profileData) {
        // Clearing first keeps at most one row, which read relies on when it takes the first one.
        LocalDatabase.deleteAll(ProfileData.class);
        LocalDatabase.insert(ProfileData.class, profileData);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(ProfileData.class);
    }
}
