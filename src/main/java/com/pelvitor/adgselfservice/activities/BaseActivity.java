/*
 * Registers every subclass screen with Repository when it is created and again each time it
 * resumes, so Repository's current activity is the one in front, also after the user navigates
 * back to it.
 */
package com.pelvitor.adgselfservice.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvitor.adgselfservice.repositories.Repository;

/**
 * Keeps Repository pointed at the screen in front, on first show and whenever it returns.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Repository.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Repository.setActivity(this);
    }
}
