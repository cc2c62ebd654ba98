/*
 * Holds the loaded profile in static fields that any screen can read after it is stored. The
 * setters replace references and never merge, so the getters hand back the very objects last set.
 */
package com.pelvitor.adgselfservice.repositories;

import com.pelvitor.adgselfservice.models.Order;
import com.pelvitor.adgselfservice.models.PendingInvoice;
import com.pelvitor.adgselfservice.models.ProfileData;

import java.util.ArrayList;

/**
 * The profile ProfileApi loads: its data, orders and pending invoices.
 */
public class ProfileRepository {
    /**
     * Stays null until setProfileData runs, so callers must handle a missing profile.
     */
    private static ProfileData profileData;
    /**
     * The lists start empty rather than null. setOrders and setPendingInvoices swap in the
     * caller's list object, so later changes to that list show here too.
     */
    private static ArrayList<Order> orders = new ArrayList<>();
    private static ArrayList<PendingInvoice> pendingInvoices = new ArrayList<>();

    public static ProfileData getProfileData() {
        return profileData;
    }

    public static void setProfileData(ProfileData profileData) {
        ProfileRepository.profileData = profileData;
    }

    public static ArrayList<Order> getOrders() {
        return orders;
    }

    public static void setOrders(ArrayList<Order> orders) {
        ProfileRepository.orders = orders;
    }

    public static ArrayList<PendingInvoice> getPendingInvoices() {
        return pendingInvoices;
    }

    public static void setPendingInvoices(ArrayList<PendingInvoice> pendingInvoices) {
        ProfileRepository.pendingInvoices = pendingInvoices;
    }
}
