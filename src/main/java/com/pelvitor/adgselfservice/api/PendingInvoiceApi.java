/*
 * Fetches the current company's pending invoices in pages and keeps them in the local
 * PendingInvoice store, following the same request and reply steps as the order calls. The company
 * is identified by company_cxc, not company_id. Paging state lives in PendingInvoiceRepository:
 * GetCount saves the total and resets the offset to 0, and Get builds its path from the stored
 * offset and limit. A reply without an error key counts as a failure, and every failure is
 * reported through ShowDialog instead of being thrown.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.PendingInvoice;
import com.pelvitor.adgselfservice.repositories.PendingInvoiceRepository;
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

/**
 * All methods are static, and baseVolley is inherited from Repository. Results reach callers only
 * through the PendingInvoice store, the repository counters and onSuccess.
 */
public class PendingInvoiceApi extends Repository {

    /**
     * Asks for the number of pending invoices. With no stored host or company, it returns with no
     * dialog and no callback.
     */
    public static void GetCount(Runnable onSuccess, String tag) {
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();

            if (host == null || company == null) {
                return;
            }

            // The inherited static field is reassigned on every call before the request is queued.
            baseVolley = new BaseVolley();

            Map<String, Object> params = new HashMap<>();
            params.put("company_cxc", company.company_cxc);

            JSONObject jsonParams = new JSONObject(params);
            String url = host.local_host + "/api/invoice/count";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateGetCountResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)
            ) {
                // Headers are built when Volley sends the request. A missing stored user makes
                // this throw, and the exception is wrapped as AuthFailureError.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        params.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };

            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * A reply fails when error is missing or true. For example, {"error":false,"count":5} stores 5
     * and runs onSuccess, and {"message":"x"} shows "Datos inválidos!" with text x.
     */
    private static void validateGetCountResponse(JSONObject response, Runnable onSuccess) {
        try {
            // Sin la clave "error" la respuesta se trata como inválida
            boolean isError = !response.has("error") || response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                ShowDialog.Error(title, message);
            } else {
                // Both counters are reset before the count is read, so a successful reply restarts
                // paging. If count is absent or null, the count stays 0 and onSuccess is skipped.
                PendingInvoiceRepository.setCount(0);
                PendingInvoiceRepository.setOffset(0);

                if (response.has("count") && !response.isNull("count")) {
                    // Escribimos el count en el repositorio
                    PendingInvoiceRepository.setCount(response.getInt("count"));

                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * Fetches one page of pending invoices, reading the offset and limit from
     * PendingInvoiceRepository at call time.
     */
    public static void Get(Runnable onSuccess, String tag) {
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();

            if (host == null || company == null) {
                return;
            }

            baseVolley = new BaseVolley();

            Map<String, Object> params = new HashMap<>();
            params.put("company_cxc", company.company_cxc);

            JSONObject jsonParams = new JSONObject(params);
            // For example, an offset of 0 and a limit of 15 give the path /api/invoice/get/0/15.
            String url = host.local_host + "/api/invoice/get/" + PendingInvoiceRepository.getOffset() + "/" + PendingInvoiceRepository.getLimit();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateGetResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        params.put("Authorization", "Bearer " + UserRepository.getUser().api_token);
                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };

            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable onSuccess) {
        try {
            // Sin la clave "error" la respuesta se trata como inválida
            boolean isError = !response.has("error") || response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                ShowDialog.Error(title, message);
            } else {
                // Only the first page clears the cached invoices, so later pages are added without
                // removing earlier ones.
                if (PendingInvoiceRepository.getOffset() == 0) {
                    PendingInvoice.deleteAll();
                }

                if (response.has("data") && !response.isNull("data")) {
                    // Escribimos en el repositorio
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();

                    // The TypeToken keeps the element type, so Gson returns PendingInvoice objects
                    // rather than generic maps.
                    ArrayList<PendingInvoice> invoices = gson.fromJson(
                            response.getJSONArray("data").toString(),
                            new TypeToken<ArrayList<PendingInvoice>>(){}.getType()
                    );

                    PendingInvoice.write(invoices);

                    // onSuccess runs only when data was present and written. A null or missing
                    // data key leaves the store as it was after any first-page clearing.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

}
