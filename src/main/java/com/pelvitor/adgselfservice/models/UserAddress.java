/*
 * Models a saved address as Gson maps it. Stored addresses are read, inserted one or many at a
 * time, or wiped through LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery or billing address of the user, placed by country, state, city and sector ids.
 */
public class UserAddress {

    @Expose public int user_address_id;
    @Expose public int country_id;
    @Expose public int state_id;
    @Expose public int city_id;
    @Expose public int sector_id;
    @Expose public String name;
    @Expose public String phone;
    @Expose public String address;
    @Expose public String zip_code;
    /**
     * Coordinates are strings, not numbers, so parsing them is left to the code that uses them.
     */
    @Expose public String latitude;
    @Expose public String longitude;
    @Expose public String location_address;
    @Expose public String delivery_instructions;
    @Expose public boolean geolocated;
    /**
     * These are two separate flags, so one address can be both the billing address and the default
     * shipping address.
     */
    @Expose public boolean billing_address;
    @Expose public boolean default_shipping_address;

    public static ArrayList<UserAddress> read() {
        return LocalDatabase.readAll(UserAddress.class);
    }

    public static void write(UserAddress userAddress) {
        LocalDatabase.insert(UserAddress.class, userAddress);
    }

    public static void write(List<UserAddress> userAddresses) {
        // Adds rows without removing the old ones, so reload code clears with deleteAll first.
        LocalDatabase.insertAll(UserAddress.class, userAddresses);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(UserAddress.class);
    }
}
