/*
 * Holds one exposed loyalty card code for Gson, and lets callers wipe every stored row through
 * LocalDatabase.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

/**
 * A loyalty card code. The api classes only clear it together with the customer.
 */
public class LoyaltyCard {

    @Expose public String loyalty_card;

    public static void deleteAll() {
        LocalDatabase.deleteAll(LoyaltyCard.class);
    }
}
