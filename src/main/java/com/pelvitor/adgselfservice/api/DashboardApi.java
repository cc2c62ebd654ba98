/*
 * Loads the dashboard for the current user in one authenticated GET and spreads the reply across
 * local stores and DashboardRepository. Get builds and queues the request on a new BaseVolley kept
 * in the inherited static field. validateGetResponse clears the company, setting, customer,
 * loyalty card and product stores, then writes each section that is present and hands the deal and
 * product lists to DashboardRepository setters. onError runs for a missing host, transport errors,
 * error replies and exceptions while handling the reply. A valid reply without "user" runs neither
 * callback.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.LoyaltyCard;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.Setting;
import com.pelvitor.adgselfservice.repositories.DashboardRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.ShowDialog;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DashboardApi extends Repository {

    /**
     * Unlike the country calls, a missing host is reported through onError before returning, with
     * no dialog.
     */
    public static void Get(final Runnable onSuccess, final Runnable onError, String tag) {
        try {

            Host host = Host.read();

            if (host == null) {
                if (onError != null) {
                    onError.run();
                }
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/dash";
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateGetResponse(response, onSuccess, onError),
                    error -> {
                        if (onError != null) {
                            onError.run();
                        }
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    try {

                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", "Bearer " + UserRepository.getUser().api_token);

                        return headers;

                    } catch (Exception e) {

                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };

            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
        try {
            // Success means an "error" key that is present and false. The five stores are wiped
            // before "user" is checked, so a valid reply without a user leaves them empty and runs
            // no callback.
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                Company.deleteAll();
                Setting.deleteAll();
                Customer.deleteAll();
                LoyaltyCard.deleteAll();
                Product.deleteAll();

                // The "user" value only gates the rest; it is not parsed or stored here.
                if (response.has("user") && !response.isNull("user")) {
                    // One Gson instance serves every section, and only fields marked @Expose are
                    // filled.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                    if (response.has("company") && !response.isNull("company")) {
                        Company.write(gson.fromJson(response.getJSONObject("company").toString(), Company.class));
                    }

                    if (response.has("setting") && !response.isNull("setting")) {
                        Setting.write(gson.fromJson(response.getJSONObject("setting").toString(), Setting.class));
                    }

                    if (response.has("customer") && !response.isNull("customer")) {
                        Customer.write(gson.fromJson(response.getJSONObject("customer").toString(), Customer.class));
                    }

                    // Deal is not in the wipe above. An absent "deals" key leaves stored deals and
                    // DashboardRepository's deal list as they were, while an empty array clears
                    // the Deal store and sets an empty list.
                    if (response.has("deals") && !response.isNull("deals")) {
                        ArrayList<Deal> deals = gson.fromJson(response.getJSONArray("deals").toString(), new TypeToken<ArrayList<Deal>>() {
                        }.getType());
                        if (deals == null || deals.isEmpty()) {
                            Deal.deleteAll();
                            DashboardRepository.setDeals(new ArrayList<>());
                        } else {
                            Deal.write(deals);
                            DashboardRepository.setDeals(deals);
                        }
                    }

                    // Favorites, recent purchases and suggestions all go into the same Product
                    // store emptied above. For each one, an empty array writes nothing and just
                    // sets an empty list in DashboardRepository.
                    if (response.has("favorites") && !response.isNull("favorites")) {
                        ArrayList<Product> favorites = gson.fromJson(response.getJSONArray("favorites").toString(), new TypeToken<ArrayList<Product>>() {
                        }.getType());
                        if (favorites == null || favorites.isEmpty()) {
                            DashboardRepository.setFavorites(new ArrayList<>());
                        } else {
                            Product.write(favorites);
                            DashboardRepository.setFavorites(favorites);
                        }
                    }

                    if (response.has("recent_purchases") && !response.isNull("recent_purchases")) {
                        ArrayList<Product> recent_purchases = gson.fromJson(response.getJSONArray("recent_purchases").toString(), new TypeToken<ArrayList<Product>>() {
                        }.getType());
                        if (recent_purchases == null || recent_purchases.isEmpty()) {
                            DashboardRepository.setRecent_purchases(new ArrayList<>());
                        } else {
                            Product.write(recent_purchases);
                            DashboardRepository.setRecent_purchases(recent_purchases);
                        }
                    }

                    if (response.has("suggestions") && !response.isNull("suggestions")) {
                        ArrayList<Product> suggestions = gson.fromJson(response.getJSONArray("suggestions").toString(), new TypeToken<ArrayList<Product>>() {
                        }.getType());
                        if (suggestions == null || suggestions.isEmpty()) {
                            DashboardRepository.setSuggestions(new ArrayList<>());
                        } else {
                            Product.write(suggestions);
                            DashboardRepository.setSuggestions(suggestions);
                        }
                    }

                    // onSuccess runs once every present section has been stored, even when some
                    // sections were absent.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            } else {
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                if (onError != null) {
                    onError.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
            // An exception thrown by onSuccess itself is also caught here, so onError can run
            // after onSuccess has started.
            if (onError != null) {
                onError.run();
            }
        }
    }

}
