/*
 * Fetches the current company's orders from the server named by the stored Host and keeps them in
 * the local Order, OrderCheckout, OrderDetail and UserAddress stores. Each public method builds a
 * Volley JSON request and queues it. The request body carries the company's identifiers, and its
 * headers carry the signed-in user's bearer token. The matching private validate method then
 * handles the reply. Paging state lives in OrderRepository: GetCount saves the total and resets
 * the offset to 0, and Get reads the offset and limit back, so a call to GetCount restarts paging
 * from the first page. Failures are never thrown to callers; they are printed and shown through
 * ShowDialog.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.Order;
import com.pelvitor.adgselfservice.models.OrderCheckout;
import com.pelvitor.adgselfservice.models.OrderDetail;
import com.pelvitor.adgselfservice.models.UserAddress;
import com.pelvitor.adgselfservice.repositories.OrderRepository;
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
 * Every method is static and returns nothing, so results reach callers only through the local
 * model stores and the Runnable callbacks. The baseVolley field is inherited from Repository,
 * since it is not declared here.
 */
public class OrderApi extends Repository {

    /**
     * Asks the server how many orders the current company has. When no host or company is stored,
     * it returns with no dialog and no callback. The tag is attached to the request so requests
     * sharing it can be cancelled as a group through Volley.
     */
    public static void GetCount(Runnable onSuccess, String tag) {
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();

            if (host == null || company == null) {
                return;
            }

            // The inherited static field is reassigned on every call, and the request below is
            // queued through this new instance.
            baseVolley = new BaseVolley();

            Map<String, Object> params = new HashMap<>();
            params.put("company_id", company.company_id);

            // The map entries become the JSON body; for example, a company whose company_id is 7
            // sends {"company_id":7}.
            JSONObject jsonParams = new JSONObject(params);
            String url = host.local_host + "/api/order/count";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateGetCountResponse(response, onSuccess),
                    error -> VolleyErrorMsg.onErrorResponse(error, true, false)
            ) {
                // Volley calls this when it sends the request, so the token is read from
                // UserRepository at send time, not when the request is queued. Any exception here,
                // such as one caused by a missing stored user, is wrapped in AuthFailureError, the
                // only checked exception getHeaders may declare.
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
     * A reply fails when the error key is missing or true. For example, {"error":false,"count":12}
     * stores 12 and runs onSuccess, while {} shows the generic "Error inesperado!" dialog. When a
     * message key is present, the title switches to "Datos inválidos!" and the server's message
     * becomes the dialog text.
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
                // Count and offset are reset before the count is read, so any successful reply
                // restarts paging at offset 0. If count is absent or null, the stored count stays
                // 0 and onSuccess does not run.
                OrderRepository.setCount(0);
                OrderRepository.setOffset(0);

                if (response.has("count") && !response.isNull("count")) {
                    // Escribimos el count en el repositorio
                    OrderRepository.setCount(response.getInt("count"));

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
     * Fetches one page of the company's orders. The offset and limit are read from OrderRepository
     * at call time.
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
            params.put("company_id", company.company_id);

            JSONObject jsonParams = new JSONObject(params);
            // For example, an offset of 20 and a limit of 10 give the path /api/order/get/20/10.
            String url = host.local_host + "/api/order/get/" + OrderRepository.getOffset() + "/" + OrderRepository.getLimit();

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

    /**
     * Uses the same error rule as validateGetCountResponse: a missing or true error key shows a
     * dialog and skips everything else.
     */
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
                // On the first page (offset 0), cached orders, checkouts and user addresses are
                // cleared so that this page replaces the old data. At any later offset, the page
                // is written without clearing.
                if (OrderRepository.getOffset() == 0) {
                    Order.deleteAll();
                    OrderCheckout.deleteAll();
                    UserAddress.deleteAll();
                }

                if (response.has("data") && !response.isNull("data")) {
                    // Escribimos en el repositorio
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // list of Order objects instead of generic maps.
                    ArrayList<Order> orders = gson.fromJson(
                            response.getJSONArray("data").toString(),
                            new TypeToken<ArrayList<Order>>(){}.getType()
                    );

                    Order.write(orders);

                    // If data is absent or null, any clearing above has still happened, but
                    // nothing is written and onSuccess does not run.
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
     * Loads a single order by id, sending both company_id and company_catalog_id. Unlike Get, it
     * reports failure through onError. On a network error, onError runs before the error dialog;
     * on a reply flagged as an error, it runs after the dialog.
     */
    public static void GetById(int id, Runnable onSuccess, Runnable onError, String tag) {
        try {
            Host host = Host.read();
            Company company = UserRepository.getCompany();

            if (host == null || company == null) {
                return;
            }

            baseVolley = new BaseVolley();

            Map<String, Object> params = new HashMap<>();
            params.put("company_id", company.company_id);
            params.put("company_catalog_id", company.company_catalog_id);

            JSONObject jsonParams = new JSONObject(params);
            // For example, id 42 gives /api/order/get/42. This one-segment path differs from the
            // offset/limit form that Get uses.
            String url = host.local_host + "/api/order/get/" + id;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateGetByIdResponse(response, onSuccess, onError),
                    error -> {
                        if (onError != null) {
                            onError.run();
                        }

                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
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

    private static void validateGetByIdResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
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

                if (onError != null) {
                    onError.run();
                }
            } else {
                // All cached orders and order details are cleared on every successful reply, so a
                // list loaded by Get does not survive a GetById.
                Order.deleteAll();
                OrderDetail.deleteAll();

                if (response.has("data") && !response.isNull("data")) {
                    // Escribimos en el repositorio
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();

                    // Here data is parsed as a single JSON object, whereas Get expects an array.
                    // Any other shape throws and is handled by the catch below.
                    Order order = gson.fromJson(
                            response.getJSONObject("data").toString(),
                            Order.class
                    );

                    Order.write(order);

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
     * Asks the server to confirm order id and needs only a stored host, not a company. An empty
     * JSONObject is passed as the body argument, and nothing from the reply is stored.
     */
    public static void SendConfirmation(int id, Runnable onSuccess, Runnable onError, String tag) {
        try {
            Host host = Host.read();

            if (host == null) {
                return;
            }

            baseVolley = new BaseVolley();

            JSONObject jsonParams = new JSONObject();
            String url = host.local_host + "/api/order/confirmation/" + id;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    jsonParams,
                    response -> validateSendConfirmationResponse(response, onSuccess, onError),
                    error -> {
                        if (onError != null) {
                            onError.run();
                        }

                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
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

    /**
     * A missing or true error key shows the dialog and then runs onError. Any other reply runs
     * only onSuccess.
     */
    private static void validateSendConfirmationResponse(JSONObject response, Runnable onSuccess, Runnable onError) {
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

                if (onError != null) {
                    onError.run();
                }
            } else {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

}
