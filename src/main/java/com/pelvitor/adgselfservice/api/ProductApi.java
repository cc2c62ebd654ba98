package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.ProductFilter;
import com.pelvitor.adgselfservice.models.UnitDetail;
import com.pelvitor.adgselfservice.repositories.ProductRepository;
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
 * Static wrappers around the product endpoints. Each public call posts a JSON body built from the
 * filter, and the matching private validator stores the result and runs the callbacks.
 */
public class ProductApi extends Repository {
    /**
     * Fetches the total number of matching products. A successful reply also resets the product
     * offset to 0, so this is the call that starts a new search before the first Search page.
     */
    public static void GetSearchCount(ProductFilter productFilter, Runnable callbackSuccess, Runnable callbackError, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            // No callback runs on this early return.
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            // Encode the object to JSON
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Only fields marked with @Expose are serialized, so a filter field without it is left
            // out of the body.
            JSONObject jsonBody = new JSONObject(gson.toJson(productFilter));

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/search/count";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetSearchCountResponse(response, callbackSuccess, callbackError);
                    },
                    (VolleyError error) -> {
                        // Execute the callback error if exists
                        if (callbackError != null) callbackError.run();

                        // callbackError has already run by the time the Volley error is handed to
                        // VolleyErrorMsg.
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        // If reading the token throws, for example on a null user, it is wrapped
                        // in AuthFailureError and Volley reports it through the error listener
                        // above, so callbackError still runs.
                        params.put("Authorization", "Bearer "+UserRepository.getUser().api_token);

                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };
            // Requests sharing this tag can be cancelled together through the Volley queue.
            jsonObjectRequest.setTag(tag);
            // Add the Volley request to the queue
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception ex) {
            // Failures while building the request show a dialog but do not run callbackError.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Success needs an "error" key whose value is false. A missing key or "error": true goes to
     * the dialog branch. A non-boolean "error" throws and lands in the catch, which runs neither
     * callback.
     */
    private static void validateGetSearchCountResponse (JSONObject response, Runnable callbackSuccess, Runnable callbackError) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Set the offset and count to 0
                ProductRepository.setCount(0);
                // Count and offset are zeroed before "count" is read. A reply like {"error":false}
                // with no count therefore leaves both at 0 and runs no callback at all.
                ProductRepository.setOffset(0);

                if(response.has("count") && !response.isNull("count")) {
                    // Set the count of the request
                    ProductRepository.setCount(response.getInt("count"));

                    // Execute the callback success if exists
                    if (callbackSuccess != null) callbackSuccess.run();
                }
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
        }
    }

    /**
     * Fetches one page of products. The validator reads ProductRepository's offset to decide
     * whether this page starts a new result set.
     */
    public static void Search(ProductFilter productFilter, Runnable callbackSuccess, Runnable callbackError, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            // Encode the object to JSON
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JSONObject jsonBody = new JSONObject(gson.toJson(productFilter));

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/search";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateSearchResponse(response, callbackSuccess, callbackError);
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
     * Offset 0 marks a first page. The stored products and unit details are wiped before writing,
     * so a new search never mixes with old rows. Any other offset writes this page without
     * clearing.
     */
    private static void validateSearchResponse (JSONObject response, Runnable callbackSuccess, Runnable callbackError) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // If the offset is 0, delete all stored products and unit details
                if(ProductRepository.getOffset() == 0) {
                    Product.deleteAll();
                    UnitDetail.deleteAll();
                }

                // The clearing above happens even when "data" is missing or null. At offset 0 that
                // leaves the store empty and no callback runs.
                if(response.has("data") && !response.isNull("data")) {
                    // Decode the JSON Array to an ArrayList
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    java.lang.reflect.Type type = new TypeToken<ArrayList<Product>>() {}.getType();
                    // Decoding also honours @Expose, so Product fields without it keep their
                    // defaults.
                    ArrayList<Product> products = gson.fromJson(response.getJSONArray("data").toString(), type);

                    // Write the data to the database
                    Product.write(products);

                    // Execute the callback success if exists
                    if (callbackSuccess != null) callbackSuccess.run();
                }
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
        }
    }

    /**
     * Looks up a single product through the same filter type and stores only that product.
     */
    public static void GetByCode(ProductFilter productFilter, Runnable callbackSuccess, Runnable callbackError, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            // Encode the object to JSON
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JSONObject jsonBody = new JSONObject(gson.toJson(productFilter));

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/search/bycode";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetByCodeResponse(response, callbackSuccess, callbackError);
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

    private static void validateGetByCodeResponse (JSONObject response, Runnable callbackSuccess, Runnable callbackError) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Clear the Local Storage
                Product.deleteAll();
                // Every successful lookup clears all stored products and unit details, including
                // pages loaded by Search. Afterwards only the looked-up product remains.
                UnitDetail.deleteAll();

                // Without a "product" object the store stays empty and neither callback runs.
                if(response.has("product") && !response.isNull("product")) {
                    // Decode the JSON object to a Product
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    Product product = gson.fromJson(response.getJSONObject("product").toString(), Product.class);

                    // Write the data to the database
                    Product.write(product);

                    // Execute the callback success if exists
                    if (callbackSuccess != null) callbackSuccess.run();
                }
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
        }
    }
}
