/*
 * Fetches deals from the server stored in Host and caches them through the Deal, DealDetail,
 * Product and UnitDetail models. Each public method first reads Host and the current company,
 * returning silently if either is missing. It then builds a POST whose JSON body carries the
 * company's company_catalog_id, adds a bearer-token header, and queues it on a fresh BaseVolley.
 * The matching private validate method checks the reply, writes the cache and runs the caller's
 * listener or errorListener. GetCount resets DealRepository's count and offset to 0. Get then uses
 * offset and limit to page through deals, clearing the deal cache only when offset is 0.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Deal;
import com.pelvitor.adgselfservice.models.DealDetail;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Product;
import com.pelvitor.adgselfservice.models.UnitDetail;
import com.pelvitor.adgselfservice.repositories.DealRepository;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DealApi extends Repository {

    /**
     * Loads one deal by id and replaces the local deal, detail, product and unit caches with it.
     * If no Host or no company is stored, it returns before any request is built, and neither
     * callback runs. An exception while building the request is printed and shown in a dialog;
     * neither callback runs in that case either.
     */
    public static void GetById(int id, Runnable listener, Runnable errorListener, String tag){
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();
            if (host == null || company == null) return;
            // Each call assigns a new BaseVolley to the baseVolley field, and this request is
            // added to that instance.
            baseVolley = new BaseVolley();
            Map<String, Object> values = new HashMap<>();
            values.put("company_catalog_id", company.company_catalog_id);
            JSONObject newBody = new JSONObject(values);
            // The id is appended to the path, so id 15 gives local_host followed by
            // /api/deal/get/15.
            String URL = host.local_host + "/api/deal/get/" + id;
            // A success reply goes to validateGetByIdResponse. A transport failure runs
            // errorListener first and then shows the Volley error.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, newBody, response -> {
                validateGetByIdResponse(response, listener, errorListener);
            }, error -> {
                if (errorListener != null) errorListener.run();
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }){
                // Headers are built when Volley sends the request, so the token is read from the
                // user at that moment. Any exception while reading the user or api_token is
                // rethrown as AuthFailureError, the checked type this override is allowed to
                // throw.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try{
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return headers;
                    } catch (Exception ex){
                        throw new AuthFailureError("Error while retrieving headers", ex);
                    }
                }
            };
            // The tag lets callers group this request and cancel it through Volley's tag-based
            // cancelling.
            request.setTag(tag);
            baseVolley.addToQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * A reply counts as success only when it has an error key set to false, so a reply with no
     * error key is treated as a failure. On failure, the header is Datos inválidos! when the
     * server sent a message and Error inesperado! otherwise, with a generic text standing in for
     * the missing message.
     */
    private static void validateGetByIdResponse(JSONObject response, Runnable listener, Runnable errorListener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(header, message);
                if (errorListener != null) errorListener.run();
            } else {
                // All four caches are cleared before the deal is checked, so a success reply
                // without a deal leaves them empty.
                Deal.deleteAll();
                DealDetail.deleteAll();
                Product.deleteAll();
                UnitDetail.deleteAll();
                // A missing or null deal ends here, with the caches already cleared and neither
                // callback run.
                if (!response.has("deal") || response.isNull("deal")) return;
                // Only fields carrying Gson's @Expose annotation are read from the JSON; other
                // fields keep whatever the Deal constructor gives them.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                JSONObject dealJSON = response.getJSONObject("deal");
                Deal deal = gson.fromJson(dealJSON.toString(), Deal.class);
                Deal.write(deal);
                // The nested product and unit_detail objects are written to their own stores,
                // apart from the deal itself.
                Product.write(deal.product);
                UnitDetail.write(deal.unit_detail);
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            // A parse or write failure shows a dialog and runs errorListener.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
            if (errorListener != null) errorListener.run();
        }
    }

    /**
     * Asks the server for the company's total number of deals. On success, DealRepository holds
     * that count with the offset reset to 0, ready for Get to load the first page.
     */
    public static void GetCount(Runnable listener, Runnable errorListener, String tag){
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();
            if (host == null || company == null) return;
            baseVolley = new BaseVolley();
            Map<String, Object> values = new HashMap<>();
            values.put("company_catalog_id", company.company_catalog_id);
            JSONObject newBody = new JSONObject(values);
            String URL = host.local_host + "/api/deal/count";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, newBody, response -> {
                validateGetCountResponse(response, listener, errorListener);
            }, error -> {
                if (errorListener != null) errorListener.run();
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try{
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return headers;
                    } catch (Exception ex){
                        throw new AuthFailureError("Error while retrieving headers", ex);
                    }
                }
            };
            request.setTag(tag);
            baseVolley.addToQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Uses the same success rule as the other checks: the error key must be present and false.
     */
    private static void validateGetCountResponse(JSONObject response, Runnable listener, Runnable errorListener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(header, message);
                if (errorListener != null) errorListener.run();
            } else {
                // Count and offset go back to 0 before the reply is read. A following Get
                // therefore starts at the first page and clears the cached deals. A reply without
                // a count leaves the count at 0 and does not run the listener.
                DealRepository.setCount(0);
                DealRepository.setOffset(0);
                if (!response.has("count") || response.isNull("count")) return;
                DealRepository.setCount(response.getInt("count"));
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Loads one page of deals for the current company. It uses the offset and limit held in
     * DealRepository and does not change either value.
     */
    public static void Get(Runnable listener, Runnable errorListener, String tag){
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();
            if (host == null || company == null) return;
            baseVolley = new BaseVolley();
            Map<String, Object> values = new HashMap<>();
            values.put("company_catalog_id", company.company_catalog_id);
            JSONObject newBody = new JSONObject(values);
            // Offset and limit become path segments: with offset 0 and limit 20, the URL ends in
            // /api/deal/get/0/20.
            String URL = host.local_host + "/api/deal/get/" + DealRepository.getOffset() + "/" + DealRepository.getLimit();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, newBody, response -> {
                validateGetResponse(response, listener, errorListener);
            }, error -> {
                if (errorListener != null) errorListener.run();
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try{
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return headers;
                    } catch (Exception ex){
                        throw new AuthFailureError("Error while retrieving headers", ex);
                    }
                }
            };
            request.setTag(tag);
            baseVolley.addToQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable listener, Runnable errorListener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(header, message);
                if (errorListener != null) errorListener.run();
            } else {
                // Only the first page (offset 0) clears Deal and DealDetail. Later offsets write
                // their page on top, so earlier pages stay cached.
                if (DealRepository.getOffset() == 0){
                    Deal.deleteAll();
                    DealDetail.deleteAll();
                }
                // A reply without a data array stops here. On the first page the deal cache is
                // already cleared at this point, and no callback runs.
                if (!response.has("data") || response.isNull("data")) return;
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                JSONArray dealsJSON = response.getJSONArray("data");
                // A TypeToken subclass keeps the generic ArrayList<Deal> type at runtime, which
                // Gson needs to build Deal elements rather than plain maps.
                Type listType = new TypeToken<ArrayList<Deal>>(){}.getType();
                ArrayList<Deal> Deals = gson.fromJson(dealsJSON.toString(), listType);
                Deal.write(Deals);
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
            if (errorListener != null) errorListener.run();
        }
    }
}
