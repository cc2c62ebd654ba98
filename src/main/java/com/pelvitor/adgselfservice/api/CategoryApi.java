/*
 * Fetches used product categories in two steps. The count call resets paging state in
 * CategoryRepository. The page call then runs Category.deleteAll and Subcategory.deleteAll and
 * writes the returned list through Category.write. Both calls share CategoryRepository's count,
 * offset and limit, so calling GetCount first sets the offset to 0 for Get. Each request carries a
 * bearer token read when Volley builds headers, and replies are judged by their error flag.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Category;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Subcategory;
import com.pelvitor.adgselfservice.repositories.CategoryRepository;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CategoryApi extends Repository {

    /**
     * Asks for the number of used categories. With no Host it returns silently without running a
     * callback, and request failures are only reported through VolleyErrorMsg.
     */
    public static void GetCount(Runnable onSuccess, String tag) {
        try {
            Host host = Host.read();
            if (host == null) {
                return;
            }
            baseVolley = new BaseVolley();
            String url = host.local_host + "/api/category/count/used";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    response -> validateGetCountResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("Content-Type", "application/json");
                        parameters.put("Accept", "application/json");
                        parameters.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return parameters;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };
            jsonRequest.setTag(tag);
            baseVolley.addToQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateGetCountResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
            }
            else {
                // Count and offset are reset to 0 before the reply is read, so a reply without a
                // count leaves count at 0 and skips onSuccess; for {"error": false, "count": 37}
                // the count becomes 37 and onSuccess runs.
                CategoryRepository.setCount(0);
                CategoryRepository.setOffset(0);
                if (response.has("count") && !response.isNull("count")) {
                    CategoryRepository.setCount(response.getInt("count"));
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Loads one page of categories using the current offset and limit. Unlike GetCount, it runs
     * onError both when Host is missing and when the request fails.
     */
    public static void Get(Runnable onSuccess, Runnable onError, String tag) {
        try {
            Host host = Host.read();
            if (host == null) {
                if (onError != null) {
                    onError.run();
                }
                return;
            }
            baseVolley = new BaseVolley();
            // With offset 0 and limit 20 the path ends in /api/category/used/0/20; this method
            // reads the offset but never advances it.
            String url = host.local_host + "/api/category/used/"  + CategoryRepository.getOffset() + "/" + CategoryRepository.getLimit();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    response -> validateGetResponse(response, onSuccess, onError), error -> {
                if (onError != null) {
                    onError.run();
                }
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("Content-Type", "application/json");
                        parameters.put("Accept", "application/json");
                        parameters.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return parameters;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };
            jsonRequest.setTag(tag);
            baseVolley.addToQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
        try {
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                if (onError != null) {
                    onError.run();
                }
            }
            else {
                // Both deleteAll calls run as soon as the flag reports success, before data is
                // checked, so a reply lacking data runs neither callback after they have run.
                Category.deleteAll();
                Subcategory.deleteAll();
                if (response.has("data") && !response.isNull("data")) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    // The TypeToken keeps the ArrayList<Category> element type that erasure would
                    // drop, so Gson builds Category objects rather than maps; only @Expose fields
                    // are read.
                    Type type = new TypeToken<ArrayList<Category>>(){}.getType();
                    ArrayList<Category> categories = gson.fromJson(response.getJSONArray("data").toString(), type);
                    // An empty list writes nothing but still counts as success, so onSuccess runs
                    // after the deleteAll calls alone.
                    if (categories != null && categories.isEmpty() == false) {
                        Category.write(categories);
                    }
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the other validators, a failure here also runs onError, after the error
            // dialog.
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
            if (onError != null) {
                onError.run();
            }
        }
    }
}
