/*
 * Fetches and creates the signed-in user's addresses through Volley and mirrors the results into
 * the local UserAddress store. Each public method reads the stored Host, builds a
 * JsonObjectRequest with a bearer token from UserRepository, tags it, and queues it through a new
 * BaseVolley kept in the inherited static baseVolley field. The response goes to a private
 * validate method, which either shows an error dialog or stores the data and runs the caller's
 * Runnable. Paging depends on state shared in UserAddressRepository: GetCount stores the total and
 * resets the offset to 0, and Get reads the offset and limit and clears the store when the offset
 * is 0. GetById replaces the whole store with one address, and Insert posts a new address behind a
 * progress dialog.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.UserAddress;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserAddressRepository;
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
 * Holds only static calls. Extending Repository gives access to baseVolley, getActivity and the
 * progress dialog helpers used below without qualification.
 */
public class UserAddressApi extends Repository {

    /**
     * Queues an asynchronous GET and returns at once. The count is stored and runnable runs later,
     * when the response arrives, not before this method returns.
     */
    public static void GetCount(Runnable runnable, String tag) {
        try {
            Host host = Host.read();
            // With no stored Host the call ends silently: no request is made, no dialog is shown
            // and runnable never runs.
            if (host == null)
                return;

            // baseVolley is static, so every call overwrites it with the instance used to queue
            // its own request.
            baseVolley = new BaseVolley();
            JSONObject jsonObject = new JSONObject();

            final String Url = host.local_host + "/api/address/count";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, jsonObject, response -> {
                validateGetCountResponse(response, runnable);

            }, error -> {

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
            // The tag lets the caller cancel this request, together with others sharing the tag,
            // through the Volley queue.
            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);

        } catch (Exception ex) {
            // This catch covers only building and queueing the request; failures while handling
            // the response are caught in validateGetCountResponse.
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    private static void validateGetCountResponse(JSONObject response, Runnable runnable) {
        try {

            // Success requires an explicit "error": false. For example, {"error":false,"count":12}
            // passes, but {"count":12} is shown as a failure because "error" is missing. When
            // "message" is present, the server's text is shown under "Datos inválidos!"; otherwise
            // a generic text is shown.
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                return;
            }

            // Count and offset are reset before "count" is read. A response such as
            // {"error":false} therefore leaves count 0 and offset 0 and skips runnable, while
            // {"error":false,"count":25} stores 25. The offset reset also makes the next Get clear
            // the stored addresses.
            UserAddressRepository.setCount(0);
            UserAddressRepository.setOffset(0);
            if (response.has("count") && !response.isNull("count")) {

                UserAddressRepository.setCount(response.getInt("count"));
                // proceso correcto y se ejecuta la funcion adicional
                if (runnable != null)
                    runnable.run();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Requests one page at the offset and limit currently held in UserAddressRepository. This
     * method never changes the offset, so the caller must advance it before fetching the next
     * page.
     */
    public static void Get(Runnable runnable, String tag) {
        try {
            Host host = Host.read();
            if (host == null)
                return;

            baseVolley = new BaseVolley();
            JSONObject jsonObject = new JSONObject();

            // With offset 20 and limit 10 the URL ends in "/api/address/get/20/10".
            final String Url = host.local_host + "/api/address/get/" + UserAddressRepository.getOffset() + "/" + UserAddressRepository.getLimit();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, jsonObject, response -> {
                validateGetResponse(response, runnable);

            }, error -> {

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

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    private static void validateGetResponse(JSONObject response, Runnable runnable) {
        try {

            // Uses the same strict rule as the count call: only an explicit "error": false gets
            // past this check.
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                return;
            }
            //si es la primera vez que se descargan las direcciones las elimina
            if (UserAddressRepository.getOffset() == 0) {
                UserAddress.deleteAll();
            }
            // The store is cleared only for the first page, and before "data" is checked. A first
            // page without "data" therefore leaves the store empty and runnable does not run.
            // Later pages are written without clearing first.
            if (response.has("data") && !response.isNull("data")) {

                // Gson fills only the UserAddress fields marked @Expose; any other keys in the
                // JSON are ignored.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // The TypeToken keeps the element type so Gson builds UserAddress objects rather
                // than maps. A "data" value that is not an array makes getJSONArray throw, which
                // ends in the generic error dialog without running runnable.
                ArrayList<UserAddress> userAddresses = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<UserAddress>>() {
                }.getType());

                // los guarda nuevamente
                UserAddress.write(userAddresses);
                // proceso correcto y se ejecuta la funcion adicional
                if (runnable != null)
                    runnable.run();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Loads a single address. runnableError runs on a network failure and on an error response,
     * but not on a success without "data".
     */
    public static void GetById(int id, Runnable runnable, Runnable runnableError, String tag) {
        try {
            Host host = Host.read();
            if (host == null)
                return;

            baseVolley = new BaseVolley();
            JSONObject jsonObject = new JSONObject();

            // The id goes straight into the path; for example, id 42 gives "/api/address/get/42".
            final String Url = host.local_host + "/api/address/get/" + id;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, jsonObject, response -> {
                validateGetByIdResponse(response, runnable, runnableError);

            }, error -> {
                // runnableError runs before the network error is passed to VolleyErrorMsg.
                if (runnableError != null)
                    runnableError.run();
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

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Shares the strict "error" rule of the other validators, and additionally runs runnableError
     * after the error dialog.
     */
    private static void validateGetByIdResponse(JSONObject response, Runnable runnable, Runnable runnableError) {
        try {

            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                ShowDialog.Error(title, message);
                if (runnableError != null)
                    runnableError.run();
                return;
            }
            // The store is cleared whenever the error check passes, even when "data" is missing,
            // so afterwards it holds at most this one address.
            UserAddress.deleteAll();
            if (response.has("data") && !response.isNull("data")) {

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // A "data" value that is not an object makes getJSONObject throw. Only the generic
                // dialog then appears, and neither runnable nor runnableError runs.
                UserAddress userAddress = gson.fromJson(response.getJSONObject("data").toString(), UserAddress.class);

                // los guarda nuevamente
                UserAddress.write(userAddress);
                // proceso correcto y se ejecuta la funcion adicional
                if (runnable != null)
                    runnable.run();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Opens a progress dialog before anything else. A missing Host, a network error and both
     * outcomes of validateInsertResponse each close it.
     */
    public static void Insert(UserAddress userAddress, Runnable runnable, String tag) {
        try {

            showProgressDialog("Enviando dirección", getActivity().getString(R.string.please_wait));

            Host host = Host.read();
            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            // Every value is sent as a string. Numeric and boolean fields go through
            // String.valueOf, so a country_id of 3 is sent as "3", while string fields are passed
            // as they are.
            Map<String, String> params = new HashMap<>();
            params.put("name", userAddress.name);
            params.put("phone", userAddress.phone);
            params.put("country_id", String.valueOf(userAddress.country_id));
            params.put("state_id", String.valueOf(userAddress.state_id));
            params.put("city_id", String.valueOf(userAddress.city_id));
            params.put("sector_id", String.valueOf(userAddress.sector_id));
            params.put("address", userAddress.address);
            params.put("zip_code", userAddress.zip_code);
            params.put("geolocated", String.valueOf(userAddress.geolocated));
            params.put("latitude", userAddress.latitude);
            params.put("longitude", userAddress.longitude);
            params.put("location_address", userAddress.location_address);
            params.put("billing_address", String.valueOf(userAddress.billing_address));
            params.put("default_shipping_address", String.valueOf(userAddress.default_shipping_address));
            params.put("delivery_instructions", userAddress.delivery_instructions);
            params.put("user_address_id", String.valueOf(userAddress.user_address_id));

            // Wrapping the map makes each entry a top-level key of the POST body.
            final JSONObject jsonObject = new JSONObject(params);

            final String Url = host.local_host + "/api/address/create";
            // A network failure goes to the error listener, which hides the progress dialog before
            // handing the error to VolleyErrorMsg.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject, response -> {
                validateInsertResponse(response, runnable);

            }, error -> {
                hideProgressDialog();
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

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Hides the progress dialog before showing the error or running runnable, so the dialog is
     * closed on either outcome. Nothing from the response is stored; only runnable reacts to a
     * successful insert.
     */
    private static void validateInsertResponse(JSONObject response, Runnable runnable) {
        try {

            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
                return;
            }
            hideProgressDialog();
            // proceso correcto y se ejecuta la funcion adicional
            if (runnable != null)
                runnable.run();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }
}
