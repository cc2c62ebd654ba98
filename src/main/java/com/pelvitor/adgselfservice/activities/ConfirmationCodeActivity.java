/*
 * Reads a typed code, rejects an empty one at once, and passes anything else to
 * ConfirmationCode.confirm, which decides whether it matches. This class extends AppCompatActivity
 * rather than BaseActivity, so it points Repository at itself in onCreate. When the screen is
 * destroyed, it passes its TAG to Repository.CancelQueue.
 */
package com.pelvitor.adgselfservice.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.account.LoginActivity;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.ConfirmationCode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for the code sent by ConfirmationCode.sendConfirmationMail. A matching code runs the stored
 * onConfirmed, which opens the next screen; anything else stays here with an error.
 */
public class ConfirmationCodeActivity extends AppCompatActivity
{
    private final String TAG = "CONFIRMATION_CODE";
    private TextInputLayout code_layout;
    private TextInputEditText code_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation_code);
        Repository.setActivity(this);

        MaterialButton confirmBtn = findViewById(R.id.confirmBtn);
        MaterialButton loginBtn = findViewById(R.id.loginBtn);

        code_layout = findViewById(R.id.code_layout);
        code_text = findViewById(R.id.code_text);

        confirmBtn.setOnClickListener(view -> confirm());
        // The login button leaves this step without checking any code.
        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void confirm()
    {
        // Starting with an empty string means a null Editable falls into the "Código requerido"
        // branch. Because of trim, input made only of spaces does too.
        String code = "";

        if (code_text.getText() != null)
            code = code_text.getText().toString().trim();

        if (code.isEmpty())
        {
            code_layout.setError("Código requerido");
            return;
        }

        // On a match ConfirmationCode itself runs onConfirmed and leaves this screen
        if (ConfirmationCode.confirm(code))
            code_layout.setError(null);
        else
        {
            // The whole wrong code is selected, so the next keystroke replaces it.
            code_text.selectAll();
            code_layout.setError("Código inválido");
        }
    }
}
