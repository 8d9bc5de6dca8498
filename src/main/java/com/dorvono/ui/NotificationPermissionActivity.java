/*
 * Runs once before login. onCreate either asks for POST_NOTIFICATIONS or goes straight on, and
 * onRequestPermissionsResult goes on after the answer, so each path ends in openLogin.
 */
package com.dorvono.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

/**
 * Shown before login on Android 13 and later when the app may not post notifications: it asks for
 * POST_NOTIFICATIONS and then opens LoginActivity, whatever the answer.
 */
public class NotificationPermissionActivity extends AppCompatActivity {

    /**
     * Request code that links the answer in onRequestPermissionsResult to this request.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 5;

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
        // Below API 33 this permission does not exist, so login opens at once; it also opens at
        // once when posting is already allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppUtils.canPostNotifications(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS);
        } else {
            openLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("POST_NOTIFICATIONS granted : " + AppUtils.canPostNotifications(this));
            }
            // Login opens whether or not the permission was granted; the outcome is only logged.
            openLogin();
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finished so that back from login does not return here.
        finish();
    }
}
