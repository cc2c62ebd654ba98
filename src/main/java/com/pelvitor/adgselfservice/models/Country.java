/*
 * Holds a country as Gson reads it. read, write and deleteAll keep the stored list through
 * LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A country with its states. Stored whole, so its states, cities and sectors come back with it.
 */
public class Country {

    @Expose public int country_id;
    @Expose public String country_name;
    @Expose public ArrayList<State> states = new ArrayList<>();

    public static ArrayList<Country> read() {
        return LocalDatabase.readAll(Country.class);
    }

    /**
     * Appends one country without removing the others.
     */
    public static void write(Country country) {
        LocalDatabase.insert(Country.class, country);
    }

    /**
     * Inserts all countries in one transaction, after any countries already stored.
     */
    public static void write(List<Country> countries) {
        LocalDatabase.insertAll(Country.class, countries);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(Country.class);
    }
}
