/*
 * Runs the account calls (register, login, logout and session check) against the stored Host
 * through Volley and updates the local User, Customer and LoyaltyCard stores. Each public method
 * builds a tagged JsonObjectRequest, queues it through a new BaseVolley in the inherited
 * baseVolley field, and passes the response to a private validate method that shows an error
 * dialog or runs the caller's Runnables. Register, Login and Logout open a progress dialog first
 * and close it from their error listener and validate method; CheckSession opens none. Register
 * and Login send no token, while Logout and CheckSession send the stored user's api_token as a
 * bearer header. The validators treat a response with no "error" key differently: Register, Login
 * and CheckSession read it as success, and Logout reads it as failure.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.LoyaltyCard;
import com.pelvitor.adgselfservice.models.User;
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

public class UserApi extends Repository {

    public static void Register(User user, Runnable runnable, String tag) {
        try {

            showProgressDialog("Creando usuario", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            // When no Host is stored, the dialog opened just above is closed again and no request
            // is made.
            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JSONObject jsonObject = new JSONObject(gson.toJson(user));

            final String Url = host.local_host + "/api/user/register";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject, response -> {
                validateRegisterResponse(response, runnable);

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

    private static void validateRegisterResponse(JSONObject response, Runnable runnable) {
        try {

            // Only an explicit "error": true fails. A body without "error", such as
            // {"message":"ok"}, counts as success and runs runnable, unlike the address calls.
            if (response.has("error") && (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
                return;
            }
            // On success nothing from the response is stored; the dialog closes and runnable runs.
            hideProgressDialog();
            // proceso correcto y se ejecuta la funcion adicional
            if (runnable != null)
                runnable.run();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    public static void Login(User user, Runnable runnable, String tag) {
        try {

            showProgressDialog("Iniciando sesión", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JSONObject jsonObject = new JSONObject(gson.toJson(user));

            final String Url = host.local_host + "/api/user/login";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject, response -> {
                validateLoginResponse(response, runnable);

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

    private static void validateLoginResponse(JSONObject response, Runnable runnable) {
        try {

            // Same lenient rule as registration: a missing "error" key is treated as success.
            if (response.has("error") && (response.has("error") && response.getBoolean("error"))) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error(title, message);
                return;
            }

            //borra las credenciales del usuario logueado, si existiera alguna sesión
            User.deleteAll();
            Customer.deleteAll();
            LoyaltyCard.deleteAll();
            // The three stores are cleared before "user" is checked. A success response without
            // "user" therefore leaves no stored user: the dialog closes and runnable does not run.
            if (response.has("user") && !response.isNull("user")) {

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                // The nested customer comes from this same parsed user and is written to its own
                // store. LoyaltyCard was cleared above but is not refilled here.
                User user = gson.fromJson(response.getJSONObject("user").toString(), User.class);

                // guarda el nuevo usuario logueado
                User.write(user);
                Customer.write(user.customer);
                hideProgressDialog();
                // proceso correcto y se ejecuta la funcion adicional
                if (runnable != null)
                    runnable.run();
            } else {
                hideProgressDialog();
            }

        } catch (Exception ex) {
            // Unlike the other validators in this class, this catch also hides the progress
            // dialog, so a parse failure does not leave it open.
            ex.printStackTrace();
            hideProgressDialog();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Posts an empty JSON body with the stored user's bearer token and passes the response to
     * validateLogoutResponse.
     */
    public static void Logout(Runnable runnable, String tag) {
        try {

            showProgressDialog("Cerrando sesión", getActivity().getString(R.string.please_wait));
            Host host = Host.read();
            if (host == null) {
                hideProgressDialog();
                return;
            }

            baseVolley = new BaseVolley();

            final String Url = host.local_host + "/api/user/logout";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, new JSONObject(), response -> {
                validateLogoutResponse(response, runnable);

            }, error -> {
                hideProgressDialog();
                VolleyErrorMsg.onErrorResponse(error, true, true);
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

    private static void validateLogoutResponse(JSONObject response, Runnable runnable) {
        try {

            // Here success needs an explicit "error": false, which is stricter than the login
            // check, and the title is always "Error inesperado!".
            if (!response.has("error") || (response.has("error") && response.getBoolean("error"))) {
                String message = response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.";
                hideProgressDialog();
                ShowDialog.Error("Error inesperado!", message);
                return;
            }
            // This method does not remove the stored User, Customer or LoyaltyCard; runnable runs
            // only after the dialog is closed.
            hideProgressDialog();
            // proceso correcto y se ejecuta la funcion adicional
            if (runnable != null)
                runnable.run();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }

    /**
     * Compares the server's user for the stored token with the stored user. runnableSuccess runs
     * on a match and runnableOtherUser when the server returns another id or none. runnableError
     * runs on an error response or a network failure.
     */
    public static void CheckSession(Runnable runnableSuccess, Runnable runnableOtherUser, Runnable runnableError, String tag) {
        try {

            Host host = Host.read();
            if (host == null)
                return;

            // The user is read once and captured by both getHeaders and the validator. The token
            // sent and the id compared therefore come from the same snapshot, even if the stored
            // user changes before the response arrives.
            User user = UserRepository.getUser();

            baseVolley = new BaseVolley();

            final String Url = host.local_host + "/api/user";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, new JSONObject(), response -> {
                validateCheckSessionResponse(response, user, runnableSuccess, runnableOtherUser, runnableError);

            }, error -> {
                // runnableError runs before the progress dialog is hidden and the error is passed
                // on. The hide call does not pair with any show in this method, because
                // CheckSession never opens a dialog itself.
                if (runnableError != null)
                    runnableError.run();
                hideProgressDialog();
                VolleyErrorMsg.onErrorResponse(error, true, true);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        // Unlike the other authenticated calls, no Accept header is set here. A
                        // failure reading user.api_token is rethrown as AuthFailureError.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + user.api_token);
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

    private static void validateCheckSessionResponse(JSONObject response, User user, Runnable runnableSuccess, Runnable runnableOtherUser, Runnable runnableError) {
        try {

            // Only an explicit "error": true is a failure; a missing "error" goes on to the id
            // comparison. An "id" that is not a number makes getInt throw, so only the generic
            // dialog appears and no runnable runs.
            if (response.has("error") && response.getBoolean("error")) {
                hideProgressDialog();
                ShowDialog.Error("Error inesperado!", response.has("message") ? response.getString("message") : "Ha ocurrido un error inesperado.");
                if (runnableError != null)
                    runnableError.run();
            } else {
                // A missing "id" is handled like a different user. For example, id 7 against
                // user_id 7 runs runnableSuccess, while any other id, or no id at all, runs
                // runnableOtherUser.
                if (response.has("id") && response.getInt("id") == user.user_id) {
                    if (runnableSuccess != null)
                        runnableSuccess.run();
                } else {
                    if (runnableOtherUser != null)
                        runnableOtherUser.run();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowDialog.Error("Error inesperado!", ex.getMessage());
        }
    }
}
