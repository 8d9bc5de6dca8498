/*
 * Shows the signed-in user's reminders in a scrolling list. Each time the screen resumes, it
 * reloads them from ReminderStore, sorts them by their before-time in milliseconds and gives them
 * to a ReminderListAdapter. While resumed, its main-thread handler is published in
 * PreferenceStore.mainHandler so other code can post message 5 carrying a Reminder to update one
 * row. The options menu offers two confirmed bulk removals. After either one, the empty view and
 * menu items follow the adapter's item count, and the posts adapter of the FeatureTabActivity kept
 * in AttachConstants.dialogs under key 1 is also called.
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
import android.view.Menu;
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

import alarm.AlarmHelper;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.storage.ReminderStore;
import com.dorvono.R;
import com.dorvono.protocol.Reminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReminderListActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    ReminderListAdapter adapter;
    RelativeLayout emptyView;
    TextView emptyText;
    ImageView emptyImage;
    /**
     * earliestReminderTime holds a millisecond count as a decimal string, starting at the current
     * GMT time; findEarliestReminderTime can only lower it. When reminderId is non-empty, onResume
     * scrolls to the row with that id.
     */
    String reminderId, earliestReminderTime = ""+ AppUtils.currentGmtMillis();
    /**
     * These stay null until onCreateOptionsMenu runs, which is why updateEmptyState checks them
     * before use.
     */
    MenuItem deleteAllItem, deleteCompletedItem;
    Handler handler;
    /**
     * While true, further downward scrolls near the end of the list do not start another reload.
     */
    private boolean scrollLoading = false;
    private RecyclerView.OnScrollListener scrollListener;
    int visibleItemCount, firstVisibleItem, totalItemCount;
    /**
     * A reload starts when the last visible row is within this many rows of the adapter's end.
     */
    private int visibleThreshold = 5;

    /**
     * Walks the list, skipping null entries, and keeps the smaller of the stored value and each
     * reminder's GMT time. The stored value is parsed on every comparison because it is kept as a
     * string. Example: stored "1000" with reminders at 1500 and 800 ends as "800".
     */
    private void findEarliestReminderTime(ArrayList<Reminder> alertarr) {
        for (int i = 0; i < alertarr.size(); i++) {
            if(alertarr.get(i)!=null) {
                if (alertarr.get(i).getReminderGmtTime() < Long.parseLong(earliestReminderTime)) {
                    earliestReminderTime = String.valueOf(alertarr.get(i).getReminderGmtTime());
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped in a locale built from the key_language_support
        // preference; older versions attach the given context unchanged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            final String lang_support = PreferenceStore.getString2("key_language_support","");
            super.attachBaseContext(LocaleUtils.setLocale(newBase,lang_support));
        }else{
            super.attachBaseContext(newBase);
        }
    }
    /**
     * Does nothing until onResume has created the adapter. With no items it hides both delete
     * actions and shows the empty message and icon. With items it only hides the empty view,
     * because onCreateOptionsMenu is what makes the actions visible.
     */
    protected void updateEmptyState() {
        if(adapter!=null) {
            if (adapter.getItemCount() <= 0) {
                if(deleteAllItem!=null) deleteAllItem.setVisible(false);
                if(deleteCompletedItem!=null) deleteCompletedItem.setVisible(false);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(R.string.empty_reminder));
                emptyImage.setImageResource(R.drawable.ic_nav_reminder);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the adapter after it deleted a reminder: the list is read again from the store
     * into a new adapter, as onResume does.
     */
    public void refreshList() {
        final ArrayList<Reminder> reminders = ReminderStore.getInstance().getReminderList(PreferenceStore.getUserId());
        Collections.sort(reminders, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder reminder1, Reminder reminder2) {
                return Long.compare(reminder1.getReminderBeforeMillis(), reminder2.getReminderBeforeMillis());
            }
        });
        adapter = new ReminderListAdapter(ReminderListActivity.this, reminders);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }
    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP lets an existing parent instance in the task be brought
        // forward and reused instead of stacking a new copy.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When the parent would not be in the current task, the branch below goes through a
        // TaskStackBuilder created for this activity with upIntent; otherwise the activity
        // navigates up within its own task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntentWithParentStack(upIntent);
            taskStackBuilder.startActivities();
        } else {
            NavUtils.navigateUpTo(this, upIntent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = findViewById(R.id.postempty);
        emptyText = findViewById(R.id.text_msg);
        emptyImage = findViewById(R.id.postempty_image);
        recyclerView = findViewById(R.id.recycler_view_reminder_list);
        // Bound to the main looper so the adapter and views are only touched on the UI thread,
        // whichever thread posts to PreferenceStore.mainHandler.
        handler = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg){
                if(Logger.isLoggable(Log.INFO)) Logger.log("Handler Message : "+msg);
                switch (msg.what){
                    case 5:
                        final Reminder reminder = (Reminder)msg.obj;
                        if(Logger.isLoggable(Log.INFO)) Logger.log("Handler reminder : "+reminder);
                        // Reminders for another user, compared case-insensitively, are dropped, so
                        // a message meant for a different account leaves this list unchanged.
                        if(reminder.getUserId().equalsIgnoreCase(PreferenceStore.getUserId())) {
                            adapter.updateReminder(reminder);
                            updateEmptyState();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }
    /**
     * Reads the adapter's count directly, so the adapter must already exist; it is created in
     * onResume.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reminder, menu);
        deleteAllItem = menu.findItem(R.id.action_delete_all_reminder);
        deleteCompletedItem = menu.findItem(R.id.action_delete_completed_reminder);
        // Both actions are kept visible only when there is at least one reminder, since either
        // removal on an empty list would do nothing.
        if(adapter.getItemCount()==0){
            deleteAllItem.setVisible(false);
            deleteCompletedItem.setVisible(false);
        }else{
            deleteAllItem.setVisible(true);
            deleteCompletedItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button takes the same up-navigation path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete_all_reminder:
                // Nothing is removed until the user confirms in this dialog; the negative button
                // only dismisses it.
                AlertDialog.Builder b_all_reminders = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                b_all_reminders.setMessage(getResources().getString(R.string.dialog_remove_all_reminders));
                b_all_reminders.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(Logger.isLoggable(Log.INFO)) Logger.log("Remove all reminders");
                        // Cancels the user's scheduled alarms and deletes the user's stored
                        // reminders, and only then empties the adapter. Without the alarm step,
                        // removed reminders could still be scheduled.
                        AlarmHelper.getInstance().cancelAlarms(ReminderListActivity.this,PreferenceStore.getUserId());
                        ReminderStore.getInstance().deleteByUserId(PreferenceStore.getUserId());
                        if(adapter!=null)
                                adapter.clearReminders();
                        // Key 1 in AttachConstants.dialogs is expected to hold a FeatureTabActivity; the
                        // cast depends on that. The null checks skip the call when that screen or
                        // its posts adapter is absent.
                        if (AttachConstants.dialogs.containsKey(1)){
                            final FeatureTabActivity fragmentActivity = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                            if(fragmentActivity!=null){
                                if(fragmentActivity.getPostsFragment().adapter!=null)fragmentActivity.getPostsFragment().adapter.notifyDataSetChanged();

                            }
                        }
                        // Runs after the adapter is cleared, so the empty view appears and both
                        // delete actions are hidden.
                        updateEmptyState();

                    }
                });
                b_all_reminders.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                b_all_reminders.create().show();
                break;
            // This confirmation works the same way, but on yes the only change to this list comes
            // from the adapter's updateLocalTimes.
            case R.id.action_delete_completed_reminder:
                AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                b.setMessage(getResources().getString(R.string.dialog_remove_completed_reminders));
                b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(Logger.isLoggable(Log.INFO)) Logger.log("Remove completed reminders");
                        if(adapter!=null)
                            adapter.updateLocalTimes();
                        if (AttachConstants.dialogs.containsKey(1)){
                            final FeatureTabActivity fragmentActivity = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                            if(fragmentActivity!=null){
                                if(fragmentActivity.getPostsFragment().adapter!=null)fragmentActivity.getPostsFragment().adapter.notifyDataSetChanged();

                            }
                        }
                        updateEmptyState();
                    }
                });
                b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                b.create().show();
                break;
            default:

                break;
        }
        // The two delete cases break instead of returning true, so after their dialogs are shown
        // they still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("reminder List onPause()");
        // Clears the shared handler only if it is still this activity's, so a handler published
        // meanwhile by another screen is left in place.
        if (handler.equals(PreferenceStore.mainHandler))
            PreferenceStore.mainHandler =null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceStore.mainHandler = handler;
        // Re-reading the store on every resume picks up changes made while this screen was in the
        // background.
        final ArrayList<Reminder> reminders = ReminderStore.getInstance().getReminderList(PreferenceStore.getUserId());
        // Orders reminders ascending by getReminderBeforeMillis. For example, values of 900 and
        // 300 end up with the 300 reminder first; equal values compare as 0, and Collections.sort
        // keeps their stored order.
        Collections.sort(reminders, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder reminder1, Reminder reminder2) {
                if (TextUtils.isEmpty(String.valueOf(reminder1.getReminderGmtTime())) || TextUtils.isEmpty(String.valueOf(reminder2.getReminderGmtTime()))) {
                    return 0;
                }
                long postTimeMillis1 = reminder1.getReminderBeforeMillis();
                long postTimeMillis2 = reminder2.getReminderBeforeMillis();
                if (postTimeMillis1 < postTimeMillis2) {
                    return -1;
                } else if (postTimeMillis1 > postTimeMillis2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // A new adapter is built on every resume, so state held in the previous adapter is not
        // carried over.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter =  new ReminderListAdapter(ReminderListActivity.this,reminders);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
        if (Logger.isLoggable(Log.INFO)) Logger.log("mReminder : " + adapter);
        // The loop does not break, so if more than one row matched, the last match would decide
        // the final position.
        if(!TextUtils.isEmpty(reminderId)) {
            for (int i = 0; i < reminders.size(); i++) {
                if(Logger.isLoggable(Log.INFO)) Logger.log("mReminderId : " +adapter+ "alertarr.get(i).getAlertID() : +" + reminders.get(i).getReminderId());
                if (reminderId.equals(reminders.get(i).getReminderId())) {
                    recyclerView.scrollToPosition(i);
                }
            }
        }
        // Only downward scrolls (dy greater than 0) are considered; scrolling up never triggers a
        // reload.
        if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(Logger.isLoggable(Log.INFO)) Logger.log("onScrolled : dy [" + dy + "]");
                if (dy>0){
                    // Number of items that are currently visible
                    visibleItemCount = recyclerView.getChildCount();
                    // Number of items in the adapter bound to the recycler view
                    totalItemCount = layoutManager.getItemCount();
                    // The first item that is visible. Think of this as the scroll position.
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if(Logger.isLoggable(Log.INFO))Logger.log("Comments onScrolledvisibleItemCount ["+visibleItemCount+"] "+", firstVisibleItem ["+firstVisibleItem+"]"+", totalItemCount ["+totalItemCount+"]"+"\nscrollLoading ["+scrollLoading+"]");

                    // Example: with 20 items, first visible at 10 and 6 rows on screen, 10 + 6 =
                    // 16 is at least 20 - 5 = 15, so a reload starts.
                    if (((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold)) && !scrollLoading) {
                        // Set before the reload so scroll events arriving during it do not start
                        // another one.
                        scrollLoading = true;

                        // Reloads the whole list for the user rather than a page, sorts it by the
                        // same rule as onResume, lowers earliestReminderTime and replaces the
                        // adapter's data.
                        final ArrayList<Reminder> reminders = ReminderStore.getInstance().getReminderList(PreferenceStore.getUserId());
                        Collections.sort(reminders, new Comparator<Reminder>() {
                            @Override
                            public int compare(Reminder reminder1, Reminder reminder2) {
                                if (TextUtils.isEmpty(String.valueOf(reminder1.getReminderGmtTime())) || TextUtils.isEmpty(String.valueOf(reminder2.getReminderGmtTime()))) {
                                    return 0;
                                }
                                long postTimeMillis1 = reminder1.getReminderBeforeMillis();
                                long postTimeMillis2 = reminder2.getReminderBeforeMillis();
                                if (postTimeMillis1 < postTimeMillis2) {
                                    return -1;
                                } else if (postTimeMillis1 > postTimeMillis2) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        findEarliestReminderTime(reminders);
                        adapter.setReminders(reminders);

                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

    }
}
