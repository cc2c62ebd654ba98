/*
 * Sends cart-item create, deal create, delete and update calls as Volley JSON requests to the
 * address in the Host record from Host.read(). Each public method builds the URL and body, assigns
 * a fresh BaseVolley to baseVolley, queues the request and returns before any reply arrives. Every
 * request carries a bearer token that is read from the current user only when Volley asks for
 * headers. Each reply goes to a matching private validate method. That method judges success from
 * the body's error flag, closes the progress dialog (except for updates), and then either shows an
 * error dialog or runs the caller's callback.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.CartItem;
import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Setting;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own; every member is static and relies on the progress-dialog helpers,
 * getActivity and baseVolley reached through Repository.
 */
public class CartItemApi extends Repository {

    /**
     * Posts one product line to the cart. The dialog opens only when hasShowProgress is true, but
     * hideProgressDialog is still called on the missing-record and reply paths. onSuccess runs
     * only after the server reports error false. Any exception thrown before the request is queued
     * is caught and shown as an error dialog.
     */
    public static void Insert(boolean hasShowProgress, int cartId, String productReference, int unitId, double itemQuantity, Runnable onSuccess, String tag) {
        try {
            if (hasShowProgress) {
                showProgressDialog("Agregando item", getActivity().getString(R.string.please_wait));
            }
            Host host = Host.read();
            Company company = Company.read();
            Setting setting = Setting.read();
            // Without all three records there is nothing to build the body from, so the call ends
            // after closing the dialog and no callback runs.
            if (host == null || company == null || setting == null) {
                hideProgressDialog();
                return;
            }
            baseVolley = new BaseVolley();
            // Every value goes in as a string: for cartId 15 and itemQuantity 2 the JSON body
            // holds cart_id "15" and item_quantity "2.0", and price_to_use_in_orders is likewise
            // stringified from the setting.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("company_catalog_id", company.company_catalog_id);
            parameters.put("warehouse_code", company.warehouse_code);
            parameters.put("price_to_use_in_orders", String.valueOf(setting.price_to_use_in_orders));
            parameters.put("cart_id", String.valueOf(cartId));
            parameters.put("product_reference", productReference);
            parameters.put("item_quantity", String.valueOf(itemQuantity));
            parameters.put("unit_id", String.valueOf(unitId));
            JSONObject jsonBody = new JSONObject(parameters);
            // The path is appended straight onto local_host with no separator added, so a
            // local_host ending in a slash would produce a double slash.
            String url = host.local_host + "/api/cart/item/create";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    response -> validateInsertResponse(response, onSuccess), error -> {
                hideProgressDialog();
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
            // The tag lets the caller cancel this request together with others sharing it through
            // Volley's cancelAll.
            jsonRequest.setTag(tag);
            baseVolley.addToQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Treats a reply as failed unless it has an error key whose value is false: {} and {"error":
     * true} fail, {"error": false} succeeds. A failure shows "Datos inválidos!" with the server's
     * message when one is present, otherwise a generic title and text. A non-boolean error value
     * makes getBoolean throw, which the catch reports.
     */
    private static void validateInsertResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
            }
            else {
                hideProgressDialog();
                // onSuccess is optional; null means the caller only needs the dialog closed.
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Same flow as Insert, but it adds a deal instead of a single product, always shows the
     * progress dialog, and sends deal_id without product_reference or unit_id.
     */
    public static void InsertDeal(int cartId, int dealId, double itemQuantity, Runnable onSuccess, String tag) {
        try {
            showProgressDialog("Agregando item", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            Company company = Company.read();
            Setting setting = Setting.read();
            if (host == null || company == null || setting == null) {
                hideProgressDialog();
                return;
            }
            baseVolley = new BaseVolley();
            Map<String, String> parameters = new HashMap<>();
            parameters.put("company_catalog_id", company.company_catalog_id);
            parameters.put("warehouse_code", company.warehouse_code);
            parameters.put("price_to_use_in_orders", String.valueOf(setting.price_to_use_in_orders));
            parameters.put("cart_id", String.valueOf(cartId));
            parameters.put("deal_id", String.valueOf(dealId));
            parameters.put("item_quantity", String.valueOf(itemQuantity));
            JSONObject jsonBody = new JSONObject(parameters);
            // Deals go to their own endpoint: the create path followed by /deal.
            String url = host.local_host + "/api/cart/item/create/deal";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    response -> validateInsertDealResponse(response, onSuccess), error -> {
                hideProgressDialog();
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

    /**
     * Applies the same error-flag rule and dialogs as validateInsertResponse to the deal reply.
     */
    private static void validateInsertDealResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
            }
            else {
                hideProgressDialog();
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Deletes one cart item by id. Only the Host record is needed, because the id travels in the
     * URL and the body is an empty JSON object. A null item makes reading cart_item_id throw,
     * which the catch turns into an error dialog.
     */
    public static void Delete(boolean hasShowProgress, CartItem item, Runnable onSuccess, String tag) {
        try {
            if (hasShowProgress) {
                showProgressDialog("Borrando item", getActivity().getString(R.string.please_wait));
            }
            Host host = Host.read();
            if (host == null) {
                hideProgressDialog();
                return;
            }
            baseVolley = new BaseVolley();
            // For cart_item_id 42 the path ends in /api/cart/item/delete/42.
            String url = host.local_host + "/api/cart/item/delete/" + item.cart_item_id;
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.DELETE, url, new JSONObject(),
                    response -> validateDeleteResponse(response, onSuccess), error -> {
                hideProgressDialog();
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

    /**
     * Same error-flag rule and dialogs as the insert validators, applied to the delete reply.
     */
    private static void validateDeleteResponse(JSONObject response, Runnable onSuccess) {
        try {
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
            }
            else {
                hideProgressDialog();
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Sends the whole item as a PUT body and reports back through two callbacks instead of a
     * progress dialog. When Host.read() returns null it returns without running either callback.
     */
    public static void Update(CartItem item, Runnable onSuccess, Runnable onError, String tag) {
        try {
            Host host = Host.read();
            if (host == null) {
                return;
            }
            baseVolley = new BaseVolley();
            GsonBuilder builder = new GsonBuilder();
            // Only CartItem fields marked @Expose are serialized. Gson's string is re-parsed into
            // a JSONObject because JsonObjectRequest takes one as its body.
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            JSONObject jsonBody = new JSONObject(gson.toJson(item));
            String url = host.local_host + "/api/cart/item/update";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonBody,
                    response -> validateUpdateResponse(response, onSuccess, onError), error -> {
                // onError runs before VolleyErrorMsg reports the failure, so the caller learns of
                // it first.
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

    /**
     * Uses the same error-flag rule but has no dialog to close; on a failed flag it shows the
     * message and then runs onError. If reading the flag or message throws, the catch only shows
     * an error dialog and onError does not run.
     */
    private static void validateUpdateResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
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
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }
}
