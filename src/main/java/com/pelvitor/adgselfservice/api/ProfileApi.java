package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Order;
import com.pelvitor.adgselfservice.models.PendingInvoice;
import com.pelvitor.adgselfservice.models.ProfileData;
import com.pelvitor.adgselfservice.repositories.ProfileRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.ShowDialog;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static wrapper around the profile endpoint. One reply carries profile data, orders and pending
 * invoices.
 */
public class ProfileApi extends Repository {
    /**
     * Requires both a stored host and a selected company. If either is missing, it returns with no
     * callback. The body holds company_id, company_catalog_id and company_cxc.
     */
    public static void Get(Runnable callbackSuccess, Runnable callbackError, String tag) {
        try {
            // Validate if the host and the company are not null
            final Host host = Host.read();
            final Company company = UserRepository.getCompany();
            if (host == null) { return; }
            if (company == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            Map<String,String> parameters = new HashMap<>();
            parameters.put("company_id", company.company_id);
            parameters.put("company_catalog_id", company.company_catalog_id);
            parameters.put("company_cxc", company.company_cxc);

            // Encode the object to JSON
            JSONObject jsonBody = new JSONObject(parameters);

            // Declare and create the Volley request
            final String url = host.local_host + "/api/profile";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetResponse(response, callbackSuccess, callbackError);
                    },
                    (VolleyError error) -> {
                        // Execute the callback error if exists
                        if (callbackError != null) callbackError.run();

                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        params.put("Authorization", "Bearer "+UserRepository.getUser().api_token);

                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };
            jsonObjectRequest.setTag(tag);
            // Add the Volley request to the queue
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Success needs an "error" key set to false. Unlike the product validators, callbackSuccess
     * runs here even when none of the three sections are present.
     */
    private static void validateGetResponse (JSONObject response, Runnable callbackSuccess, Runnable callbackError) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Clear the Local Storage
                Order.deleteAll();

                // Declare and initialize the Gson object
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();


                // Only a present profile_data changes the profile. A missing key keeps the
                // previously stored profile and the one in ProfileRepository.
                if(response.has("profile_data") && !response.isNull("profile_data")) {
                    // Decode the JSON object to ProfileData
                    ProfileData profileData = gson.fromJson(response.getJSONObject("profile_data").toString(), ProfileData.class);

                    // If the profileData is not null, then write the object in the local storage database
                    if(profileData!=null){
                        // Write the data to the local storage
                        ProfileData.write(profileData);

                        // Set the Profile Data
                        ProfileRepository.setProfileData(profileData);
                    } else {
                        // Clear the Local Storage
                        ProfileData.deleteAll();

                        // Set an Empty Profile Data
                        ProfileRepository.setProfileData(new ProfileData());
                    }
                }
                // Stored orders were already cleared above. A reply without "orders" leaves the
                // local table empty, while ProfileRepository keeps its old list.
                if(response.has("orders") && !response.isNull("orders")) {
                    // Decode the JSON Array to an ArrayList
                    java.lang.reflect.Type type = new TypeToken<ArrayList<Order>>() {}.getType();
                    ArrayList<Order> orders = gson.fromJson(response.getJSONArray("orders").toString(), type);

                    // If there are orders, then write them in the local storage database
                    if(orders!=null && !orders.isEmpty()){
                        // Write the data to the local storage
                        Order.write(orders);

                        // Set the Orders to the Local Repository
                        ProfileRepository.setOrders(orders);
                    } else {
                        // Clear the Local Storage
                        Order.deleteAll();

                        // Create an Empty Array for the orders, and assign it to the Local Repository
                        orders = new ArrayList<>();
                        // A null or empty decode is stored as an empty list rather than null, so
                        // readers of ProfileRepository always get a list here.
                        ProfileRepository.setOrders(orders);
                    }
                }
                // Pending invoices are not cleared up front. A missing key keeps both the stored
                // rows and the previous repository list.
                if(response.has("pending_invoices") && !response.isNull("pending_invoices")) {
                    // Decode the JSON Array to an ArrayList
                    java.lang.reflect.Type type = new TypeToken<ArrayList<PendingInvoice>>() {}.getType();
                    ArrayList<PendingInvoice> pendingInvoices = gson.fromJson(response.getJSONArray("pending_invoices").toString(), type);

                    // If there are pending invoices, then write them in the local storage database
                    if(pendingInvoices!=null && !pendingInvoices.isEmpty()){
                        // Write the data to the local storage
                        PendingInvoice.write(pendingInvoices);

                        // Set the Pending Invoices to the Local Repository
                        ProfileRepository.setPendingInvoices(pendingInvoices);
                    } else {
                        // Clear the Local Storage
                        PendingInvoice.deleteAll();

                        // Create an Empty Array for the Pending Invoices, and assign it to the Local Repository
                        pendingInvoices = new ArrayList<>();
                        // As with orders, null or empty becomes an empty list in the repository.
                        ProfileRepository.setPendingInvoices(pendingInvoices);
                    }
                }

                // Execute the callback success if exists
                if (callbackSuccess != null) callbackSuccess.run();
            }else{
                // Show the error dialog
                ShowDialog.Error(
                        response.has("message") ? "Datos inválidos!" : "Error inesperado!",
                        response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado."
                );

                // Execute the callback error if exists
                if (callbackError != null) callbackError.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());

            // Execute the callback error if exists
            if (callbackError != null) callbackError.run();
        }
    }
}
