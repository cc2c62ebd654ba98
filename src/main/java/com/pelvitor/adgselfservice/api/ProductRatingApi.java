/*
 * Sends product-rating requests to the saved host's REST API through Volley and mirrors the
 * results into local storage and ProductRatingRepository. Each public method builds a POST JSON
 * body, adds bearer-token headers, tags the request and queues it, and its matching private
 * validate method runs on the response. Each validate method checks the "error" flag before it
 * touches storage or calls back. GetCount resets the shared paging offset to 0 and stores the
 * total, and Get reads that offset and the limit to fetch one page, clearing stored ratings only
 * for the first page. GetByUser replaces storage with the current user's single rating, and Insert
 * posts a new rating behind a progress dialog.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.ProductRating;
import com.pelvitor.adgselfservice.repositories.ProductRatingRepository;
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
 * Extends Repository for the static baseVolley field and for the progress-dialog and activity
 * helpers that Insert calls; baseVolley is replaced on every request.
 */
public class ProductRatingApi extends Repository {
    /**
     * Asks the server how many ratings a product has and stores that total for later paging. There
     * is no error callback, so the caller only hears of success, and failures surface only as
     * dialogs.
     */
    public static void GetCount(String product_code, Runnable callbackSuccess, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            // With no saved host there is nowhere to send the request, so it returns without any
            // callback or dialog.
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            // Only product_code is sent, so the body looks like {"product_code":"..."}.
            Map<String,String> parameters = new HashMap<>();
            parameters.put("product_code", product_code);

            // Encode the object to JSON
            JSONObject jsonBody = new JSONObject(parameters);

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/rating/count";
            // Volley delivers the response later on one of the two listeners, so this method
            // returns before any result is known.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetCountResponse(response, callbackSuccess);
                    },
                    (VolleyError error) -> {
                        // Network failures, error statuses and header failures arrive here;
                        // VolleyErrorMsg handles the message.
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }){
                // Volley asks for headers when it sends the request, not when it is built, so the
                // token used is the one current at send time.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        // Reading the user or its token can throw if no user is loaded; the catch
                        // wraps that in an AuthFailureError, which Volley reports through the
                        // error listener.
                        params.put("Authorization", "Bearer "+UserRepository.getUser().api_token);

                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };
            // The tag lets a caller cancel pending requests as a group with Volley's cancelAll,
            // for example when a screen closes.
            jsonObjectRequest.setTag(tag);
            // Add the Volley request to the queue
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception ex) {
            // Failures while building the request, such as a JSONException, end here as a generic
            // error dialog.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * The success branch needs an "error" key that is present and false; a missing key or error
     * true both lead to the error dialog.
     */
    private static void validateGetCountResponse (JSONObject response, Runnable callbackSuccess) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Set the offset and count to 0
                ProductRatingRepository.setCount(0);
                // Resetting the offset means the next Get starts from the first page and clears
                // stored ratings. Example: {"error":false,"count":12} leaves count 12, offset 0,
                // and runs the callback.
                ProductRatingRepository.setOffset(0);

                // Set the count of the request
                if(response.has("count") && !response.isNull("count")) {
                    // If "count" is missing or null, the count stays 0 and callbackSuccess is not
                    // run.
                    ProductRatingRepository.setCount(response.getInt("count"));

                    // Execute the callback success if exists
                    if (callbackSuccess != null) callbackSuccess.run();
                }
            }else{
                // Show the error dialog
                ShowDialog.Error(
                        response.has("message") ? "Datos inválidos!" : "Error inesperado!",
                        response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado."
                );
            }
        } catch (Exception ex) {
            // Also catches JSON access failures, such as a non-numeric "count".
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Fetches one page of a product's ratings using the paging state held in
     * ProductRatingRepository; the offset is read when this is called, so right after GetCount it
     * is 0.
     */
    public static void Get(String product_code, Runnable callbackSuccess, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            Map<String,String> parameters = new HashMap<>();
            parameters.put("product_code", product_code);
            // Offset and limit go as strings; offset 20 and limit 10 are sent as "20" and "10".
            parameters.put("offset", String.valueOf(ProductRatingRepository.getOffset()));
            parameters.put("limit", String.valueOf(ProductRatingRepository.getLimit()));

            // Encode the object to JSON
            JSONObject jsonBody = new JSONObject(parameters);

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/rating/get";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetResponse(response, callbackSuccess);
                    },
                    (VolleyError error) -> {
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
     * Uses the same "error" flag rule as validateGetResponse's siblings; it replaces storage on
     * the first page and adds to it on later ones.
     */
    private static void validateGetResponse (JSONObject response, Runnable callbackSuccess) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // If the offset is 0, delete all stored ratings
                if(ProductRatingRepository.getOffset() == 0) {
                    // Only offset 0 wipes stored ratings, so pages fetched with offset 10, 20 and
                    // so on are written alongside the ones already stored.
                    ProductRating.deleteAll();
                }

                // Without "data" the callback is skipped, although on a first page the stored
                // ratings have already been cleared.
                if(response.has("data") && !response.isNull("data")) {
                    // Decode the JSON Array to an ArrayList
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // The TypeToken keeps the ArrayList<ProductRating> element type that erasure
                    // would otherwise hide from Gson; only fields marked @Expose are read.
                    java.lang.reflect.Type type = new TypeToken<ArrayList<ProductRating>>() {}.getType();
                    ArrayList<ProductRating> ratings = gson.fromJson(response.getJSONArray("data").toString(), type);

                    // Write the data to the database
                    ProductRating.write(ratings);

                    // Execute the callback success if exists
                    if (callbackSuccess != null) callbackSuccess.run();
                }
            }else{
                // Show the error dialog
                ShowDialog.Error(
                        response.has("message") ? "Datos inválidos!" : "Error inesperado!",
                        response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado."
                );
            }
        } catch (Exception ex) {
            // Decoding or storage failures land here, and callbackSuccess is not run.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Loads the current user's own rating for a product; the body carries only product_code, so
     * the user can only be told apart by the Authorization header.
     */
    public static void GetByUser(String product_code, Runnable callbackSuccess, Runnable callbackError, String tag) {
        try {
            // Validate if the host is not null
            final Host host = Host.read();
            if (host == null) { return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            Map<String,String> parameters = new HashMap<>();
            parameters.put("product_code", product_code);

            // Encode the object to JSON
            JSONObject jsonBody = new JSONObject(parameters);

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/rating/byuser";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateGetByUserResponse(response, callbackSuccess, callbackError);
                    },
                    (VolleyError error) -> {
                        // Execute the callback error if exists
                        if (callbackError != null) callbackError.run();

                        // Unlike GetCount and Get, this method reports failures to the caller,
                        // running callbackError before the message is handled.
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
     * Any successful response first clears all stored ratings, so afterwards storage holds at most
     * the user's single rating.
     */
    private static void validateGetByUserResponse (JSONObject response, Runnable callbackSuccess, Runnable callbackError) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Clear the Local Storage
                ProductRating.deleteAll();

                // A missing or null "rating" leaves storage empty and runs neither callback.
                if(response.has("rating") && !response.isNull("rating")) {
                    // Decode the JSON object to a ProductRating
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // Decodes a single object here, where validateGetResponse decodes a list.
                    ProductRating rating = gson.fromJson(response.getJSONObject("rating").toString(), ProductRating.class);

                    // Write the data to the database
                    ProductRating.write(rating);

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
            // Neither callback runs when decoding or writing throws.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Posts a new rating. The progress dialog shown first is hidden when the host is missing, on
     * network errors, and in both response branches.
     */
    public static void Insert(ProductRating productRating, Runnable callbackSuccess, String tag) {
        try {
            // show the progress dialog
            showProgressDialog("Enviando opinión", getActivity().getString(R.string.please_wait));

            // Validate if the host is not null
            final Host host = Host.read();
            // Hides the dialog before returning so it does not stay open when no host is saved.
            if (host == null) { hideProgressDialog(); return; }

            // Create a Base Volley object
            baseVolley = new BaseVolley();

            // Declare the parameters to post
            Map<String,String> parameters = new HashMap<>();
            // Every value is sent as a JSON string; a rating of 4 goes out as "4", and
            // product_rating_id is converted the same way by String.valueOf.
            parameters.put("product_code", productRating.product_code);
            parameters.put("rating", String.valueOf(productRating.rating));
            parameters.put("title", productRating.title);
            parameters.put("description", productRating.description);
            parameters.put("product_rating_id", String.valueOf(productRating.product_rating_id));

            // Encode the object to JSON
            JSONObject jsonBody = new JSONObject(parameters);

            // Declare and create the Volley request
            final String url = host.local_host + "/api/product/rating/create";
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    (JSONObject response) -> {
                        // Validate the content of the response
                        validateInsertResponse(response, callbackSuccess);
                    },
                    (VolleyError error) -> {
                        // Dismiss Progress dialog
                        hideProgressDialog();
                        // Hides the progress dialog before VolleyErrorMsg handles the error, so
                        // the two do not overlap.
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
     * On success it only hides the dialog and runs the callback; nothing from the response is
     * written to local storage.
     */
    private static void validateInsertResponse (JSONObject response, Runnable callbackSuccess) {
        try {
            // Validate the content of the response
            if(response.has("error") && (!response.has("error") || !response.getBoolean("error"))){
                // Dismiss Progress dialog
                hideProgressDialog();

                // Execute the callback success if exists
                if (callbackSuccess != null) callbackSuccess.run();
            }else{
                // Show the error dialog
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                // Title and text are read before the dialog is hidden, and the error dialog is
                // shown only after hiding it, so the progress dialog is gone when the error
                // appears.
                String content = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, content);
            }
        } catch (Exception ex) {
            // Also catches a JSONException from reading "message" or "error".
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }
}
