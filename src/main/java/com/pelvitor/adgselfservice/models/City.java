/*
 * Holds a city with its sectors; only deleteAll reaches the local store.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A city of a state with its sectors.
 */
public class City {

    @Expose public int city_id;
    @Expose public int state_id;
    @Expose public String city_name;
    /**
     * Empty by default, so a city sent without sectors still has an iterable list.
     */
    @Expose public ArrayList<Sector> sectors = new ArrayList<>();

    public static void deleteAll() {
        LocalDatabase.deleteAll(City.class);
    }
}
