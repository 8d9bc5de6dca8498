/*
 * Edits the alert settings of one Reminder passed in the launching intent: how long before the
 * event to be notified, and an icon. The selectable offsets come from one fixed table, expressed
 * three ways by getBeforeMillis, indexForMillis and labelForMillis. buildReminderOptions trims
 * that table to the offsets that still fit before the event, and the spinner position doubles as
 * an index into it. bindReminder fills the views and preselects an offset, onItemSelected writes
 * the chosen offset back into the reminder, and saveReminder validates it, stores the reminder and
 * reschedules the user's alarms. The tone travels through the key_reminder_tone preference, which
 * bindReminder seeds and which saving or going back clears.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;

import alarm.AlarmHelper;
import app.storage.ReminderStore;
import app.ui.FeatureGridAdapter;
import app.ui.ReminderSettingsFragment;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Reminder;
import com.dorvono.util.SchoolApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AddReminderActivity extends AppCompatActivity {

    Spinner reminderSpinner, reminderSpinnerSecond;
    EditText titleEdit, dateEdit, timeEdit;
    ImageView iconView;
    TextView remindAtText;
    /**
     * Comes from the extra_reminder_object extra; onCreate calls buildReminderOptions before the
     * null check in bindReminder, so the activity needs this extra to be present.
     */
    Reminder reminder;
    /**
     * Spinner position, which is also an index into the getBeforeMillis table because the option
     * list is a prefix of that table; may become -1 in bindReminder when no option fits.
     */
    int selectedIndex;
    long openedAtMillis = System.currentTimeMillis();
    long createdAtMillis = System.currentTimeMillis();
    private final String dateFormatPattern = "dd-MM-yyyy";
    /**
     * Set from extra_reminder_add; only decides which message onItemSelected shows when the event
     * time has already passed.
     */
    boolean reminderAdd=false;
    LinearLayout toneLayout,timeArrayLayout,iconArrayLayout;
    private int notificationSource=0;//0 : Normal, 1: Notification


    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale wrapping as the other screens: above API 25 the stored key_language_support
        // language is applied to the base context.
        if(Build.VERSION.SDK_INT>25) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra_userid")) {
                String id = extras.getString("extra_userid");
                // When the intent targets another user than the current one, that user is applied
                // before the reminder is read or saved, so the store and alarm calls act for the
                // right account.
                if (!id.equals(PreferenceStore.getUserId())) {
                    AppUtils.applyCurrentUser(id);
                }
            }
            if(extras.containsKey("extra_reminder_title"))
                getSupportActionBar().setTitle(extras.get("extra_reminder_title").toString());
            if (extras.containsKey("extra_reminder_object")) {
                reminder = (Reminder) extras.getSerializable("extra_reminder_object");
            }
            if (extras.containsKey("extra_reminder_add")) {
                reminderAdd = (extras.getBoolean("extra_reminder_add" ));
            }
            if (extras.containsKey("extra_isFromNotification")) {
                notificationSource=extras.getInt("extra_isFromNotification");
            }
            // Opening from an alert marks that alert read; an empty or null id is skipped.
            if(extras.containsKey("extra_alertId")){
                String id=extras.getString("extra_alertId");
                if(!TextUtils.isEmpty(id))
                    AppUtils.markAlertRead(id);
            }
        }

        titleEdit = (EditText) findViewById(R.id.create_reminder_title);
        timeEdit = (EditText) findViewById(R.id.reminder_hour_time);
        dateEdit = (EditText) findViewById(R.id.reminder_date_time);
        reminderSpinner = (Spinner) findViewById(R.id.reminder_before_noti_spinner);
        reminderSpinnerSecond = (Spinner) findViewById(R.id.reminder_before_noti_spinner);
        remindAtText=(TextView) findViewById(R.id.text_remind_at);
        toneLayout=(LinearLayout)findViewById(R.id.linear_reminder_tone);
        timeArrayLayout=(LinearLayout)findViewById(R.id.linear_reminder_time_array);
        iconArrayLayout=(LinearLayout)findViewById(R.id.linear_reminder_icon_array);
        iconView = (ImageView) findViewById(R.id.select_reminder_icon);

        // Embeds the reminder settings UI into the setting_fragment container through the platform
        // fragment manager.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_fragment, new ReminderSettingsFragment())
                .commit();

        // An empty option list means even the on-time offset (0 ms) no longer fits, i.e. the event
        // is already past, so the time, tone and icon sections are hidden and no adapter is set.
        if(buildReminderOptions().size()==0){
            timeArrayLayout.setVisibility(View.GONE);
            toneLayout.setVisibility(View.GONE);
            iconArrayLayout.setVisibility(View.GONE);
        }
        else {
            toneLayout.setVisibility(View.VISIBLE);
            timeArrayLayout.setVisibility(View.VISIBLE);
            iconArrayLayout.setVisibility(View.VISIBLE);

            // buildReminderOptions is computed again here; its labels are in table order, so
            // adapter position i matches getBeforeMillis(i).
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(AddReminderActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, buildReminderOptions());
            reminderSpinner.setAdapter(spinnerAdapter);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                IconPickerFragment fragment = new IconPickerFragment(AddReminderActivity.this);
                fragment.show(fm, "");
            }
        });

        // This listener also runs for the selection made by bindReminder's setSelection, so the
        // reminder's before-offset is overwritten with the offset of the shown position.
        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex=position;
                AddReminderActivity.this.reminder.setReminderBeforeMillis(getBeforeMillis(position));
                // Remind-at time is event time minus offset; e.g. an event at 10:00 with position
                // 3 (15 min, 900000 ms) gives 09:45.
                long remindAtTime=reminder.getReminderLocalTime() - reminder.getReminderBeforeMillis();
                if(Logger.isLoggable(Log.INFO))Logger.log("Clicked selectedReminderIndex : "+selectedIndex+" , remindAtTime : "+remindAtTime);

                // For a past event a new reminder gets the "no need" text, while an existing one
                // still shows when it was set to fire.
                if(reminder.getReminderLocalTime() < System.currentTimeMillis()){
                    if(reminderAdd){
                        remindAtText.setText(getResources().getString(R.string.reminder_no_need));
                    }
                    else {
                        remindAtText.setText(getResources().getString(R.string.reminder_added).replace("xxx", AppUtils.formatLocalTime(remindAtTime, "dd/MM/yyyy, hh:mm aaa")));
                    }
                }
                else {
                    remindAtText.setText(getResources().getString(R.string.reminder_added).replace("xxx", AppUtils.formatLocalTime(remindAtTime, "dd/MM/yyyy, hh:mm aaa")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bindReminder();

    }

    /**
     * Returns labels for every offset that still lies before the event. The reminder's GMT time is
     * formatted as "dd-MM-yyyy, HH:mm" text and parsed back with parseDateMillis, and the
     * difference to now bounds the offsets. Offsets grow with index, so the loop stops at the
     * first one too large and the result is always a prefix of the table. Example: an event 40
     * minutes away gives about 2400000 ms, so indices 0 to 6 (up to 30 min, 1800000) are kept and
     * index 7 (50 min, 3000000) ends the loop, giving seven labels.
     */
    public List<String> buildReminderOptions() {
        List<String> reminders = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(reminder.getReminderGmtTime());
        String dateStr = AppUtils.formatGmtTime(calendar.getTimeInMillis(), "dd-MM-yyyy, HH:mm");
        long localDateMillis = AppUtils.parseDateMillis(dateStr, "dd-MM-yyyy, HH:mm", false);

        if(Logger.isLoggable(Log.INFO))Logger.log("Date ["+dateStr+"], localDateMillis ["+localDateMillis+"], gmtMillis ["+calendar.getTimeInMillis()+"] , SYs millies : "+System.currentTimeMillis());
        long beforeMillisVariation = localDateMillis - System.currentTimeMillis();
        if(Logger.isLoggable(Log.INFO))Logger.log("beforeMillisVariation getReminderArray : "+beforeMillisVariation);

        for (int i = 0; i < (getResources().getStringArray(R.array.select_reminder_noti).length); i++) {
            long millis = getBeforeMillis(i);
            Logger.log("reminder millies "+i+" : "+millis);
            // A negative time-to-event fails even index 0 (offset 0), leaving the list empty.
            if (millis <= beforeMillisVariation)
                reminders.add(labelForMillis(String.valueOf(millis)));
            else break;
        }
        return reminders;
    }

    /**
     * Copies title, date, time and icon into the views, stores the parsed local event time on the
     * reminder and preselects the spinner. It does nothing without a reminder, and must run after
     * the views and spinner adapter are set up in onCreate.
     */
    public void bindReminder() {
        if (reminder == null) {
            return;
        }

            titleEdit.setText(reminder.getReminderTitle());
            // Date and time fields stay empty when the GMT time is 0 or negative.
            if(reminder.getReminderGmtTime() > 0){
                timeEdit.setText(AppUtils.formatGmtTime(reminder.getReminderGmtTime(), "hh:mm aaa"));
                dateEdit.setText(AppUtils.formatGmtTime(reminder.getReminderGmtTime(), dateFormatPattern));
            }
            // -1 marks "no icon chosen"; the view then shows ic_feature_1, the same default
            // saveReminder stores.
            if(reminder.getReminderIconId() != -1)
                iconView.setImageResource(reminder.getReminderIconId());
            else iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_feature_1));

            // Seeds the shared tone preference with the reminder's saved tone so it is picked up
            // again on save.
            if(!TextUtils.isEmpty(reminder.getReminderTone())){
                PreferenceStore.savePref("key_reminder_tone", reminder.getReminderTone());
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(reminder.getReminderGmtTime());
            String dateStr = AppUtils.formatGmtTime(calendar.getTimeInMillis(), "dd-MM-yyyy, HH:mm");
            long localDateMillis = AppUtils.parseDateMillis(dateStr, "dd-MM-yyyy, HH:mm", false);

            if(Logger.isLoggable(Log.INFO))Logger.log("Date ["+dateStr+"], localDateMillis ["+localDateMillis+"], gmtMillis ["+calendar.getTimeInMillis()+"] , SYs millies : "+System.currentTimeMillis());
            // Later code (onItemSelected, saveReminder, onCreateOptionsMenu) compares against this
            // local time, so it must be set before those run.
            reminder.setReminderLocalTime(localDateMillis);
            long beforeMillisVariation = reminder.getReminderBeforeMillis();
            if(Logger.isLoggable(Log.INFO))Logger.log("beforeMillisVariation 1: "+beforeMillisVariation);
            // A negative stored offset is treated as unset; the time left until the event is used
            // instead, so the largest offset that still fits gets preselected.
            if(beforeMillisVariation < 0){
                beforeMillisVariation = localDateMillis - System.currentTimeMillis();
            }

            if(Logger.isLoggable(Log.INFO))Logger.log("beforeMillisVariation 2: "+beforeMillisVariation);

            // E.g. a 45-minute offset (2700000 ms) falls in the 30-to-50-minute band and maps to
            // index 6.
            selectedIndex = indexForMillis(beforeMillisVariation);

            // The index is capped to the last available option; with no options it becomes -1 and
            // the selection below is skipped.
            if(selectedIndex >= buildReminderOptions().size())
                selectedIndex=buildReminderOptions().size()-1;

            if(Logger.isLoggable(Log.INFO))Logger.log("pre selected reminder : "+selectedIndex);
            if(selectedIndex>=0)reminderSpinner.setSelection(selectedIndex);
            remindAtText.setText(getResources().getString(R.string.reminder_added).replace("xxx", AppUtils.formatLocalTime(reminder.getReminderLocalTime()-reminder.getReminderBeforeMillis(), "dd/MM/yyyy, hh:mm aaa")));
            // Past events can no longer change their offset.
            if(reminder.getReminderLocalTime() < System.currentTimeMillis())
                reminderSpinner.setEnabled(false);
            // Rebuilds the menu so onCreateOptionsMenu can hide the done action for a past event
            // now that the local time is known.
            invalidateOptionsMenu();
    }

    /**
     * Maps a table index to an offset in milliseconds, in strictly increasing order from index 1
     * (5 min) to 17 (two weeks). Index 0 and any index outside 1 to 17 give 0, meaning on time.
     * The largest value, 1209600000, still fits in an int.
     */
    private long getBeforeMillis(int sArrayPosition) {
        long timeMillis = 0;
        switch (sArrayPosition) {
            case 1:
                // 5 min
                timeMillis = (60 * 1000 * 5);
                break;
            case 2:
                // 10 min
                timeMillis = (60 * 1000 * 10);
                break;
            case 3:
                // 15 min
                timeMillis = (60 * 1000 * 15);
                break;
            case 4:
                // 20 min
                timeMillis = (60 * 1000 * 20);
                break;
            case 5:
                // 25 min
                timeMillis = (60 * 1000 * 25);
                break;
            case 6:
                // 30 min
                timeMillis = (60 * 1000 * 30);
                break;
            case 7:
                // 50 min
                timeMillis = (60 * 1000 * 50);
                break;

            case 8:
                // one_hour_before
                timeMillis = (60 * 60 * 1000)*1;
                break;
            case 9:
                // two_hour_before
                timeMillis = (60 * 60 * 1000)*2;
                break;
            case 10:
                // three_hour_before
                timeMillis = (60 * 60 * 1000)*3;
                break;
            case 11:
                // six_hour_before
                timeMillis = (60 * 60 * 1000)*6;
                break;
            case 12:
                // twelve_hour_before
                timeMillis = (60 * 60 * 1000)*12;
                break;
            case 13:
                // one_day_before
                timeMillis = (24 * 60 * 60 * 1000)*1;
                break;

                case 14:
                // two_day_before
                timeMillis = (24 * 60 * 60 * 1000)*2;
                break;
            case 15:
                // three_day_before
                timeMillis = (24 * 60 * 60 * 1000) *3;
                break;
            case 16:
                // one_weeks_before
                timeMillis = (24 * 60 * 60 * 1000) *7;
                break;
            case 17:
                // two_weeks_before
                timeMillis = (24 * 60 * 60 * 1000) *14;
                break;
            default:
                // on_time
                timeMillis = 0;
                break;
        }
        return timeMillis;
    }

    /**
     * Inverse of getBeforeMillis: returns the index of the largest table offset not greater than
     * millis, so values between entries round down. Negative input returns 0, and anything from
     * two weeks up returns 17.
     */
    private int indexForMillis(long millis) {
        if (millis >= 0 && millis < (1000 * 60 * 5))
            return 0;
        else if (millis >= (1000 * 60 * 5) && millis < (1000 * 60 * 10))
            return 1;
        else if (millis >= (1000 * 60 * 10) && millis < (1000 * 60 * 15))
            return 2;
        else if (millis >= (1000 * 60 * 15) && millis < (1000 * 60 * 20))
            return 3;
        else if (millis >= (1000 * 60 * 20) && millis < (1000 * 60 * 25))
            return 4;
        else if (millis >= (1000 * 60 * 25) && millis < (1000 * 60 * 30))
            return 5;
        else if (millis >= (1000 * 60 * 30) && millis < (1000 * 60 * 50))
            return 6;
        else if (millis >= (1000 * 60 * 50) && millis < (1000 * 60 * 60))
            return 7;
        else if (millis >= (1000 * 60 * 60) && millis < (1000 * 60 * 60 * 2))
            return 8;
        else if (millis >= (1000 * 60 * 60 * 2) && millis < (1000 * 60 * 60 * 3))
            return 9;
        else if (millis >= (1000 * 60 * 60 * 3) && millis < (1000 * 60 * 60 * 6))
            return 10;
        else if (millis >= (1000 * 60 * 60 * 6) && millis < (1000 * 60 * 60 * 12))
            return 11;
        else if (millis >= (1000 * 60 * 60 * 12) && millis < (1000 * 60 * 60 * 24))
            return 12;
        else if (millis >= (1000 * 60 * 60 * 24) && millis < (1000 * 60 * 60 * 48))
            return 13;
        else if (millis >= (1000 * 60 * 60 * 48) && millis < (1000 * 60 * 60 * 72))
            return 14;
        else if (millis >= (1000 * 60 * 60 * 72) && millis < (1000 * 60 * 60 * 168))
            return 15;
        else if (millis >= (1000 * 60 * 60 * 168) && millis < (1000 * 60 * 60 * 336))
            return 16;
        else if (millis >= 1000 * 60 * 60 * 336)
            return 17;
        else return 0;
    }

    /**
     * Turns an offset, given as its decimal string, into the localized label. The keys are exactly
     * the getBeforeMillis values, e.g. "900000" for 15 minutes; any other string falls back to the
     * on-time label.
     */
    public static String labelForMillis(String millisVariation) {
        String label="";
        switch (millisVariation) {
            case "0":
                label = SchoolApplication.getInstance().getResources().getString(R.string.on_time);
                break;
            case "300000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.five_Minutes_before);
                break;
            case "600000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.ten_Minutes_before);
                break;
            case "900000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.fifteen_Minutes_before);
                break;
            case "1200000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.twenty_Minutes_before);
                break;
            case "1500000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.twenty_five_Minutes_before);
                break;
            case "1800000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.thirty_Minutes_before);
                break;
            case "3000000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.fifty_Minutes_before);
                break;
            case "3600000":
                // 1h
                label = SchoolApplication.getInstance().getResources().getString(R.string.one_hour_before);
                break;
            case "7200000":
                // 2h
                label = SchoolApplication.getInstance().getResources().getString(R.string.two_hour_before);
                break;
            case "10800000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.three_hour_before);
                break;
            case "21600000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.six_hour_before);
                break;
            case "43200000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.twelve_hour_before);
                break;
            case "86400000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.one_day_before);
                break;

            case "172800000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.two_day_before);
                break;
            case "259200000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.three_day_before);
                break;
            case "604800000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.one_weeks_before);
                break;
            case "1209600000":
                label = SchoolApplication.getInstance().getResources().getString(R.string.two_weeks_before);
                break;
            default:
                label = SchoolApplication.getInstance().getResources().getString(R.string.on_time);
                break;
        }
        return label;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_course, menu);
        MenuItem done = menu.findItem(R.id.action_done);
        // A done action is pointless once the event has started, so it is hidden; with no reminder
        // it stays visible.
        if (reminder != null && reminder.getReminderLocalTime() < System.currentTimeMillis()) {
            done.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            saveReminder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes up to the parent activity declared for this one, passing on the notification origin
        // so the parent knows it was reached from a notification.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if(notificationSource==1)
            upIntent.putExtra("extra_isFromNotification", notificationSource);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When the parent is not in this task, as when launched from a notification, a new back
        // stack is built; otherwise the existing parent is brought to the top.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }else
            NavUtils.navigateUpTo(this, upIntent);
        // Clears the shared tone so a later screen does not inherit this reminder's choice.
        PreferenceStore.savePref("key_reminder_tone", "");
        super.onBackPressed();
    }

    /**
     * Checks run in order: first the event itself must be in the future, then the remind-at time.
     * E.g. an event at 10:00 with a 15-minute offset and the clock at 09:50 passes the first check
     * but fails the second, because 09:45 has gone.
     */
    private void saveReminder() {

        if(Logger.isLoggable(Log.INFO))Logger.log("selected index ["+selectedIndex+"], millis ["+getBeforeMillis(selectedIndex)+"]");

        long selectedTimeMillies=reminder.getReminderLocalTime()-reminder.getReminderBeforeMillis();
        if(reminder.getReminderLocalTime() < System.currentTimeMillis()) {
            AppUtils.showMessage("", getResources().getString(R.string.event_already_started_completed), 2, this);
        }
        else if (selectedTimeMillies <= System.currentTimeMillis())
               AppUtils.showMessage("", getResources().getString(R.string.reminder_no_need), 2, this);
        else {
            // An unpicked icon is stored as ic_feature_1, matching what bindReminder displayed.
            if(reminder.getReminderIconId()==-1)
                reminder.setReminderIconId(R.drawable.ic_feature_1);
            reminder.setReminderTone(PreferenceStore.getString2("key_reminder_tone","").toString());
            reminder.setReminderStatus("1");
            String readableTime=AppUtils.formatLocalTime(selectedTimeMillies, "dd/MM/yyyy, hh:mm aaa");
            AppUtils.showMessage("",getResources().getString(R.string.reminder_added).replace("xxx", readableTime) , 1, this);
            // The tone is read into the reminder before the preference is cleared.
            PreferenceStore.savePref("key_reminder_tone","");
            // The reminder is saved before scheduling, so the alarms built for this user include
            // the new settings.
            ReminderStore.getInstance().saveReminder(reminder);
            AlarmHelper.getInstance().scheduleAlarms(this, reminder.getUserId());
            // Result code 25 tells the caller that a reminder was saved.
            setResult(25);
            finish();
        }
    }


    /**
     * The dialog writes the chosen icon straight into the owning activity. When the framework
     * recreates it through the empty constructor, the owner is taken from the host activity.
     */
    public static class IconPickerFragment extends AppCompatDialogFragment {
        GridView iconGrid;
        /**
         * Its reminder and iconView fields are written directly when an icon is picked.
         */
        AddReminderActivity owner;

        public IconPickerFragment() {
        }

        public IconPickerFragment(AddReminderActivity owner) {
            this.owner = owner;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // After recreation only the empty constructor runs, so the owner is recovered from the
            // hosting activity.
            if (owner == null)
                owner = (AddReminderActivity) getActivity();
            View view = inflater.inflate(R.layout.reminder_icon, container, false);
            getDialog().setTitle(getResources().getString(R.string.select_reminder_icon));

            iconGrid = (GridView) view.findViewById(R.id.grid_view);

            final FeatureGridAdapter adapter = new FeatureGridAdapter(getActivity());

            iconGrid.setAdapter(adapter);
            iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Adapter items are drawable resource ids; the pick updates both the reminder
                    // and the preview, then closes the dialog.
                    int iconId = (Integer) adapter.getItem(position);
                    owner.reminder.setReminderIconId(iconId);
                    owner.iconView.setImageResource(iconId);
                    if(getDialog()!=null)
                        getDialog().cancel();
                }
            });

            return view;
        }

    }
}
