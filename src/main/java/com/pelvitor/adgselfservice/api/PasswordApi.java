/*
 * Drives password recovery and password change against the server named by the stored Host. Each
 * public method first shows a progress dialog, then posts its fields as JSON and queues the
 * request. Its private validate method hides the dialog and either shows the server's message or
 * runs onSuccess. GetToken saves the email and a server token as the single local User, and Reset
 * sends a User's email and token with the new password. Change is the only request here that
 * carries a bearer token. Unlike the order and invoice handlers, these handlers treat a reply
 * without an error key as a success.
 */
package com.pelvitor.adgselfservice.api;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.models.User;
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

/**
 * showProgressDialog, hideProgressDialog, getActivity and baseVolley are not declared here and
 * come from Repository.
 */
public class PasswordApi extends Repository {

    /**
     * Requests a password reset link for the given email. Because the progress dialog opens first,
     * each path below closes it: the missing-host return, the error listener and both reply
     * branches.
     */
    public static void SendLink(String email, Runnable onSuccess, String tag) {
        try {
            // Creamos el diálogo de progreso
            showProgressDialog("Enviando enlace", getActivity().getString(R.string.please_wait));

            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }

            // The inherited static field is replaced on each call, and this request is queued
            // through the new instance.
            baseVolley = new BaseVolley();

            // Agregamos los datos de la petición
            Map<String, String> params = new HashMap<>();
            params.put("email", email);

            // Enviamos los datos en formato JSON
            JSONObject jsonParams = new JSONObject(params);

            String url = host.local_host + "/api/password/forgot-password";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateSendLinkResponse(response, onSuccess),
                    error -> {
                        // Ocultamos el cuadro de diálogo
                        hideProgressDialog();

                        // Validamos el tipo de error
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
            ) {
                // Only content headers are sent, so this call works without a stored user.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        return params;
                    } catch (Exception e) {
                        throw new AuthFailureError("Error while retrieving headers", e);
                    }
                }
            };

            // The tag lets requests sharing it be cancelled together through Volley.
            jsonObjectRequest.setTag(tag);
            baseVolley.addToQueue(jsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * A reply fails only when error is present and true, so both {} and {"error":false} count as
     * success. The progress dialog is hidden in both branches before anything else is shown.
     */
    private static void validateSendLinkResponse(JSONObject response, Runnable onSuccess) {
        try {
            boolean isError = response.has("error") && response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                // Mostramos el cuadro de error
                ShowDialog.Error(title, message);
            } else {
                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * Checks the email with the server and, on success, keeps the returned token locally so a
     * later Reset can send it.
     */
    public static void GetToken(String email, Runnable onSuccess, String tag) {
        try {
            // Creamos el diálogo de progreso
            showProgressDialog("Validando usuario", getActivity().getString(R.string.please_wait));

            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }

            baseVolley = new BaseVolley();

            // Agregamos los datos de la petición
            Map<String, String> params = new HashMap<>();
            params.put("email", email);

            // Enviamos los datos en formato JSON
            JSONObject jsonParams = new JSONObject(params);

            String url = host.local_host + "/api/password/token-password";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateGetTokenResponse(email, response, onSuccess),
                    error -> {
                        // Ocultamos el cuadro de diálogo
                        hideProgressDialog();

                        // Validamos el tipo de error
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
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
     * Uses the same error rule as validateSendLinkResponse. A success must still contain a token
     * string to be stored.
     */
    private static void validateGetTokenResponse(String email, JSONObject response, Runnable onSuccess) {
        try {
            boolean isError = response.has("error") && response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                // Mostramos el cuadro de error
                ShowDialog.Error(title, message);
            } else {
                // Existing users are removed first, so after success the store holds a single User
                // whose email and token are the only fields set here.
                User.deleteAll();

                User user = new User();
                user.email = email;
                // getString throws JSONException when token is absent. The catch below then hides
                // the dialog and shows the error instead of running onSuccess.
                user.token = response.getString("token");

                User.write(user);

                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            hideProgressDialog();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * Expects user to carry email and token, such as the record GetToken writes, plus the new
     * password and its confirmation. All four values are posted as JSON strings.
     */
    public static void Reset(User user, Runnable onSuccess, String tag) {
        try {
            // Creamos el diálogo de progreso
            showProgressDialog("Restableciendo contraseña", getActivity().getString(R.string.please_wait));

            Host host = Host.read();
            // The dialog was already shown, so this early return must hide it.
            if (host == null) { hideProgressDialog(); return; }

            baseVolley = new BaseVolley();

            // Agregamos los datos de la petición
            Map<String, String> params = new HashMap<>();
            params.put("email", user.email);
            params.put("token", user.token);
            params.put("password", user.password);
            params.put("password_confirmation", user.password_confirmation);

            // Enviamos los datos en formato JSON
            JSONObject jsonParams = new JSONObject(params);

            String url = host.local_host + "/api/password/reset-password";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateResetResponse(response, onSuccess),
                    error -> {
                        // Ocultamos el cuadro de diálogo
                        hideProgressDialog();

                        // Validamos el tipo de error
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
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
     * Stores nothing. A failure shows the server's message, and a success only hides the dialog
     * and runs onSuccess.
     */
    private static void validateResetResponse(JSONObject response, Runnable onSuccess) {
        try {
            boolean isError = response.has("error") && response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                // Mostramos el cuadro de error
                ShowDialog.Error(title, message);
            } else {
                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

    /**
     * Changes the signed-in user's password. The current password is posted with the new one and
     * its confirmation.
     */
    public static void Change(String current_password, String new_password, String new_password_confirmation, Runnable onSuccess, String tag) {
        try {
            // Creamos el diálogo de progreso
            showProgressDialog("Restableciendo contraseña", getActivity().getString(R.string.please_wait));

            Host host = Host.read();
            if (host == null) { hideProgressDialog(); return; }

            baseVolley = new BaseVolley();

            // Agregamos los datos de la petición
            Map<String, String> params = new HashMap<>();
            params.put("current_password", current_password);
            params.put("new_password", new_password);
            params.put("new_password_confirmation", new_password_confirmation);

            // Enviamos los datos en formato JSON
            JSONObject jsonParams = new JSONObject(params);

            String url = host.local_host + "/api/password/change-password";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonParams,
                    response -> validateChangeResponse(response, onSuccess),
                    error -> {
                        // Ocultamos el cuadro de diálogo
                        hideProgressDialog();

                        // Validamos el tipo de error
                        VolleyErrorMsg.onErrorResponse(error, true, false);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        // The token is read from the stored user when Volley builds the headers. A
                        // failure to read it is rethrown as AuthFailureError.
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
     * A reply fails only when error is present and true. Both branches hide the progress dialog
     * first.
     */
    private static void validateChangeResponse(JSONObject response, Runnable onSuccess) {
        try {
            boolean isError = response.has("error") && response.getBoolean("error");

            if (isError) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message =
                        response.has("message") ?
                        response.getString("message") :
                        "Ha ocurrido un error inesperado.";

                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                // Mostramos el cuadro de error
                ShowDialog.Error(title, message);
            } else {
                // Ocultamos el cuadro de diálogo
                hideProgressDialog();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception exception) {
            // An exception while reading the reply is printed and shown, and onSuccess does not
            // run.
            exception.printStackTrace();
            ShowDialog.Error("Error inesperado!", exception.getMessage());
        }
    }

}
