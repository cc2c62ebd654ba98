/*
 * Loads the user's cart from the server and stores it locally. Get builds an authenticated GET
 * request on host.local_host + "/api/cart" and queues it. validateGetResponse then either shows an
 * error dialog and runs onError, or replaces all stored CartItem rows with the cart's items, hands
 * the Cart to CartRepository and runs onSuccess. Network failures run onError and then
 * VolleyErrorMsg.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Cart;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.repositories.CartRepository;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.pelvitor.adgselfservice.utils.ShowDialog;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the user's cart: its items are stored as CartItem rows and the cart goes to CartRepository.
 */
public class CartApi extends Repository {

    public static void Get(final Runnable onSuccess, final Runnable onError, String tag) {
        try {
            Host host = Host.read();
            // Without a stored host, nothing is queued and neither callback runs.
            if (host == null) {
                return;
            }
            // baseVolley is a static field from Repository, replaced by a fresh BaseVolley on
            // every call.
            baseVolley = new BaseVolley();
            String url = host.local_host + "/api/cart";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    response -> validateGetResponse(response, onSuccess, onError), error -> {
                // onError runs before the error dialog is shown.
                if (onError != null) {
                    onError.run();
                }
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built when Volley sends the request, so the user's api_token is
                    // read then, not when Get was called. Any exception here is rethrown as
                    // AuthFailureError, the checked type getHeaders may throw.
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
            // Volley's RequestQueue.cancelAll matches requests by this tag.
            jsonRequest.setTag(tag);
            baseVolley.addToQueue(jsonRequest);
        } catch (Exception e) {
            // Failures while building the request show a dialog but do not run onError.
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
        try {
            // A response fails when "error" is missing or true. For example,
            // {"error":false,"cart":{...}} succeeds, {"message":"x"} fails with the "Datos
            // inválidos!" title and message x, and {} fails with the generic title and message.
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                if (onError != null) {
                    onError.run();
                }
            }
            else {
                // The stored items always mirror the server's cart, so they are replaced on
                // every success. Without a "cart" key the store stays empty and no callback runs.
                CartItem.deleteAll();
                if (response.has("cart") && !response.isNull("cart")) {
                    // Cart is a local model, so plain Gson reads it without @Expose.
                    Cart cart = new Gson().fromJson(response.getJSONObject("cart").toString(), Cart.class);
                    // A cart with no items array gets an empty list, so CartItem.write and the
                    // stored Cart always hold a list.
                    if (cart.items == null) {
                        cart.items = new ArrayList<>();
                    }
                    CartItem.write(cart.items);
                    CartRepository.setCart(cart);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        } catch (Exception e) {
            // A parse error lands here after deleteAll may already have run, which leaves the
            // stored items empty; neither callback runs.
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }
}
