/*
 * Looks up a customer by loyalty card number, typed or scanned, and then starts email
 * confirmation. validateLoyaltyCard rejects an empty entry and calls
 * CustomerApi.validateLoyaltyCard with loadCustomer as its callback. loadCustomer reads the stored
 * Customer on a one-off background thread. Back on the main thread, it has ConfirmationCode mail
 * the customer's address, with transitions to ConfirmationCodeActivity and RegisterActivity. A
 * scan writes the code into the text field and runs the same validation, so typed and scanned
 * input take one path.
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
import com.pelvitor.adgselfservice.utils.BarcodeScanner;
import com.pelvitor.adgselfservice.utils.ConfirmationCode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoyaltyCardActivity extends AppCompatActivity
{
    private final String TAG = "LOYALTY";
    private TextInputLayout loyalty_card_layout;
    private TextInputEditText loyalty_card_text;
    /**
     * Created in onCreate with this activity; ScanCode reads the last barcode from it.
     */
    private BarcodeScanner barcodeScanner;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_loyalty);
        Repository.setActivity(this);
        barcodeScanner = new BarcodeScanner(this);

        MaterialButton validateBtn = findViewById(R.id.validateBtn);
        MaterialButton qrCodeBtn = findViewById(R.id.btnQrCode);
        MaterialButton loginBtn = findViewById(R.id.loginBtn);

        loyalty_card_layout = findViewById(R.id.loyalty_card_layout);
        loyalty_card_text = findViewById(R.id.loyalty_card_text);

        validateBtn.setOnClickListener(view -> validateLoyaltyCard());
        // ScanCode is given to the scanner as its callback instead of being called here.
        qrCodeBtn.setOnClickListener(view -> barcodeScanner.scan(this::ScanCode));
        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Repository.CancelQueue(TAG);
    }

    private void validateLoyaltyCard()
    {
        String loyaltyCard = "";

        if (loyalty_card_text.getText() != null)
            loyaltyCard = loyalty_card_text.getText().toString().trim();

        // Selects the whole entry, so the next input replaces it.
        loyalty_card_text.selectAll();

        if (loyaltyCard.isEmpty())
        {
            loyalty_card_layout.setError("Tarjeta preferencial requerida");
            return;
        }
        else
            loyalty_card_layout.setError(null);

        final String finalLoyaltyCard = loyaltyCard;
        Repository.doNetworkWork(() -> CustomerApi.validateLoyaltyCard(finalLoyaltyCard, this::loadCustomer, TAG), () -> setResult(RESULT_OK));
    }

    /**
     * Each call makes its own single-thread executor. Calling shutdown right after execute still
     * lets the queued read finish, and then the thread ends, so repeated taps leave no idle
     * executors behind. The Handler bound to the main looper moves the result back to the UI
     * thread.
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
                // A null customer ends the flow with no message and no navigation.
                if (result != null)
                    ConfirmationCode.sendConfirmationMail(result.customer_email, () -> Repository.openActivity(ConfirmationCodeActivity.class, true), () -> Repository.openActivity(RegisterActivity.class, true));
            });
        });
        service.shutdown();
    }

    /**
     * The guard covers a call that arrives before onCreate has assigned the scanner.
     */
    private void ScanCode()
    {
        if (barcodeScanner == null)
            return;

        // Writing the barcode into the field before validating makes a scanned value go through
        // the same empty check and request as a typed one.
        loyalty_card_text.setText(barcodeScanner.GetBarcode());
        validateLoyaltyCard();
    }
}
