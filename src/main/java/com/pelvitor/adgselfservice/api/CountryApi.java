/*
 * Fetches country data from the server configured in Host and mirrors it into the local Country
 * store. A single-country lookup also clears State, City and Sector. Each public method builds an
 * authenticated JSON GET with Volley, tags it and queues it on a new BaseVolley kept in the static
 * baseVolley field inherited from Repository. The matching private validate method then handles
 * the reply: it writes data, runs the callback or shows an error dialog. Paging relies on
 * CountryRepository. GetCount resets the offset to 0 and stores the total, and Get reads offset
 * and limit to build its URL, so counting first puts the next page fetch back at the start.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.City;
import com.pelvitor.adgselfservice.models.Country;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Sector;
import com.pelvitor.adgselfservice.models.State;
import com.pelvitor.adgselfservice.repositories.CountryRepository;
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

public class CountryApi extends Repository {

    /**
     * Requests the total number of countries. On a valid reply the count is stored in
     * CountryRepository and onSuccess runs. Transport errors go to VolleyErrorMsg and no callback
     * runs.
     */
    public static void GetCount(final Runnable onSuccess, String tag) {
        try {

            Host host = Host.read();

            // Without a configured host nothing is sent and no callback or dialog fires, so a
            // caller waiting on onSuccess gets no signal.
            if (host == null) {
                return;
            }

            // Overwrites the static baseVolley field shared through Repository; each call builds
            // its own instance before queueing.
            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/country/count";
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateGetCountResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)) {

                // Volley asks for headers when it executes the request, not when the request is
                // created, so the token read here is the one current at send time. Any exception,
                // for example while reading the user or its token, is rethrown as AuthFailureError
                // so Volley treats it as a request failure rather than an unchecked crash.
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

            // The tag groups this request so it can be cancelled together with others through
            // Volley's cancelAll(tag).
            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Success needs an "error" key whose value is false. Since has("error") is already true, the
     * inner check reduces to !getBoolean("error"). A reply with no "error" key, or with error
     * true, takes the dialog branch. A non-boolean value makes getBoolean throw and lands in the
     * catch.
     */
    private static void validateGetCountResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                // Count and offset are reset before the reply is read. A reply without a usable
                // "count" therefore leaves count 0 and offset 0, and onSuccess is not run.
                CountryRepository.setCount(0);
                CountryRepository.setOffset(0);
                if (response.has("count") && !response.isNull("count")) {
                    CountryRepository.setCount(response.getInt("count"));
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            } else {
                // If the server sent a message, the dialog uses the invalid-data title and shows
                // that message. Without one, a generic unexpected-error title and text are used.
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Fetches one page of countries, using CountryRepository's offset and limit as path segments;
     * for example, offset 40 and limit 20 give "/api/country/40/20".
     */
    public static void Get(final Runnable onSuccess, String tag) {
        try {

            Host host = Host.read();

            if (host == null) {
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/country/" + CountryRepository.getOffset() + "/" + CountryRepository.getLimit();
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateGetResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)) {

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

    private static void validateGetResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                // Only the first page (offset 0) clears the store, so later pages are added on top
                // of it. A first page that fails validation leaves the old rows intact. A valid
                // first page with missing "data" leaves the store empty without calling onSuccess.
                if (CountryRepository.getOffset() == 0) {
                    Country.deleteAll();
                }
                if (response.has("data") && !response.isNull("data")) {
                    // Only fields marked @Expose in Country are filled from the JSON; other fields
                    // keep their defaults.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // The anonymous TypeToken subclass keeps the ArrayList<Country> element type,
                    // which a plain class literal would lose to erasure.
                    ArrayList<Country> countries = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Country>>() {
                    }.getType());
                    Country.write(countries);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            } else {
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Fetches a single country by id. Unlike the list methods, it reports failure through onError
     * on transport errors, error replies and exceptions while handling the reply.
     */
    public static void GetById(int country_id, final Runnable onSuccess, final Runnable onError, String tag) {
        try {

            Host host = Host.read();

            if (host == null) {
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/country/" + country_id;
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateGetByIdResponse(response, onSuccess, onError),
                    error -> {
                        // onError runs before the shared error handler, so the caller's cleanup
                        // happens regardless of what that handler shows.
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

    private static void validateGetByIdResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
        try {
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                // A valid reply wipes the Country, State, City and Sector stores before "data" is
                // checked. A reply with null or absent "data" therefore leaves all four empty and
                // runs neither callback.
                Country.deleteAll();
                State.deleteAll();
                City.deleteAll();
                Sector.deleteAll();
                if (response.has("data") && !response.isNull("data")) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // "data" must be a JSON object here. An array or other value makes
                    // getJSONObject throw, which the catch turns into a dialog plus onError.
                    Country country = gson.fromJson(response.getJSONObject("data").toString(), Country.class);
                    Country.write(country);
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
            if (onError != null) {
                onError.run();
            }
        }
    }

    /**
     * Downloads every country in one request, reading and changing no paging state.
     */
    public static void GetAll(final Runnable onSuccess, String tag) {
        try {

            Host host = Host.read();

            if (host == null) {
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/country/all";
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateGetAllResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)) {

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

    private static void validateGetAllResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                // The whole store is cleared on every valid reply, so the written list fully
                // replaces what was there. With missing "data" the store stays empty and onSuccess
                // is not called.
                Country.deleteAll();
                if (response.has("data") && !response.isNull("data")) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    ArrayList<Country> countries = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Country>>() {
                    }.getType());
                    Country.write(countries);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            } else {
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

}
