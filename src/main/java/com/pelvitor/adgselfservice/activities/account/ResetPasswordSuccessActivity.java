/*
 * A success screen whose two exits, the button and the system back, both open LoginActivity
 * through Repository instead of using the default back behaviour.
 */
package com.pelvitor.adgselfservice.activities.account;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.R;
import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.android.material.button.MaterialButton;

/**
 * Tells the user the password was reset. The button and back both lead to LoginActivity.
 */
public class ResetPasswordSuccessActivity extends AppCompatActivity
{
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

        setContentView(R.layout.activity_reset_password_success);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // This is set once, in onCreate. Unlike BaseActivity, this class has no onResume hook to
        // set it again.
        Repository.setActivity(this);

        MaterialButton loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(view -> Repository.openActivity(LoginActivity.class, true));
    }
}
