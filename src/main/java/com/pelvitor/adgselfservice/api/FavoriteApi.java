/*
 * Adds, removes or clears the user's favorite products on the server stored in Host. Each public
 * method shows a progress dialog first, then sends an authenticated JSON request tagged with the
 * caller's tag. The reply goes to a private validate method that hides the dialog and either shows
 * the server's error or runs the listener. Insert and Delete post a body holding only
 * product_code; Empty sends a DELETE with an empty JSON object. Nothing is written locally, so the
 * listener is the caller's only sign of success.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.ShowDialog;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteApi extends Repository {

    /**
     * Posts product_code to the create endpoint. The progress dialog opens before Host is read, so
     * the missing-Host branch closes it again before returning without any callback.
     */
    public static void Insert(String product_code, Runnable listener, String tag){
        try {
            // The wait text comes from the activity's string resources, so an activity must be
            // available from getActivity when this is called.
            showProgressDialog("Agregando a favoritos", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }
            baseVolley = new BaseVolley();
            Map<String, String> values = new HashMap<>();
            values.put("product_code", product_code);
            JSONObject newBody = new JSONObject(values);
            String URL = host.local_host + "/api/favorites/create";
            // Replies go to validateInsertResponse, which closes the dialog. Transport errors
            // close it here instead, before the Volley error message is shown.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, newBody, response -> {
                validateInsertResponse(response, listener);
            }, error -> {
                hideProgressDialog();
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }){
                // The header map is built when the request is sent. Any exception while reading
                // the user's api_token is rethrown as AuthFailureError, the checked type this
                // override may throw.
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
     * Success requires an error key set to false; a missing key counts as failure. The progress
     * dialog is hidden before the error dialog is shown or the listener runs, so the listener
     * starts with no progress dialog open.
     */
    private static void validateInsertResponse(JSONObject response, Runnable listener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(header, message);
            } else {
                hideProgressDialog();
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Mirrors Insert against the delete endpoint, with the same product_code body, dialog handling
     * and authorization header.
     */
    public static void Delete(String product_code, Runnable listener, String tag){
        try {
            showProgressDialog("Removiendo de favoritos", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }
            baseVolley = new BaseVolley();
            Map<String, String> values = new HashMap<>();
            values.put("product_code", product_code);
            JSONObject newBody = new JSONObject(values);
            String URL = host.local_host + "/api/favorites/delete";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, newBody, response -> {
                validateDeleteResponse(response, listener);
            }, error -> {
                hideProgressDialog();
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
     * Same rule as the insert check: error must be present and false. A message key in the reply
     * switches the header to Datos inválidos!.
     */
    private static void validateDeleteResponse(JSONObject response, Runnable listener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(header, message);
            } else {
                hideProgressDialog();
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Clears every favorite with one request that carries no product code. Like the other two
     * methods, it returns early with the dialog hidden when no Host is stored.
     */
    public static void Empty(Runnable listener, String tag){
        try {
            showProgressDialog("Limpiando favoritos", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }
            baseVolley = new BaseVolley();
            String URL = host.local_host + "/api/favorites/empty";
            // This is the only DELETE in the file. JsonObjectRequest still serializes the empty
            // JSONObject, so the body sent is {}.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, URL, new JSONObject(), response -> {
                validateEmptyResponse(response, listener);
            }, error -> {
                hideProgressDialog();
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
     * Hides the progress dialog in both branches before reporting, the same order as the insert
     * and delete checks.
     */
    private static void validateEmptyResponse(JSONObject response, Runnable listener) {
        try{
            boolean error = !response.has("error") || response.getBoolean("error");
            if (error){
                String header = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(header, message);
            } else {
                hideProgressDialog();
                if (listener != null) listener.run();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }
}
