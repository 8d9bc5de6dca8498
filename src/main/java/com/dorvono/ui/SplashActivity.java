package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

/**
 * Entry screen opened by a general push notification. It makes the notified user current (the
 * extra_userid extra) and forwards to the launcher flow, WelcomeActivity, which goes on to login
 * or the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_userid")) {
            String userId = bundle.getString("extra_userid");
            if (userId != null && !userId.equals(PreferenceStore.getUserId())) {
                AppUtils.applyCurrentUser(userId);
            }
        }
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
