/*
 * Keeps the deals, favourites, recent purchases and suggestions as plain static lists, not
 * LiveData, so screens must read them again after a load to see new values. goToCart and
 * goToSearch switch the section in place when the dashboard is the current activity. Otherwise
 * they start the dashboard with a section extra.
 */
package com.pelvitor.adgselfservice.repositories;

import android.os.Bundle;

import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.Product;

import java.util.ArrayList;

/**
 * The lists DashboardApi loads, and the way back to the dashboard's search or cart from any screen.
 */
public class DashboardRepository extends Repository {
    /**
     * Initialised empty, so the getters return a list, not null, before any load.
     */
    private static ArrayList<Deal> deals = new ArrayList<>();
    private static ArrayList<Product> favorites = new ArrayList<>();
    private static ArrayList<Product> recent_purchases = new ArrayList<>();
    private static ArrayList<Product> suggestions = new ArrayList<>();

    public static ArrayList<Deal> getDeals() {
        return deals;
    }

    public static void setDeals(ArrayList<Deal> deals) {
        // Replaces the list reference, so lists handed out earlier by getDeals keep the old data.
        DashboardRepository.deals = deals;
    }

    public static ArrayList<Product> getFavorites() {
        return favorites;
    }

    public static void setFavorites(ArrayList<Product> favorites) {
        DashboardRepository.favorites = favorites;
    }

    public static ArrayList<Product> getRecent_purchases() {
        return recent_purchases;
    }

    public static void setRecent_purchases(ArrayList<Product> recent_purchases) {
        DashboardRepository.recent_purchases = recent_purchases;
    }

    public static ArrayList<Product> getSuggestions() {
        return suggestions;
    }

    public static void setSuggestions(ArrayList<Product> suggestions) {
        DashboardRepository.suggestions = suggestions;
    }

    public static void goToCart() {
        // getActivity comes from Repository; when it is the dashboard, no new screen is opened.
        if (getActivity() instanceof DashActivity) {
            ((DashActivity) getActivity()).showCart();
        } else {
            openSection("cart");
        }
    }

    public static void goToSearch() {
        if (getActivity() instanceof DashActivity) {
            ((DashActivity) getActivity()).showSearch();
        } else {
            openSection("search");
        }
    }

    /**
     * Opens the dashboard on the section given by the "section" extra and closes this screen.
     */
    private static void openSection(String section) {
        Bundle extras = new Bundle();
        extras.putString("section", section);
        // Each call starts a new dashboard, and the section extra is only ever "cart" or "search"
        // from here.
        openActivity(DashActivity.class, true, extras);
    }
}
