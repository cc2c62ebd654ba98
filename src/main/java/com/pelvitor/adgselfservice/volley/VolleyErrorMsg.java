/*
 * Turns a failed Volley request into a Spanish title and message by error type. The message is
 * logged every time and shown in a dialog only when asked. For the session calls a refused token
 * ends the stored session and opens the login screen, and then no message is built or shown.
 * Server errors add the JSON "message" of the body and the HTTP status when the body has one.
 */
package com.pelvitor.adgselfservice.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelvitor.adgselfservice.activities.account.LoginActivity;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.ShowDialog;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Turns a Volley error into a readable message, shown in a dialog or only logged.
 */
public class VolleyErrorMsg extends Repository {

    /**
     * closeSession is true only from the session calls (UserApi.Logout and CheckSession): there a
     * rejected token (401/403) ends the local session and opens the login instead of the dialog.
     */
    public static void onErrorResponse(VolleyError error, boolean showDialog, boolean closeSession) {
        // Without a response, as with no connection or a timeout, the status is 0.
        int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        // The check covers both an AuthFailureError and a plain 401 or 403 status, so a refused
        // token ends the session whatever type Volley gave the error.
        if (closeSession && (error instanceof AuthFailureError || status == 401 || status == 403)) {
            // Deletes the stored user so the login screen starts with no session. Compare the
            // session test, where the stored user becomes null.
            User.deleteAll();
            // finish is true, so the current screen closes and Back cannot return into the ended
            // session.
            openActivity(LoginActivity.class, true);
            return;
        }

        String title;
        String message;
        // NoConnectionError is a NetworkError, so it is checked first.
        if (error instanceof NoConnectionError) {
            title = "Sin conexión!";
            message = "No se pudo conectar con el servidor. Verifique su conexión a Internet.";
        } else if (error instanceof TimeoutError) {
            title = "Tiempo agotado!";
            message = "El servidor tardó demasiado en responder. Intente de nuevo.";
        } else if (error instanceof AuthFailureError) {
            title = "Sesión inválida!";
            message = "Su sesión ha expirado o no tiene acceso. Inicie sesión nuevamente.";
        } else if (error instanceof ServerError) {
            title = "Error del servidor!";
            String serverMessage = getServerMessage(error);
            message = serverMessage != null
                    ? serverMessage + " (código " + status + ")"
                    : "El servidor respondió con el código " + status + ".";
        } else if (error instanceof ParseError) {
            title = "Respuesta inválida!";
            message = "La respuesta del servidor no tiene un formato válido.";
        } else if (error instanceof NetworkError) {
            title = "Error de red!";
            message = "Ocurrió un error de red. Verifique su conexión a Internet.";
        } else {
            title = "Error inesperado!";
            message = "Ha ocurrido un error inesperado.";
        }

        // Logged even when showDialog is false, so silent failures still leave a trace with the
        // stack.
        Log.e("VolleyErrorMsg", message, error);
        if (showDialog) {
            ShowDialog.Error(title, message);
        }
    }

    /**
     * The "message" of a JSON error body, or null when the body has none.
     */
    private static String getServerMessage(VolleyError error) {
        try {
            // A null response, an empty body or a body that is not JSON throws inside the try, and
            // the method returns null.
            JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            return body.has("message") ? body.getString("message") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
