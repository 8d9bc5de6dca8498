/*
 * Shows the signed-in user's announcement alerts, newest first, in a paged list loaded from local
 * storage. onCreate reads the first page, marks alerts read and wires the list listeners. Each
 * page query passes oldestAlertTime, which each loaded page moves back to its earliest time.
 * Scrolling near the bottom loads the next page. Tapping a row opens AlertViewActivity, and a long
 * press deletes the alert after confirmation. While resumed, the activity's Handler is published
 * in PreferenceStore.mainHandler so live alerts can be pushed into the list.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AlertDao;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlertActivity extends AppCompatActivity {
    AlertAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout emptyView;
    ImageView emptyImageView;
    TextView messageView;
    /**
     * Optional id from the "extra_alertId" extra; when present, the list is scrolled to the alert
     * with this id.
     */
    String alertId;
    Handler handler;
    /**
     * Static flag that is true only between onResume and onPause, readable by other code without
     * an instance.
     */
    public static boolean isActive = false;
    /**
     * Scroll metrics recomputed on each downward scroll and compared against visibleThreshold to
     * decide when to load more.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Paging cursor, held as a decimal millisecond string. It starts at the current GMT time and
     * only ever moves back through updateOldestAlertTime.
     */
    String oldestAlertTime = AppUtils.currentGmtMillis() + "";
    /**
     * Prevents a second page load from starting while one is in progress inside onScrolled.
     */
    private boolean scrollLoading = false;
    /**
     * Number of items from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 5;

    /**
     * Keeps oldestAlertTime at the smallest time seen, so the next page query starts where this
     * one ended.
     */
    private void updateOldestAlertTime(ArrayList<Alert> alertarr){
        for(int temp = 0 ; temp < alertarr.size(); temp++){
            if(alertarr.get(temp)!=null) {
                // Null entries and empty times are skipped. Example: with oldestAlertTime "1000"
                // and times "500", "", "300", the cursor becomes "300".
                if (!TextUtils.isEmpty(alertarr.get(temp).getAlertTime()) && Long.parseLong(alertarr.get(temp).getAlertTime()) < Long.parseLong(oldestAlertTime)) {
                    oldestAlertTime = alertarr.get(temp).getAlertTime();
                }
            }
        }
    }

    /**
     * Shows the placeholder text and icon when the adapter has no items. It does nothing before
     * the adapter exists.
     */
    private void updateEmptyView(){
        if(adapter!=null){
            if (adapter.getItemCount()<= 0) {
                emptyView.setVisibility(View.VISIBLE);
                messageView.setText(getResources().getString(R.string.empty_announcement));
                emptyImageView.setImageResource(R.drawable.ic_announcement_72);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // On API 26 and later, the base context is wrapped with the language stored under
        // "key_language_support". Older versions use the context unchanged.
        if (Build.VERSION.SDK_INT > 25)
            super.attachBaseContext(LocaleUtils.setLocale(base, PreferenceStore.getString2("key_language_support", "")));
        else
            super.attachBaseContext(base);
    }

    @Override
    public void onBackPressed() {
        // Back always navigates to the declared parent activity rather than popping the stack.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // If the parent is not in this task, a new back stack is built from the parent chain.
        // Otherwise, the existing parent is brought forward.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            return;
        }
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView =(RelativeLayout) findViewById(R.id.postempty);
        messageView = (TextView) findViewById(R.id.text_msg);
        emptyImageView = (ImageView)findViewById(R.id.postempty_image);
        Bundle bundle  = getIntent().getExtras();
        if(bundle!=null){
            if(bundle.containsKey("extra_alertId"))
               alertId =  bundle.getString("extra_alertId");
        }

        recyclerView = findViewById(R.id.alert_recycler);
        // Single-element filter holding 1, the same value the live-alert handler checks against
        // getAlertType.
        final ArrayList<Integer> alret = new ArrayList<>();
        alret.add(1);
        // The first page is queried with the cursor still at the current time.
        final ArrayList<Alert> alerts = AlertDao.getInstance().getAlertList(PreferenceStore.getUserId(), alret,oldestAlertTime,"-1");
        updateOldestAlertTime(alerts);

        //when this screen shown mark all alerts read
        AlertDao.getInstance().updateReadStatus("1", PreferenceStore.getUserId(), String.valueOf(1));

        recyclerView.setHasFixedSize(true);

        // Sorts by numeric time, newest first. For times 200 and 100, compare returns -1, so 200
        // is placed before 100. Every alert time must parse as a long here.
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert alert, Alert alert2) {
                if(Long.parseLong(alert.getAlertTime()) < Long.parseLong(alert2.getAlertTime())){
                    return 1;
                }else if(Long.parseLong(alert.getAlertTime()) > Long.parseLong(alert2.getAlertTime())){
                    return -1;
                }
                return 0;
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlertAdapter(this,alerts);
        recyclerView.setAdapter(adapter);
        updateEmptyView();

        if (Logger.isLoggable(Log.INFO))
            Logger.info("mAlertId : " + alertId);

        // Every matching position triggers a scroll, so if the id repeats, the last match wins.
        if(!TextUtils.isEmpty(alertId)){
            for(int i=0;i<alerts.size();i++){
                if(Logger.isLoggable(Log.INFO))
                    Logger.info("mAlertId : " + alertId + "alertarr.get(i).getAlertID() : +"+alerts.get(i).getAlertID());
                if(alertId.equals(alerts.get(i).getAlertID())){
                    recyclerView.scrollToPosition(i);
                }
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("onScrolled : dy [" + dy + "]");

                // Only downward scrolls (positive dy) can trigger loading more.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (Logger.isLoggable(Log.INFO))
                        Logger.info("Comments onScrolled" + "visibleItemCount [" + visibleItemCount + "] , firstVisibleItem [" + firstVisibleItem + "], " +
                                "totalItemCount [" + totalItemCount + "]\n" + "scrollLoading [" + scrollLoading + "]");
                    // Example: first visible 10, 6 visible, 20 total, threshold 5 gives 16 >= 15,
                    // so the next page loads.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold && !scrollLoading) {
                        scrollLoading = true;
                        final ArrayList<Integer> alret = new ArrayList<>();
                        alret.add(1);

                        // Fetches alerts older than the current cursor, then advances the cursor
                        // so the following page continues from there.
                        final ArrayList<Alert> alertlist = AlertDao.getInstance().getAlertList(PreferenceStore.getUserId(), alret,oldestAlertTime,"-1");
                        updateOldestAlertTime(alertlist);

                        adapter.addAlerts(alertlist);
                        scrollLoading = false;
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new AlertAdapter.OnAlertClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Alert alert = alerts.get(position);
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("position :" + position + ", Alert :" + alert);
                Intent intent = new Intent(AlertActivity.this, AlertViewActivity.class);
                intent.putExtra("extra_alertObject", alert);
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new AlertAdapter.OnAlertLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Position indexes the list built in onCreate, and a null entry shows no dialog.
                final Alert alert = alerts.get(position);
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("position :" + position + ", Alert :" + alert);
                if(alert!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AlertActivity.this,R.style.MyAlertDialogStyle);
                    builder.setMessage(getResources().getString(R.string.dialog_alert_delete));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.info( "alert :"+alert.getAlertID());
                            // The row is deleted from storage first, then from the adapter, and
                            // then the empty view is refreshed in case this was the last alert.
                            AlertDao.getInstance().deleteByAlertId(alert.getAlertID());
                            adapter.removeAlert(alert);
                            updateEmptyView();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                }
            }
        });

        // Runs on the main thread so list updates are allowed. Message what 3 carries an Alert in
        // obj.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.info("Activity Active");
                        Alert alert = (Alert) msg.obj;
                        // A pushed alert is added only if it belongs to the signed-in user and has
                        // type 1. The list then jumps to position 0, the newest end.
                        if (alert.getUserID().equalsIgnoreCase(PreferenceStore.getUserId()) && alert.getAlertType() == 1) {
                            adapter.addAlert(alert);
                            recyclerView.scrollToPosition(0);
                            updateEmptyView();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Clears the shared handler only if it is still this activity's handler, so a handler
        // registered by another screen is not removed.
        if (handler.equals(PreferenceStore.mainHandler))
            PreferenceStore.mainHandler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Publishes this handler so pushed alerts reach the list while the screen is visible.
        PreferenceStore.mainHandler = handler;
    }
}
