/*
 * Keeps one settings row in LocalDatabase. write replaces it, and read returns it, or null when
 * none is stored.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Dashboard settings. price_to_use_in_orders (1, 2 or 3) picks the price column that orders use.
 */
public class Setting {

    @Expose public int price_to_use_in_orders;

    public static Setting read() {
        ArrayList<Setting> rows = LocalDatabase.readAll(Setting.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void write(Setting setting) {
        // Deleting first keeps a single row, so read always sees the latest setting.
        LocalDatabase.deleteAll(Setting.class);
        LocalDatabase.insert(Setting.class, setting);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Setting.class);
    }
}
