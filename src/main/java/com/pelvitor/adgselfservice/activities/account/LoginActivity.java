/*
 * Signs a user in from an email and password form. login builds a User from the trimmed fields,
 * and validate sets an error on every bad field at once. Only a valid user is sent to
 * UserApi.Login under the "LOGIN" tag. That call's callback, loginUser, reads the stored User and
 * hands it to UserRepository.loginUser, whose completion opens DashActivity. The other two buttons
 * open the registration-method and forgot-password screens, and onDestroy cancels requests queued
 * under the tag.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.api.UserApi;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity extends AppCompatActivity
{
    private final String TAG = "LOGIN";
    private TextInputLayout email_layout;
    private TextInputLayout password_layout;
    private TextInputEditText email_text;
    private TextInputEditText password_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Repository.setActivity(this);
        // Of the screens shown, this is the only one that asks Repository to set up permissions.
        Repository.setPermissions();

        MaterialButton registerBtn = findViewById(R.id.registerBtn);
        MaterialButton loginBtn = findViewById(R.id.loginBtn);
        MaterialButton forgotPasswordBtn = findViewById(R.id.forgotPasswordBtn);

        email_layout = findViewById(R.id.email_layout);
        password_layout = findViewById(R.id.password_layout);
        email_text = findViewById(R.id.email_text);
        password_text = findViewById(R.id.password_text);

        loginBtn.setOnClickListener(view -> login());
        registerBtn.setOnClickListener(view -> Repository.openActivity(RegistrationMethodActivity.class, true));
        forgotPasswordBtn.setOnClickListener(view -> Repository.openActivity(ForgotPasswordActivity.class, true));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    /**
     * Checks every field without stopping at the first failure, so one tap shows all problems: a
     * valid email with an empty password returns false with only the password error set, and a
     * second tap after fixing it clears that error.
     */
    private boolean validate(User validateUser)
    {
        boolean result = true;

        if (validateUser.email.isEmpty())
        {
            email_layout.setError("Email requerido");
            result = false;
        }
        else
        {
            if (Patterns.EMAIL_ADDRESS.matcher(validateUser.email).matches())
                email_layout.setError(null);
            else
            {
                email_layout.setError("Email inválido");
                result = false;
            }
        }

        if (validateUser.password.isEmpty())
        {
            password_layout.setError("Contraseña requerida");
            result = false;
        }
        else
            password_layout.setError(null);

        return result;
    }

    private void login()
    {
        User user = new User();

        // A null Editable becomes "", which validate then reports as required instead of throwing.
        user.email = (email_text.getText() != null) ? email_text.getText().toString().trim() : "";
        user.password = (password_text.getText() != null) ? password_text.getText().toString().trim() : "";

        if (validate(user))
            Repository.doNetworkWork(() -> UserApi.Login(user, this::loginUser, TAG), () -> setResult(RESULT_OK));
    }

    /**
     * Reads the stored User instead of reusing the form object, so the dashboard transition
     * depends on whatever User.read returns after the login call.
     */
    private void loginUser()
    {
        UserRepository.loginUser(User.read(), () -> Repository.openActivity(DashActivity.class, true));
    }
}
