/*
 * Looks up a customer by RNC and then starts email confirmation. validateRnc rejects an empty
 * entry and otherwise calls CustomerApi.validateRnc under the "RNC" tag, with loadCustomer as the
 * callback. loadCustomer reads the stored Customer on a background thread. On the main thread, it
 * has ConfirmationCode mail the customer's address, with transitions to ConfirmationCodeActivity
 * and RegisterActivity. onDestroy cancels requests queued under the tag.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.activities.ConfirmationCodeActivity;
import com.pelvitor.adgselfservice.api.CustomerApi;
import com.pelvitor.adgselfservice.models.Customer;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.pelvitor.adgselfservice.utils.ConfirmationCode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RncActivity extends AppCompatActivity
{
    private final String TAG = "RNC";
    private TextInputLayout rnc_layout;
    private TextInputEditText rnc_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rnc);
        Repository.setActivity(this);

        MaterialButton rncBtn = findViewById(R.id.rncBtn);
        MaterialButton loginBtn = findViewById(R.id.loginBtn);

        rnc_layout = findViewById(R.id.rnc_layout);
        rnc_text = findViewById(R.id.rnc_text);

        rncBtn.setOnClickListener(view -> validateRnc());
        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void validateRnc()
    {
        String rnc = "";

        if (rnc_text.getText() != null)
            rnc = rnc_text.getText().toString().trim();

        // Selects the whole entry, so typing after a rejected attempt replaces it.
        rnc_text.selectAll();

        // Only emptiness is checked on the device; a non-empty value clears the error and is sent
        // as typed, after trimming.
        if (rnc.isEmpty())
        {
            rnc_layout.setError("RNC requerido");
            return;
        }
        else
            rnc_layout.setError(null);

        // Final copy because rnc is reassigned above and the lambda must capture an effectively
        // final variable.
        final String finalRnc = rnc;
        Repository.doNetworkWork(() -> CustomerApi.validateRnc(finalRnc, this::loadCustomer, TAG), () -> setResult(RESULT_OK));
    }

    /**
     * A new single-thread executor per call; shutdown after execute lets the read complete and
     * then ends the thread. The Handler brings the result back to the main thread.
     */
    private void loadCustomer()
    {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Read the stored customer off the main thread, then continue on the UI thread
        service.execute(() ->
        {
            Customer result = Customer.read();

            handler.post(() ->
            {
                // A null customer stops the flow with no message and no navigation.
                if (result != null)
                    ConfirmationCode.sendConfirmationMail(result.customer_email, () -> Repository.openActivity(ConfirmationCodeActivity.class, true), () -> Repository.openActivity(RegisterActivity.class, true));
            });
        });
        service.shutdown();
    }
}
