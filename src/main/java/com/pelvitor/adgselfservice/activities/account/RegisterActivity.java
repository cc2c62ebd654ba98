/*
 * Completes sign-up for a customer already stored by an earlier lookup. Each onResume reads the
 * stored Customer on a background thread, then on the main thread greets the customer by name and
 * pre-fills the email. register builds a User from the customer code, the name and the form fields
 * and sends it to UserApi.Register. Its callback logs the same user in through UserApi.Login, and
 * that callback hands the stored User to UserRepository.loginUser, which opens DashActivity. Every
 * request carries the "REGISTER" tag, which onDestroy cancels.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.dashboard.DashActivity;
import com.pelvitor.adgselfservice.api.UserApi;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.models.User;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.repositories.UserRepository;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegisterActivity extends AppCompatActivity
{
    private final String TAG = "REGISTER";

    private TextView messageTxt;
    private TextInputLayout email_layout;
    private TextInputLayout password_layout;
    private TextInputLayout password_confirmation_layout;

    private TextInputEditText email_text;
    private TextInputEditText password_text;
    private TextInputEditText password_confirmation_text;
    /**
     * Set by loadCustomer's background task and then read on the main thread; register does
     * nothing while it is null.
     */
    private Customer customer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Repository.setActivity(this);

        MaterialButton registerBtn = findViewById(R.id.registerBtn);

        registerBtn.setOnClickListener(view -> register());

        email_layout = findViewById(R.id.email_layout);
        password_layout = findViewById(R.id.password_layout);
        password_confirmation_layout = findViewById(R.id.password_confirmation_layout);

        email_text = findViewById(R.id.email_text);
        password_text = findViewById(R.id.password_text);
        password_confirmation_text = findViewById(R.id.password_confirmation_text);

        messageTxt = findViewById(R.id.messageTxt);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here instead of in onCreate repeats the read each time the screen comes back to
        // the foreground, so the email field is filled again every time.
        loadCustomer();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    /**
     * Uses one short-lived executor per call; shutdown after execute lets the read finish and then
     * ends the thread. The Handler runs the form update on the main thread, where views may be
     * touched.
     */
    private void loadCustomer()
    {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Read the stored customer off the main thread, then fill the form on the UI thread
        service.execute(() ->
        {
            customer = Customer.read();

            handler.post(() ->
            {
                if (customer != null)
                {
                    String message = "Bienvenido " + customer.customer_name + ", regístrate para continuar.";
                    messageTxt.setText(message);
                    // Replaces whatever is in the email field with the stored address.
                    email_text.setText(customer.customer_email);
                }
            });
        });
        service.shutdown();
    }

    private void register()
    {
        // Returns with no message when no customer is loaded, for example a tap before the
        // background read finishes or after Customer.read returned null.
        if (customer == null)
            return;

        if (validate())
        {
            User user = new User();

            // Code and name come from the stored customer; only the email and passwords come from
            // the form.
            user.customer_code = customer.customer_code;
            user.name = customer.customer_name;
            user.email = (email_text.getText() != null) ? email_text.getText().toString().trim() : "";
            user.password = (password_text.getText() != null) ? password_text.getText().toString().trim() : "";
            user.password_confirmation = (password_confirmation_text.getText() != null) ? password_confirmation_text.getText().toString().trim() : "";

            // The Register callback captures this user, so the login that follows reuses the same
            // email and password.
            Repository.doNetworkWork(() -> UserApi.Register(user, () -> login(user), TAG), () -> setResult(RESULT_OK));
        }
    }

    /**
     * Checks all three fields in one pass. The mismatch test runs only when both passwords are
     * non-empty, so "abc" with an empty confirmation shows only the required error, while "abc"
     * with "abd" shows a toast and sets no field error.
     */
    private boolean validate()
    {
        boolean result = true;

        String email = (email_text.getText() != null) ? email_text.getText().toString().trim() : "";
        String password = (password_text.getText() != null) ? password_text.getText().toString().trim() : "";
        String password_confirmation = (password_confirmation_text.getText() != null) ? password_confirmation_text.getText().toString().trim() : "";

        if (email.isEmpty())
        {
            email_layout.setError("Email requerido");
            result = false;
        }
        else
        {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                email_layout.setError(null);
            else
            {
                email_layout.setError("Email inválido");
                result = false;
            }
        }

        if (password.isEmpty())
        {
            password_layout.setError("Contraseña requerida");
            result = false;
        }
        else
            password_layout.setError(null);

        if (password_confirmation.isEmpty())
        {
            password_confirmation_layout.setError("Confirmación requerida");
            result = false;
        }
        else
            password_confirmation_layout.setError(null);

        if (!password.isEmpty() && !password_confirmation.isEmpty() && !password.equals(password_confirmation))
        {
            FancyToast.makeText(getApplicationContext(), "Las contraseñas no coinciden", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            result = false;
        }

        return result;
    }

    /**
     * Runs as the Register callback, chaining a login request under the same tag so onDestroy can
     * cancel either one.
     */
    private void login(User loginUser)
    {
        Repository.doNetworkWork(() -> UserApi.Login(loginUser, this::loginUser, TAG), () -> setResult(RESULT_OK));
    }

    /**
     * Uses the stored User from User.read, not the form object, to finish the login and open the
     * dashboard.
     */
    private void loginUser()
    {
        UserRepository.loginUser(User.read(), () -> Repository.openActivity(DashActivity.class, true));
    }
}
