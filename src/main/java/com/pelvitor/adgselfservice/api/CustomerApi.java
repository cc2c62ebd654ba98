/*
 * Looks up a customer on the server, either by an rnc value or by a loyalty card code, and
 * replaces the local Customer and LoyaltyCard stores with the result. Both public methods open a
 * progress dialog first and send a JSON GET without a bearer token through a new BaseVolley stored
 * in the inherited static field. A validator then writes the parsed Customer and runs onSuccess.
 * The missing-host exit, Volley errors, error replies, missing data and exceptions while handling
 * the reply all close the progress dialog. The path that runs onSuccess does not close it here.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.LoyaltyCard;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.ShowDialog;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerApi extends Repository {

    /**
     * The rnc text is appended as a path segment just as given; for example, "123" becomes
     * "/api/customer/rnc/123".
     */
    public static void validateRnc(String rnc, final Runnable onSuccess, String tag) {
        try {

            // The dialog opens before the host check, so the missing-host return below has to
            // close it.
            showProgressDialog("Validando RNC/C\u00e9dula", getActivity().getString(R.string.please_wait));

            Host host = Host.read();

            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/customer/rnc/" + rnc;
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateRncResponse(response, onSuccess),
                    error -> {
                        hideProgressDialog();
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }) {

                // Only content-type and accept headers are sent; unlike the country and dashboard
                // requests, no Authorization bearer token is added.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    try {

                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");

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

    private static void validateRncResponse(JSONObject response, Runnable onSuccess) {
        try {
            // Success means an "error" key that is present and false. Both customer stores are
            // cleared before "data" is checked, so a valid reply with no customer leaves them
            // empty and only closes the dialog.
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                Customer.deleteAll();
                LoyaltyCard.deleteAll();
                if (response.has("data") && !response.isNull("data")) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // Only fields marked @Expose are filled. LoyaltyCard was cleared above and is
                    // not written by this method.
                    Customer customer = gson.fromJson(response.getJSONObject("data").toString(), Customer.class);
                    Customer.write(customer);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    hideProgressDialog();
                }
            } else {
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                // The progress dialog is closed before the error dialog opens.
                hideProgressDialog();
                ShowDialog.Error(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Same flow as validateRnc, but keyed by a loyalty card code at "/api/customer/loyalty/" plus
     * the code. The reply is still parsed as a Customer, not a card.
     */
    public static void validateLoyaltyCard(String code, final Runnable onSuccess, String tag) {
        try {

            showProgressDialog("Validando tarjeta preferencial", getActivity().getString(R.string.please_wait));

            Host host = Host.read();

            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            String url = host.local_host + "/api/customer/loyalty/" + code;
            JSONObject data = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, data,
                    response -> validateLoyaltyCardResponse(response, onSuccess),
                    error -> {
                        hideProgressDialog();
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    try {

                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");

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

    private static void validateLoyaltyCardResponse(JSONObject response, Runnable onSuccess) {
        try {
            // Handled the same way as validateRncResponse: both stores are cleared, then the
            // "data" object is written as one Customer.
            if (response.has("error") && (!response.has("error") || !response.getBoolean("error"))) {
                Customer.deleteAll();
                LoyaltyCard.deleteAll();
                if (response.has("data") && !response.isNull("data")) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    Customer customer = gson.fromJson(response.getJSONObject("data").toString(), Customer.class);
                    Customer.write(customer);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    hideProgressDialog();
                }
            } else {
                String title = response.has("message") ? "Datos inv\u00e1lidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

}
