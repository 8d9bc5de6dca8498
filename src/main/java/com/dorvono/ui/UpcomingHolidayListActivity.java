/*
 * Shows the holidays passed in "extra_upcoming_holiday" in a vertical list. attachBaseContext
 * applies the saved language, and onCreate builds the list and hands the intent's holidays to the
 * adapter, which adds them in sorted order.
 */
package com.dorvono.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Holiday;

import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class UpcomingHolidayListActivity extends AppCompatActivity
{
    RecyclerView holidayRecyclerView;
    /**
     * Static, so it is shared beyond this instance and replaced every time onCreate runs.
     */
    public static HolidayAdapter holidayAdapter;
    private Toolbar toolbar;
    /**
     * A null list is ignored; otherwise the adapter's addHolidaysSorted decides the order of the
     * rows.
     */
    private void setHolidays(ArrayList<Holiday> holidaysList)
    {
        if(holidaysList!=null)
        {
            holidayAdapter.addHolidaysSorted(holidaysList);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale handling as the other list screens: the stored "key_language_support" value
        // is applied only above API 25.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            String lang = PreferenceStore.getString2("key_language_support","");
            super.attachBaseContext(LocaleUtils.setLocale(newBase,lang));
        }
        else
        {
            super.attachBaseContext(newBase);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_holiday);
        // Colours the status bar on API 21 and up, after clearing the translucent flag that would
        // otherwise hide the colour.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        holidayRecyclerView = findViewById(R.id.upcomingholiday_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holidayRecyclerView.setLayoutManager(manager);
        holidayAdapter = new HolidayAdapter(new ArrayList<Holiday>());
        holidayRecyclerView.setAdapter(holidayAdapter);
        ArrayList<Holiday> holidayList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing extra leaves a null list, which setHolidays skips, so the screen stays
            // empty.
            holidayList = (ArrayList<Holiday>) bundle.getSerializable("extra_upcoming_holiday");
        }
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("examsList [" + holidayList + "]");
        }
        setHolidays(holidayList);
    }
    @Override
    protected void onDestroy()
    {
        if (holidayRecyclerView != null)
        {
            holidayRecyclerView.setAdapter(null);
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow falls back to the ordinary back behaviour.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
