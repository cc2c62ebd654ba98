/*
 * Models a state as Gson maps it, with its cities nested inside and a link to its country by
 * country_id. Stored rows can only be wiped here.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A state (province) of a country with its cities.
 */
public class State {

    @Expose public int state_id;
    @Expose public int country_id;
    @Expose public String state_name;
    @Expose public ArrayList<City> cities = new ArrayList<>();

    public static void deleteAll() {
        LocalDatabase.deleteAll(State.class);
    }
}
