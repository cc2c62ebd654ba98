/*
 * Confirms an email address with a six-digit code. sendConfirmationMail makes a code, posts it
 * with the address to the host's confirmation endpoint, and shows a progress dialog until the
 * reply comes. Only a reply with "error" set to false stores the code and the step to run later,
 * then runs onSent. confirm compares the typed text with the stored code, clears both and runs
 * that step. The code and step are static, so one pending confirmation exists at a time, and a
 * later successful send replaces it.
 */
package com.pelvitor.adgselfservice.utils;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.models.Host;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.volley.BaseVolley;
import com.pelvitor.adgselfservice.volley.VolleyErrorMsg;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mails a 6-digit code to the user and keeps it, with the step that follows, until
 * ConfirmationCodeActivity confirms the code typed.
 */
public class ConfirmationCode extends Repository {
    private static final String TAG = "CONFIRMATION_CODE";
    /**
     * SecureRandom is used so the code cannot be predicted from earlier codes.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Null while no mail has been sent successfully and again after a match, so confirm then
     * always fails.
     */
    private static String code;
    /**
     * Stored together with code and cleared with it, so the step can run only once.
     */
    private static Runnable onConfirmedAction;

    /**
     * The code is kept only once the server has sent the mail; then onSent runs (it opens the
     * code screen). Without a stored host nothing is sent.
     */
    public static void sendConfirmationMail(String email, Runnable onSent, Runnable onConfirmed) {
        try {
            Host host = Host.read();
            if (host == null) {
                return;
            }
            // Every later path hides this dialog: the response handler, the error listener, and
            // the catch block through the next showProgressDialog.
            showProgressDialog("Enviando código", getActivity().getString(R.string.please_wait));
            baseVolley = new BaseVolley();
            // nextInt(1000000) gives 0 to 999999, and %06d pads it. For example, 4821 becomes
            // "004821", so the code is always exactly six digits.
            String newCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
            Map<String, String> parameters = new HashMap<>();
            parameters.put("email", email);
            parameters.put("code", newCode);
            JSONObject jsonBody = new JSONObject(parameters);
            // The endpoint path is added to the stored host, which setActivity made sure exists.
            String url = host.local_host + "/api/mail/confirmation";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    response -> validateSendResponse(response, newCode, onSent, onConfirmed), error -> {
                hideProgressDialog();
                VolleyErrorMsg.onErrorResponse(error, true, false);
            }) {
                // JSON content type and accept headers go on every send. The body is the email and
                // code as a JSON object.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("Content-Type", "application/json");
                    parameters.put("Accept", "application/json");
                    return parameters;
                }
            };
            // The tag lets CancelQueue("CONFIRMATION_CODE") drop a send still waiting in the
            // queue.
            jsonRequest.setTag(TAG);
            baseVolley.addToQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    private static void validateSendResponse(JSONObject response, String newCode, Runnable onSent, Runnable onConfirmed) {
        try {
            hideProgressDialog();
            // A missing "error" key counts as a failure. For example, "{}" shows "No se pudo
            // enviar el código." and a reply of {"error":true,"message":"X"} shows "Datos
            // inválidos!" with X.
            if (!response.has("error") || response.getBoolean("error")) {
                String title = response.has("message") ? "Datos inválidos!" : "Error inesperado!";
                String message = response.has("message") ? response.getString("message") : "No se pudo enviar el código.";
                ShowDialog.Error(title, message);
                return;
            }
            // The code and step are kept only now, so a failed send leaves any earlier pending
            // code in place.
            code = newCode;
            onConfirmedAction = onConfirmed;
            if (onSent != null) {
                onSent.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowDialog.Error("Error inesperado!", e.getMessage());
        }
    }

    /**
     * Returns false for an empty or wrong code. On a match the code is used up and the step kept
     * with it runs.
     */
    public static boolean confirm(String typed) {
        // The typed text is trimmed, so " 123456 " matches "123456". Null input, or no pending
        // code, gives false without clearing anything.
        if (code == null || typed == null || !code.equals(typed.trim())) {
            return false;
        }
        // The step is copied out and both fields are cleared before it runs. The same code cannot
        // confirm twice, and the step may start a new send without its result being wiped.
        Runnable action = onConfirmedAction;
        code = null;
        onConfirmedAction = null;
        if (action != null) {
            action.run();
        }
        return true;
    }
}
