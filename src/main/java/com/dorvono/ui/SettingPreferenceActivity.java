/*
 * Hosts the settings screen: onCreate colors the status bar, installs the toolbar with an up arrow
 * and puts a SettingsFragment into the setting_fragment container, while attachBaseContext applies
 * the stored language on newer platforms. Leaving the screen by the back key or the up arrow runs
 * onBackPressed, which copies the notification preferences into a NotificationSetting and saves it
 * through NotificationSettingStore under the current user id before the activity finishes.
 */
package com.dorvono.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.SettingsFragment;
import app.storage.NotificationSettingStore;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.NotificationSetting;

public class SettingPreferenceActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        // Above API 25 the base context is wrapped with the language kept under
        // key_language_support, empty by default; older versions get the context unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.setLocale(context, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    public void onBackPressed() {
        // Each field falls back to a default when its preference is absent: true for the four
        // visibility switches, an empty tone, and 1 for vibrate and light, which are stored as
        // ints but sent as strings, so 1 becomes "1".
        NotificationSetting notificationSetting = new NotificationSetting();
        notificationSetting.setUserID(PreferenceStore.getUserId());
        notificationSetting.setPostEventNotificationShow(PreferenceStore.getBoolean2("key_post_event_noti_visible", true));
        notificationSetting.setExamNotificationShow(PreferenceStore.getBoolean2("key_exam_result_noti_visible", true));
        notificationSetting.setAttendanceNotificationShow(PreferenceStore.getBoolean2("key_attendance_noti_visible", true));
        notificationSetting.setAgendaNotificationShow(PreferenceStore.getBoolean2("key_agenda_noti_visible", true));
        notificationSetting.setNotificationTone(PreferenceStore.getString2("key_notification_tone", ""));
        notificationSetting.setNotificationVibrationMode(String.valueOf(PreferenceStore.getInt2("key_vibrate", 1)));
        notificationSetting.setNotificationLightColor(String.valueOf(PreferenceStore.getInt2("key_light", 1)));
        // The snapshot is saved before super.onBackPressed finishes the activity.
        NotificationSettingStore.getInstance().save(PreferenceStore.getUserId(), notificationSetting);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.setting_preference_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns a bar here because the toolbar was just set as the support
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getFragmentManager().beginTransaction().replace(R.id.setting_fragment, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it saves the notification settings the same
        // way the back key does; true is returned for every item, marking it handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
