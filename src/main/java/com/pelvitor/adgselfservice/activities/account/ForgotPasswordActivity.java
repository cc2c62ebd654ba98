/*
 * Collects an email address, checks it on the device and asks PasswordApi for a reset token under
 * the "FORGOT_PASSWORD" tag. The next step is passed to that request as its callback:
 * ConfirmationCode sends a mail to the same address and is given two screen transitions, one to
 * ConfirmationCodeActivity and one to ResetPasswordActivity. The back action and the login button
 * both lead to LoginActivity through Repository, which is given this activity on creation.
 * Destroying the screen cancels requests queued under the tag.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;
import android.util.Patterns;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.ConfirmationCodeActivity;
import com.pelvitor.adgselfservice.api.PasswordApi;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.ConfirmationCode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ForgotPasswordActivity extends AppCompatActivity
{
    /**
     * Passed with each API request from this screen, so onDestroy can cancel that same queue by
     * name.
     */
    private final String TAG = "FORGOT_PASSWORD";
    private TextInputLayout email_layout;
    private TextInputEditText email_text;

    /**
     * The callback is enabled from construction, so the system back action always opens the login
     * screen instead of simply closing this one.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            Repository.openActivity(LoginActivity.class, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Hands this activity to the shared Repository before any button can call openActivity or
        // start network work.
        Repository.setActivity(this);

        MaterialButton loginBtn = findViewById(R.id.loginBtn);
        MaterialButton resetBtn = findViewById(R.id.resetBtn);

        email_layout = findViewById(R.id.email_layout);
        email_text = findViewById(R.id.email_text);

        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
        resetBtn.setOnClickListener(view -> sendResetLink());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void sendResetLink()
    {
        String email = "";

        if (email_text.getText() != null)
            email = email_text.getText().toString().trim();

        // Selects the whole entry, so typing after a rejected attempt replaces it.
        email_text.selectAll();

        // Empty and malformed input each return early with a field error; only a pattern match
        // clears the error and reaches the request.
        if (email.isEmpty())
        {
            email_layout.setError("Email requerido");
            return;
        }
        else
        {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            {
                email_layout.setError("Email inválido");
                return;
            }
            else
                email_layout.setError(null);
        }

        // Copied into a final local because email is reassigned above, and lambdas can only
        // capture effectively final variables.
        final String finalEmail = email;
        // Once the token is requested, send the confirmation mail and move on to the next screen
        final Runnable confirmationPage = () -> ConfirmationCode.sendConfirmationMail(finalEmail, () -> Repository.openActivity(ConfirmationCodeActivity.class, true), () -> Repository.openActivity(ResetPasswordActivity.class, true));
        Repository.doNetworkWork(() -> PasswordApi.GetToken(finalEmail, confirmationPage, TAG), () -> setResult(RESULT_OK));
    }
}
