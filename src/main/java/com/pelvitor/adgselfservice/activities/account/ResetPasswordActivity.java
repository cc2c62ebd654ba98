/*
 * Lets the user set a new password for the user stored on the device. On each resume, loadUser
 * reads the stored User off the main thread and shows its email. resetPassword validates both
 * password fields, writes them into that same User object and sends it to PasswordApi.Reset under
 * the "RESET_PASSWORD" tag. resetSuccessfully is passed as that request's callback and opens
 * ResetPasswordSuccessActivity. onDestroy cancels requests queued under the tag.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.api.PasswordApi;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResetPasswordActivity extends AppCompatActivity
{
    private final String TAG = "RESET_PASSWORD";
    private TextInputLayout password_layout;
    private TextInputLayout password_confirmation_layout;
    /**
     * Only written, never read back: the email sent with the reset is the one on the stored User,
     * not this field's text.
     */
    private TextInputEditText email_text;
    private TextInputEditText password_text;
    private TextInputEditText password_confirmation_text;
    /**
     * Filled by loadUser; resetPassword changes this same instance and sends it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Repository.setActivity(this);

        MaterialButton resetBtn = findViewById(R.id.resetBtn);

        password_layout = findViewById(R.id.password_layout);
        password_confirmation_layout = findViewById(R.id.password_confirmation_layout);

        email_text = findViewById(R.id.email_text);
        password_text = findViewById(R.id.password_text);
        password_confirmation_text = findViewById(R.id.password_confirmation_text);

        resetBtn.setOnClickListener(view -> resetPassword());
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reads again on every return to the foreground, so user reflects the latest stored value.
        loadUser();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    /**
     * One short-lived executor per call does the read; shutdown lets the queued task finish before
     * the thread ends. The Handler runs the view update on the main thread.
     */
    private void loadUser()
    {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Read the stored user off the main thread, then show the email on the UI thread
        service.execute(() ->
        {
            user = User.read();

            handler.post(() ->
            {
                if (user != null)
                    email_text.setText(user.email);
            });
        });
        service.shutdown();
    }

    /**
     * Both fields are always checked, so both errors can appear together. The equality test runs
     * only when both are non-empty: "abc" and "abd" gives a toast, while "abc" and "" gives only
     * the confirmation error.
     */
    private boolean validate()
    {
        boolean result = true;

        String password = (password_text.getText() != null) ? password_text.getText().toString().trim() : "";
        String password_confirmation = (password_confirmation_text.getText() != null) ? password_confirmation_text.getText().toString().trim() : "";

        if (password.isEmpty())
        {
            result = false;
            password_layout.setError("Contraseña requerida");
        }
        else
        {
            password_layout.setError(null);
        }

        if (password_confirmation.isEmpty())
        {
            result = false;
            password_confirmation_layout.setError("Confirmación requerida");
        }
        else
        {
            password_confirmation_layout.setError(null);
        }

        if (!password.isEmpty() && !password_confirmation.isEmpty() && !password.equals(password_confirmation))
        {
            result = false;
            FancyToast.makeText(getApplicationContext(), "Las contraseñas no coinciden", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
        }

        return result;
    }

    private void resetPassword()
    {
        // Does nothing, with no message, until loadUser has found a stored user.
        if (user == null)
            return;

        if (validate())
        {
            // Read again after validate, which has already ensured that both values are non-empty
            // and equal once trimmed.
            user.password = (password_text.getText() != null) ? password_text.getText().toString().trim() : "";
            user.password_confirmation = (password_confirmation_text.getText() != null) ? password_confirmation_text.getText().toString().trim() : "";

            Repository.doNetworkWork(() -> PasswordApi.Reset(user, this::resetSuccessfully, TAG), () -> setResult(RESULT_OK));
        }
    }

    /**
     * Runs as the PasswordApi.Reset callback and moves on to the success screen.
     */
    private void resetSuccessfully()
    {
        Repository.openActivity(ResetPasswordSuccessActivity.class, true);
    }
}
