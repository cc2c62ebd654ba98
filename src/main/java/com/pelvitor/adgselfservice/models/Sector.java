/*
 * Names a sector and ties it to its city by city_id; stored rows can only be wiped here.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * A sector (neighbourhood) of a city.
 */
public class Sector {

    @Expose public int sector_id;
    @Expose public int city_id;
    @Expose public String sector_name;

    public static void deleteAll() {
        LocalDatabase.deleteAll(Sector.class);
    }
}
