/*
 * Sends a new user to one of two registration screens, RncActivity or LoyaltyCardActivity, or back
 * to LoginActivity. The back callback replaces the default back behaviour, so pressing back opens
 * LoginActivity through Repository, the same way the login button does.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.android.material.button.MaterialButton;

/**
 * Lets a new user register by RNC or by loyalty card. Back and the login button lead to
 * LoginActivity.
 */
public class RegistrationMethodActivity extends AppCompatActivity
{
    /**
     * This callback is enabled from the start. It is tied to this activity's lifecycle by
     * addCallback in onCreate.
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

        setContentView(R.layout.activity_registration_method);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // This is set by hand because the class extends AppCompatActivity, not BaseActivity. It
        // runs only in onCreate, with no onResume hook.
        Repository.setActivity(this);

        MaterialButton rncBtn = findViewById(R.id.rncBtn);
        MaterialButton loyaltyCardBtn = findViewById(R.id.loyaltyCardBtn);
        MaterialButton loginBtn = findViewById(R.id.loginBtn);

        rncBtn.setOnClickListener(view -> Repository.openActivity(RncActivity.class, true));
        loyaltyCardBtn.setOnClickListener(view -> Repository.openActivity(LoyaltyCardActivity.class, true));
        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
    }
}
