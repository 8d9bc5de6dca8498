/*
 * Reads alerts from the local AlertDao store, not the network, and appends older pages as the list
 * is scrolled down. oldestAlertTime is the cursor that every page load passes to getAlertList and
 * then moves back. Two pieces of state are shared with the rest of the app. The static adapter is
 * cleared in onDestroy only while it still belongs to this screen. The handler is published as
 * PreferenceStore.mainHandler in onResume and withdrawn in onPause, so pushed alerts reach the
 * list only while it is in front.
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
import java.util.Arrays;

/**
 * The signed-in user's stored notifications (alert types 2 to 11; announcements, type 1, have
 * AlertActivity), newest first and paged back 30 at a time. Opening the screen marks them all
 * viewed, which clears the home screen's badge; unread ones stay highlighted until opened. A tap
 * marks the alert read and opens what it is about, a long press deletes it. While the screen is in
 * front, alerts pushed meanwhile are put at the top.
 */
public class NotificationListActivity extends AppCompatActivity {

    /**
     * The open list's adapter, which AppUtils.markAlertRead refreshes; null while no list is open.
     */
    public static AlertAdapter2 adapter;
    /**
     * The alert types this list shows; used both in the store query and to filter pushed alerts.
     */
    static final ArrayList<Integer> ALERT_TYPES = new ArrayList<>(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
    RecyclerView recyclerView;
    RelativeLayout emptyView;
    ImageView emptyImageView;
    TextView messageView;
    Handler handler;
    /**
     * Paging cursor: the oldest alert time loaded so far (epoch milliseconds).
     */
    String oldestAlertTime = AppUtils.currentGmtMillis() + "";
    private boolean scrollLoading = false;
    /**
     * How many rows may remain below the visible ones before the next page is loaded.
     */
    private int visibleThreshold = 5;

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
        setContentView(R.layout.activity_notification_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.notification);
        recyclerView = (RecyclerView) findViewById(R.id.notification_list_recycler);
        emptyView = (RelativeLayout) findViewById(R.id.postempty);
        messageView = (TextView) findViewById(R.id.text_msg);
        emptyImageView = (ImageView) findViewById(R.id.postempty_image);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Published through the static field before any alert is loaded, so markAlertRead can
        // refresh this list.
        adapter = new AlertAdapter2(this, new ArrayList<Alert>());
        recyclerView.setAdapter(adapter);
        // The cursor starts at the current time, so the first page holds the newest alerts.
        loadNextPage();

        // Seen now: the badge counts only alerts not yet viewed.
        AlertDao.getInstance().markAllViewed(PreferenceStore.getUserId());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can load a page. Example: 30 rows, first visible row 22
                // and 4 rows on screen give 26, which is at least 30 - 5 = 25, so the next page
                // loads.
                if (dy > 0 && !scrollLoading) {
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold) {
                        scrollLoading = true;
                        loadNextPage();
                        scrollLoading = false;
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new AlertAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Alert alert = adapter.getAlert(position);
                // A null alert for the tapped position is ignored.
                if (alert != null) {
                    openAlert(alert);
                }
            }
        });

        adapter.setOnItemLongClickListener(new AlertAdapter2.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                final Alert alert = adapter.getAlert(position);
                if (alert == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationListActivity.this, R.style.MyAlertDialogStyle);
                builder.setMessage(getResources().getString(R.string.dialog_alert_delete));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deleted from the store and then from the list, and the empty view shows
                        // again if that was the last row.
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
                builder.create().show();
            }
        });

        // what 3 and 4 carry a newly saved Alert.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3 || msg.what == 4) {
                    Alert alert = (Alert) msg.obj;
                    // Alerts for another account or of a type this list does not show are ignored;
                    // the user id check ignores case.
                    if (alert != null && PreferenceStore.getUserId().equalsIgnoreCase(alert.getUserID())
                            && ALERT_TYPES.contains(alert.getAlertType())) {
                        // Put at the top and scrolled to, since it is newer than anything loaded;
                        // the paging cursor does not move.
                        adapter.prependAlert(alert);
                        recyclerView.scrollToPosition(0);
                        // The alert is on screen now, so it counts as viewed at once and the badge
                        // stays clear.
                        AlertDao.getInstance().markAllViewed(PreferenceStore.getUserId());
                        updateEmptyView();
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Appends the next 30 alerts older than the cursor and moves the cursor back.
     */
    private void loadNextPage() {
        ArrayList<Alert> alerts = AlertDao.getInstance().getAlertList(PreferenceStore.getUserId(), ALERT_TYPES, oldestAlertTime, "-1");
        // The cursor moves to the smallest alert time on the page; for example, cursor 1000 and
        // times 900, 800 and 700 give 700. An empty page leaves the cursor as it is and adds
        // nothing.
        for (Alert alert : alerts) {
            if (alert != null && !TextUtils.isEmpty(alert.getAlertTime())
                    && Long.parseLong(alert.getAlertTime()) < Long.parseLong(oldestAlertTime)) {
                oldestAlertTime = alert.getAlertTime();
            }
        }
        adapter.addAlerts(alerts);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.notification_list_empty));
            emptyImageView.setImageResource(R.drawable.ic_notification_school_48);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the alert read and opens the screen its push would open, with the same extras, plus
     * extra_isFromNotification_list where that screen returns here on back.
     */
    private void openAlert(Alert alert) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("open alert : " + alert);
        }
        // Marked read before leaving, so the row is no longer highlighted when the user comes
        // back.
        AppUtils.markAlertRead(alert.getAlertID());
        Intent intent = null;
        // Types 3 and 4 share a screen and differ only in extra_course_or_group; 5 and 6, and also
        // 9 and 10, share a screen and the same extras. A type not listed leaves intent null.
        switch (alert.getAlertType()) {
            case 2:
                intent = new Intent(this, ProfileViewActivity.class);
                intent.putExtra("extra_isFromNotification_list", 1);
                break;
            case 3:
            case 4:
                intent = new Intent(this, CourseMainActivity.class);
                intent.putExtra("extra_course_or_group", alert.getAlertType() == 3 ? "course" : "group");
                break;
            case 5:
            case 6:
                intent = new Intent(this, PostViewActivity.class);
                intent.putExtra("extra_post_id", alert.getPostID());
                intent.putExtra("extra_course_id", alert.getCourseID());
                break;
            case 8:
                intent = new Intent(this, FeatureTabActivity.class);
                intent.putExtra("extra_attendance_fragment_active", true);
                intent.putExtra("extra_isFromNotification_list", 1);
                break;
            case 9:
            case 10:
                intent = new Intent(this, ExamDetailActivity.class);
                intent.putExtra("extra_exam_id", alert.getExamID());
                intent.putExtra("extra_course_id", alert.getCourseID());
                break;
            case 11:
                intent = new Intent(this, MessagesListActivity.class);
                intent.putExtra("extra_message_box", "inbox");
                intent.putExtra("extra_conversation_id", alert.getConversationID());
                intent.putExtra("extra_message_id", alert.getMessageID());
                intent.putExtra("extra_remote_userid", alert.getFromUserId());
                intent.putExtra("extra_isFromNotification", true);
                break;
        }
        // Type 7 (a general school notice) has nothing more to open.
        if (intent != null) {
            // Every opened screen also gets the alert's user and alert id; PostViewActivity, for
            // one, uses them to switch account and mark the alert read.
            intent.putExtra("extra_userid", alert.getUserID());
            intent.putExtra("extra_alertId", alert.getAlertID());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From now on, pushed alerts are delivered to this screen's handler.
        PreferenceStore.mainHandler = handler;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Withdraws the handler only if it is still this screen's, so another screen's handler is
        // not cleared.
        if (handler.equals(PreferenceStore.mainHandler)) {
            PreferenceStore.mainHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static adapter in its own onCreate; only
        // this instance's adapter is cleared.
        if (adapter == recyclerView.getAdapter()) {
            adapter = null;
        }
    }
}
