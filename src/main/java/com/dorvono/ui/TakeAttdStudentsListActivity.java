/*
 * Shows the students of one course for a chosen day so a teacher can mark their attendance, and
 * sends the marks back to the server. On creation it first fetches that day's stored absent, late,
 * half-day and excused id lists and merges them into the shared statusByUserId map. Only after
 * that does it page in the course users, 100 at a time, loading more as the list is scrolled near
 * its end. A search view filters loaded rows by name as the text changes; on submit with a
 * network, it first snapshots the paging state and asks the server for matching users, and an
 * empty query restores that snapshot. A nested dialog picks which statuses are shown, and the done
 * action splits the map into per-status id lists for submitAttendance, which closes the screen
 * when the server accepts them.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TakeAttendanceAdapter;
import com.dorvono.network.ApiClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import app.util.AppUtils;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.AttandanceTeacherData;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.CourseUser;
import com.dorvono.protocol.GetAttdTeacherResponse;
import com.dorvono.protocol.GetCourseUsersResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Loading feedback comes from either the shimmer placeholder or a progress dialog: both requests
 * open the dialog only while shimmerActive is false, so the first load after onCreate shows only
 * the shimmer.
 */
public class TakeAttdStudentsListActivity extends AppCompatActivity {

    ShimmerRecyclerView recyclerView;
    TakeAttendanceAdapter adapter;
    /**
     * Handed to the adapter in onCreate; the code shown never adds to this list itself, and rows
     * reach the adapter through showCourseUsers.
     */
    ArrayList<CourseUser> users = new ArrayList<CourseUser>();
    RelativeLayout emptyLayout;
    TextView emptyMessage, courseName, selectedDate;
    ImageView emptyImage;
    /**
     * Read from the "extra_course_id" extra. When it is empty, neither the attendance fetch nor
     * any user page request is made.
     */
    String courseId;
    /**
     * In the code shown, the four group filters are written only by restoreFilterValues, so they
     * start null. searchQuery is set by applySearch and is read by the filter dialog to re-run the
     * name filter.
     */
    public String filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId;
    /**
     * Scroll metrics refreshed on each downward scroll and used only for the load-more test.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Public and static, and rebuilt empty on every onCreate. It maps a user id to a one-letter
     * status that mergeStatusLists fills in and the done action reads. Entries whose value is not
     * A, E, H or L are left out of the submitted lists.
     */
    public static HashMap<String, String> statusByUserId;
    /**
     * Each of these four lists is replaced wholesale by the matching list from the attendance
     * response before mergeStatusLists runs.
     */
    ArrayList<String> absentIds = new ArrayList<String>();
    ArrayList<String> lateIds = new ArrayList<String>();
    ArrayList<String> halfDayIds = new ArrayList<String>();
    ArrayList<String> escussedIds = new ArrayList<String>();
    /**
     * Accumulates the ids of all four server lists in mergeStatusLists. At done, every id whose
     * map status is one of the four letters is removed from it, and what remains is sent as the
     * present list.
     */
    ArrayList<String> presentIds = new ArrayList<String>();
    /**
     * Taken from the "extra_time" extra; Bundle.getLong gives 0 when it is absent. It is formatted
     * for the date label and sent as decimal text with both attendance requests.
     */
    long startTime = 0;

    /**
     * Copied from each user page response; only the value 1 lets scrolling request another page.
     */
    private int hasMore = 0;
    /**
     * Start index of the page to request. Scrolling adds pageSize to it, searchUsers resets it to
     * 0, a failed scroll load moves it back, and restoreFilterValues puts back the snapshot.
     */
    private int offSet = 0;
    /**
     * Static flag that searchUsers raises so the next loadCourseUsers clears the rows on display
     * before the search results arrive; loadCourseUsers lowers it again.
     */
    private static boolean filtersChanged = false;
    /**
     * Which statuses the list shows. All start true and are shared with FilterDialogFragment,
     * which writes them directly.
     */
    boolean filterPresent = true, filterAbsent = true, filterHalfDay = true, filterLate = true, filterExcused = true;
    /**
     * Snapshot taken by saveFilterValues when a server search starts, and put back by
     * restoreFilterValues when the query is cleared.
     */
    private String oldFilterStandard, oldFilterDivision, oldFilterGender, oldFilterExcludedGroupId;
    private int oldHasMore, oldOffSet;
    private int pageSize = 100;
    /**
     * Set before a scroll-triggered request so further scroll events don't request the same page
     * twice.
     */
    private boolean scrollLoading = false;
    /**
     * How many rows before the end of the list the next page is requested.
     */
    private int scrollThreshold = 5;
    SearchView searchView = null;
    /**
     * Null whenever no dialog is known to be showing; dismissProgressDialog always resets it.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Does nothing until the adapter exists. It checks the adapter's current count, so it must run
     * after new rows are handed over. For example, a reply with zero users on an empty list shows
     * the message and image, while any row at all hides the layout.
     */
    private void showEmptyState(String message, int resId) {
        if (adapter != null) {
            if (adapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText(message);
                emptyImage.setImageResource(resId);
            } else
                emptyLayout.setVisibility(View.GONE);
        }

    }

    private void showProgressDialog() {
        // Guards against creating a dialog for a finishing or destroyed activity, which a late
        // network callback could otherwise attempt.
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        // Reuses a dialog that is already up, so two overlapping requests open only one; a null
        // result from the factory is tolerated.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    private void dismissProgressDialog() {
        // Dismissal can throw if the window is already gone. The exception is logged, and the
        // finally block still clears the field so the next show builds a fresh dialog.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            mProgressDialog = null;
        }
    }

    /**
     * isFiltered becomes true once searchUsers calls setFiltering(true). In that search mode the
     * rows go through appendUsers; otherwise they go through addUsers.
     */
    private void showCourseUsers(ArrayList<CourseUser> courseUsers) {
        if (adapter.isFiltered()) {
            adapter.appendUsers(courseUsers);
        } else {
            adapter.addUsers(courseUsers);
        }
        showEmptyState(getResources().getString(R.string.empty_user), R.drawable.ic_empty_user);
    }

    /**
     * Three outcomes. An empty query puts back the paging snapshot if a search was active and
     * re-applies only the status filter. Typed text filters loaded rows by name locally. A
     * submitted query with a network goes to searchUsers. For example, typing "an" filters
     * locally, pressing search on "an" online asks the server, and clearing the box restores the
     * earlier offSet and hasMore.
     */
    private void applySearch(String query, boolean fromServer) {
        searchQuery = query;
        if (TextUtils.isEmpty(query)) {
            if (adapter.isFiltered()) {
                restoreFilterValues();
            }
            adapter.applyStatusFilter(filterPresent, filterAbsent, filterHalfDay, filterLate, filterExcused);
            return;
        }
        if (fromServer) {
            searchUsers(query);
        } else {
            adapter.filterByName(query, filterPresent, filterAbsent, filterHalfDay, filterLate, filterExcused);
        }
    }

    /**
     * Packs the five id lists into one request body, sent with the course id and startTime. Only
     * an HTTP success whose body status passes ResponseStatus shows the success message and
     * finishes the activity; an unsuccessful or not-ok reply leaves the screen as it is, and only
     * a transport failure shows the error message.
     */
    public void submitAttendance(ArrayList<String> absentIdsArryList,
                                 ArrayList<String> lateIdsArryList, ArrayList<String> halfdayIdsArryList,
                                 ArrayList<String> escussedIdsArryList, ArrayList<String> presentIdsArryList) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("updateAttendance :: courseId [" + courseId + "]");
        }
        AttandanceTeacherData attandanceTeacherData = new AttandanceTeacherData();
        attandanceTeacherData.setAbsentIds(absentIdsArryList);
        attandanceTeacherData.setEscussedIds(escussedIdsArryList);
        attandanceTeacherData.setHalfdayIds(halfdayIdsArryList);
        attandanceTeacherData.setLateIds(lateIdsArryList);
        attandanceTeacherData.setPresentIds(presentIdsArryList);

        ApiClient.getService().updateAttandanceTeacher(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(),courseId,
                String.valueOf(startTime), "", attandanceTeacherData).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (!ResponseStatus.isNotOk("", response.body().getStatus())) {
                        AppUtils.showMessage("", getResources().getString(R.string.attandance_success), 1, TakeAttdStudentsListActivity.this);
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.attandance_not_success) + "\n" + getResources().getString(R.string.check_internet_connection), 1, TakeAttdStudentsListActivity.this);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped with the locale stored under
        // "key_language_support" before the activity uses it, so resources load in that language;
        // older versions keep the given context.
        if (Build.VERSION.SDK_INT > 25) {
            String language = PreferenceStore.getString2("key_language_support", "");
            super.attachBaseContext(LocaleUtils.setLocale(newBase, language));
        } else
            super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // An expanded search view is collapsed first, so the first back press leaves search and
        // the next one closes the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_attendance_teacher);

        // getSupportActionBar assumes the theme supplies an action bar; the Up arrow is routed to
        // onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(getIntent().getExtras()!= null) {
            courseId = getIntent().getExtras().getString("extra_course_id");
            startTime = getIntent().getExtras().getLong("extra_time");
            if (Logger.isLoggable(Log.INFO)){
                Logger.log("mAttedStartDay[" + startTime + "]");
            }
        }
        // Created before any request is made, so mergeStatusLists and the adapter always find a
        // map for this screen.
        statusByUserId = new HashMap<String, String>();

        emptyLayout = ((RelativeLayout) findViewById(R.id.postempty));
        emptyMessage = ((TextView) findViewById(R.id.text_msg));
        emptyImage = ((ImageView) findViewById(R.id.postempty_image));
        recyclerView = (findViewById(R.id.take_attendance_userslist_teacher));

        courseName = (TextView) findViewById(R.id.attendance_coursename);
        selectedDate = (TextView) findViewById(R.id.attendance_selected_date);

        // The label is built from startTime, so a missing extra shows the day for time value 0.
        selectedDate.setText(AppUtils.formatGmtTime(startTime, "dd/MM/yyyy (EEEE)"));
        courseName.setText(AppUtils.getConfigValue(courseId, PreferenceStore.getUserId()));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onScrolled : dy [" + dy + "]");
                }

                // Only downward scrolling (dy above zero) can trigger a page load; upward
                // scrolling and layout passes with dy 0 are ignored.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Attendance onScrolledvisibleItemCount [" + visibleItemCount + "] , firstVisibleItem [" + firstVisibleItem + "], totalItemCount [" + totalItemCount + "]\nhasMore [" + hasMore + "], scrollLoading [" + scrollLoading + "]");
                    }

                    // Load the next page when the end of the list comes near
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - scrollThreshold) && !scrollLoading && hasMore == 1) {
                        // With pageSize 100 and threshold 5, a list of 100 rows loads the next
                        // page once the first visible item plus the visible count reaches 95, for
                        // example first 90 with 6 visible. offSet then becomes 100. The flag is
                        // set before the request and is cleared when a response carries data; a
                        // failed request also clears it and moves offSet back, so the page is
                        // asked for again.
                        scrollLoading = true;
                        offSet += pageSize;

                        // The request uses the increased field value, so with the first page at 0
                        // the second asks for offset 100.
                        if (!TextUtils.isEmpty(courseId)) {
                            loadCourseUsers(filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offSet);
                        }
                    }
                }
            }
        });

        // The adapter is built before any data arrives; showEmptyState and showCourseUsers depend
        // on it not being null.
        adapter = new TakeAttendanceAdapter(this, users);
        recyclerView.setAdapter(adapter);

        // offSet is still 0 here, so the shimmer always starts. Its flag then stops
        // fetchAttendance and loadCourseUsers from also opening the progress dialog.
        if(recyclerView != null && offSet == 0) {
            startShimmer();
        }

        // Attendance is fetched before users; its response callback starts the first user page, so
        // the status map is filled before any row is bound.
        if (!TextUtils.isEmpty(courseId)) {
            fetchAttendance();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_user, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (item != null) {
            searchView = (SearchView) item.getActionView();
            // The hint is wrapped in a white font tag so it can be read on the toolbar.
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Search..." + "</font>"));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onQueryTextChange query : " + newText);
                    }
                    // Every keystroke filters only the rows already loaded; no request is sent
                    // while typing.
                    applySearch(newText, false);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting asks the server only when a network is available; offline, it
                    // falls back to the same local name filter used while typing.
                    if (NetworkHelper.isNetworkAvailable(TakeAttdStudentsListActivity.this)) {
                        applySearch(s, true);
                    } else {
                        applySearch(s, false);
                    }
                    // Dropping focus and hiding the keyboard leaves the results visible after
                    // submit.
                    searchView.clearFocus();
                    AppUtils.hideKeyboard(TakeAttdStudentsListActivity.this);
                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onClose searchView");
                    }
                    // Closing the search runs the empty-query path. Returning false lets
                    // SearchView carry on with its own close handling.
                    applySearch("", false);
                    return false;
                }
            });
        }

        if (searchView != null) {
            try {
                // getSearchableInfo can return null when the activity declares no searchable
                // metadata. Any exception in this block is logged rather than thrown.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
                EditText searchPlate = searchView.findViewById(R.id.search_src_text);
                // Set the cursor drawable through the hidden TextView field
                try {
                    // The field is looked up on TextView, which EditText extends, so setting it on
                    // searchPlate changes the cursor. Any exception from this step is caught by
                    // the inner block and ignored, so it never reaches the outer logger.
                    Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                    cursorField.setAccessible(true);
                    cursorField.set(searchPlate, R.drawable.cursor_color);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_filter) {
            if (Logger.isLoggable(Log.INFO)){
                Logger.log("menuActionPerformed action_filter_std arrived--->");
            }
            FragmentManager fragmentManager;
            fragmentManager = this.getSupportFragmentManager();
            // The dialog gets the current status flags as its starting check states, plus direct
            // references to this activity and the adapter, so its buttons can write the flags
            // back.
            DialogFragment fragmentFilterDialog = new FilterDialogFragment(
                    this, adapter, filterPresent, filterAbsent, filterHalfDay, filterLate, filterExcused);
            fragmentFilterDialog.show(fragmentManager, "");
        } else if (id == R.id.action_done) {
            ArrayList<String> absentIdsArryList = new ArrayList<String>();
            ArrayList<String> lateIdsArryList = new ArrayList<String>();
            ArrayList<String> halfdayIdsArryList = new ArrayList<String>();
            ArrayList<String> escussedIdsArryList = new ArrayList<String>();
            ArrayList<String> presentIdsArryList = new ArrayList<String>();

            // Each id lands in its own status list and also in presentIdsArryList. That second
            // list is used only to strike those ids from presentIds. For example, if the server
            // listed u1 absent and u2 late and the map now holds u1 as "L" and u2 as some other
            // value, lateIds gets u1 and the present list keeps u2.
            Set<String> keys = statusByUserId.keySet();
            for (String key : keys) {
                if (statusByUserId.get(key).equals("A")) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("ABSENT key [" + key +"]");
                    absentIdsArryList.add(key);
                    presentIdsArryList.add(key);
                } else if (statusByUserId.get(key).equals("E")) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("ESCUSSED key [" + key +"]");
                    escussedIdsArryList.add(key);
                    presentIdsArryList.add(key);
                } else if (statusByUserId.get(key).equals("H")) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("HALF_DAY key [" + key +"]");
                    halfdayIdsArryList.add(key);
                    presentIdsArryList.add(key);
                } else if (statusByUserId.get(key).equals("L")) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("LATE key [" + key +"]");
                    lateIdsArryList.add(key);
                    presentIdsArryList.add(key);
                }
            }

            // Removes one occurrence of each marked id from the field presentIds, which
            // mergeStatusLists filled from the server lists.
            for (int i = 0; i < presentIdsArryList.size(); i++) {
                if (presentIds.contains(presentIdsArryList.get(i)))
                    presentIds.remove(presentIdsArryList.get(i));
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("ATTENDANCE :: editedAbsentIdsArryList [" + absentIdsArryList
                        + "], editedLateIdsArryList [" + lateIdsArryList
                        + "], editedHalfdayIdsArryList [" + halfdayIdsArryList
                        + "], editedEscussedIdsArryList [" + escussedIdsArryList
                        + "], presentIdsArryList [" + presentIds + "]");
            }
            // The field presentIds is passed, not the local presentIdsArryList built above.
            submitAttendance(absentIdsArryList, lateIdsArryList,halfdayIdsArryList,
                    escussedIdsArryList, presentIds);
        }
        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so the fragment can be recreated by its manager; it reaches the activity and adapter
     * through its fields rather than an outer instance.
     */
    public static class FilterDialogFragment extends DialogFragment {

        Button submitButton, resetButton;
        CheckBox presentCheckBox, absentCheckBox, halfDayCheckBox, lateCheckBox, excusedCheckBox;
        boolean presentInitial, absentInitial, halfDayInitial, lateInitial, excusedInitial;
        TakeAttendanceAdapter adapter;
        TakeAttdStudentsListActivity activity;
        /**
         * Used when the system recreates the fragment. The fields are then refilled in onAttach
         * and onActivityCreated.
         */
        public FilterDialogFragment() {
        }

        /**
         * The Boolean arguments are unboxed into primitive fields, so a null one would throw here.
         */
        FilterDialogFragment(TakeAttdStudentsListActivity activity  ,TakeAttendanceAdapter adapter, Boolean presentInitial, Boolean absentInitial, Boolean halfDayInitial, Boolean lateInitial, Boolean excusedInitial) {
            this.activity = activity;
            this.adapter = adapter;
            this.presentInitial = presentInitial;
            this.absentInitial = absentInitial;
            this.halfDayInitial = halfDayInitial;
            this.lateInitial = lateInitial;
            this.excusedInitial = excusedInitial;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Fills the adapter only when the fragment was built through the no-arg constructor;
            // by then onAttach has already set activity.
            if (adapter == null && activity != null) {
                adapter = activity.adapter;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Runs only after a system recreation. The attaching context is cast to this activity,
            // and the current status flags become the initial check states.
            if (activity == null) {
                activity = (TakeAttdStudentsListActivity) context;
                presentInitial = activity.filterPresent;
                absentInitial = activity.filterAbsent;
                halfDayInitial = activity.filterHalfDay;
                lateInitial = activity.filterLate;
                excusedInitial = activity.filterExcused;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.filter_attendance, container, false);
            getDialog().setTitle(getResources().getString(R.string.filter));
            presentCheckBox = view.findViewById(R.id.cb_filter_present);
            absentCheckBox = view.findViewById(R.id.cb_filter_absent);
            halfDayCheckBox = view.findViewById(R.id.cb_filter_half_day);
            lateCheckBox = view.findViewById(R.id.cb_filter_late);
            excusedCheckBox = view.findViewById(R.id.cb_filter_excussed);

            // The boxes start from the flags captured at creation, not from live activity values.
            presentCheckBox.setChecked(presentInitial);
            absentCheckBox.setChecked(absentInitial);
            halfDayCheckBox.setChecked(halfDayInitial);
            lateCheckBox.setChecked(lateInitial);
            excusedCheckBox.setChecked(excusedInitial);

            submitButton = view.findViewById(R.id.btn_filter_submit);
            submitButton.setOnClickListener(submitListener);
            resetButton = view.findViewById(R.id.btn_filter_reset);
            resetButton.setOnClickListener(resetListener);

            return view;
        }

        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are written to the activity before validation. So when every box is
                // cleared, the activity is left with all five false while the dialog stays open
                // with a warning.
                activity.filterPresent = presentCheckBox.isChecked();
                activity.filterAbsent = absentCheckBox.isChecked();
                activity.filterHalfDay = halfDayCheckBox.isChecked();
                activity.filterLate = lateCheckBox.isChecked();
                activity.filterExcused = excusedCheckBox.isChecked();

                if (!(activity.filterPresent || activity.filterAbsent || activity.filterHalfDay || activity.filterLate || activity.filterExcused)) {
                    AppUtils.showMessage("", getResources().getString(
                            R.string.dialog_select_atleast_one_filter), 2,
                            activity);
                } else {
                    // In search mode the name filter is re-run with the stored query and the new
                    // flags, so both filters hold together. Otherwise only the status filter is
                    // applied.
                    if (adapter.isFiltered()) {
                        adapter.filterByName(activity.searchQuery, activity.filterPresent, activity.filterAbsent, activity.filterHalfDay, activity.filterLate, activity.filterExcused);
                    } else {
                        adapter.setFilterStatus(activity.filterPresent, activity.filterAbsent, activity.filterHalfDay, activity.filterLate, activity.filterExcused);
                    }
                    dismiss();
                }
            }
        };

        View.OnClickListener resetListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset turns every status back on, applies it the same way as submit, and closes
                // the dialog without waiting for confirmation.
                activity.filterPresent = true;
                activity.filterAbsent = true;
                activity.filterHalfDay = true;
                activity.filterLate = true;
                activity.filterExcused = true;
                if (adapter.isFiltered()) {
                    adapter.filterByName(activity.searchQuery, activity.filterPresent, activity.filterAbsent, activity.filterHalfDay, activity.filterLate, activity.filterExcused);
                } else {
                    adapter.setFilterStatus(activity.filterPresent, activity.filterAbsent, activity.filterHalfDay, activity.filterLate, activity.filterExcused);
                }
                dismiss();
            }
        };
    }

    /**
     * Snapshots the browsing state only on the first search, so running a second search in a row
     * keeps the snapshot from before any search. Raising filtersChanged makes loadCourseUsers
     * clear the displayed rows, and the request starts from offset 0.
     */
    public void searchUsers(String query) {
        if (!adapter.isFiltered()) {
            saveFilterValues();
        }
        adapter.setFiltering(true);
        filtersChanged = true;
        offSet = 0;
        loadCourseUsers(filterStandard, filterDivision, filterGender, query, filterExcludedGroupId, 0);
    }

    private void saveFilterValues() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("setFilterValues :: hasMore [" + hasMore + "], offSet [" + offSet
                    + "], filterStandard [" + filterStandard + "], filterDivision [" + filterDivision
                    + "], filterGender [" + filterGender + "], filterExcludedGroupId [" + filterExcludedGroupId + "]");
        }
        // Entering search resets every status flag to true. Only the group filters and paging
        // state are snapshotted, so the earlier status choices are not restored afterwards.
        filterPresent = true;
        filterAbsent = true;
        filterHalfDay = true;
        filterLate = true;
        filterExcused = true;
        oldFilterStandard = filterStandard;
        oldFilterDivision = filterDivision;
        oldFilterGender = filterGender;
        oldFilterExcludedGroupId = filterExcludedGroupId;
        // Example: after two scroll loads, offSet 200 and hasMore 1 are saved here, so clearing
        // the search resumes paging from 200.
        oldHasMore = hasMore;
        oldOffSet = offSet;
    }

    public void restoreFilterValues() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("getOldFilterValues :: oldHasMore [" + oldHasMore
                    + "], oldOffset [" + oldOffSet + "], oldFilterStandard [" + oldFilterStandard
                    + "], oldFilterDivision [" + oldFilterDivision + "], oldFilterGender ["
                    + oldFilterGender + "], oldFilterExcludedGroupId [" + oldFilterExcludedGroupId + "]");
        }
        // Only the fields are restored; the rows shown are whatever the adapter holds after its
        // own filtering.
        filterStandard = oldFilterStandard;
        filterDivision = oldFilterDivision;
        filterGender = oldFilterGender;
        filterExcludedGroupId = oldFilterExcludedGroupId;
        hasMore = oldHasMore;
        offSet = oldOffSet;
    }

    /**
     * Opens the progress dialog only when no shimmer is showing. On success with an accepted
     * status it replaces the four id lists, merges them into the map, and then requests the first
     * user page. On any other reply it only stops the shimmer, and the user list is not requested.
     */
    public void fetchAttendance() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("getAttendance :: courseId [" + courseId + "]");
        }
        if(!shimmerActive) showProgressDialog();
        ApiClient.getService().getAttandanceTeacher(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(),courseId,
                String.valueOf(startTime), "").enqueue(new Callback<GetAttdTeacherResponse>() {
            @Override
            public void onResponse(Call<GetAttdTeacherResponse> call, Response<GetAttdTeacherResponse> response) {
                dismissProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    if (!ResponseStatus.isNotOk("", response.body().getStatus())) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("AbsentIds : " + response.body().getData().getAbsentIds());
                            Logger.log("EscussedIds : " + response.body().getData().getEscussedIds());
                            Logger.log("HalfdayIds : " + response.body().getData().getHalfdayIds());
                            Logger.log("LateIds : " + response.body().getData().getLateIds());
                        }
                        // The casts require the protocol getters to return ArrayList instances;
                        // any other List type would throw a ClassCastException here.
                        absentIds = (ArrayList<String>) response.body().getData().getAbsentIds();
                        lateIds = (ArrayList<String>) response.body().getData().getLateIds();
                        halfDayIds = (ArrayList<String>) response.body().getData().getHalfdayIds();
                        escussedIds = (ArrayList<String>) response.body().getData().getEscussedIds();
                        mergeStatusLists();
                        if (!TextUtils.isEmpty(courseId)) {
                            loadCourseUsers(filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offSet);
                        }
                    } else if (shimmerActive) {
                        stopShimmer();
                    }
                } else if (shimmerActive) {
                    stopShimmer();
                }
            }
            @Override
            public void onFailure(Call<GetAttdTeacherResponse> call, Throwable t) {
                dismissProgressDialog();
                if (shimmerActive) {
                    stopShimmer();
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }
                // The message is shown even though the shimmer was just cleared; with no users
                // requested, the list stays empty.
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" +  getResources().getString(R.string.check_internet_connection), 1, TakeAttdStudentsListActivity.this);
            }
        });
    }

    /**
     * True while the placeholder rows are showing. Both request methods read it to choose between
     * the shimmer and the progress dialog.
     */
    private boolean shimmerActive = false;

    private void startShimmer() {
        if(Logger.isLoggable(Log.INFO)){Logger.log("startShimmerAnimation [" + recyclerView + "]");}
        // The flag is set even when the view is null, so the progress dialog is still suppressed
        // in that case.
        if(recyclerView!=null) recyclerView.showShimmerAdapter();
        shimmerActive = true;
    }

    private void stopShimmer() {
        if(Logger.isLoggable(Log.INFO)){Logger.log("stopShimmerAnimation [" + recyclerView + "]");}
        if(recyclerView!=null) recyclerView.hideShimmerAdapter();
        shimmerActive = false;
    }

    // Records the stored status of every non-present user and collects their ids
    private void mergeStatusLists() {
        // For each list in turn (absent, late, half-day, excused), an id gets a status only if the
        // map has none yet, so an existing entry wins. An id found in two lists keeps the status
        // of the list read first. For example, u7 in both the absent and the late lists becomes
        // "A" and is added to presentIds twice.
        if (absentIds != null && absentIds.size() >= 0) {
            for (int i = 0; i < absentIds.size(); i++) {

                if (!statusByUserId.containsKey(absentIds.get(i))) {
                    statusByUserId.put(absentIds.get(i), "A");
                }
                presentIds.add(absentIds.get(i));
            }
        }
        if (lateIds != null && lateIds.size() >= 0) {
            for (int i = 0; i < lateIds.size(); i++) {

                if (!statusByUserId.containsKey(lateIds.get(i))) {
                    statusByUserId.put(lateIds.get(i), "L");
                }
                presentIds.add(lateIds.get(i));
            }
        }
        if (halfDayIds != null && halfDayIds.size() >= 0) {
            for (int i = 0; i < halfDayIds.size(); i++) {

                if (!statusByUserId.containsKey(halfDayIds.get(i))) {
                    statusByUserId.put(halfDayIds.get(i), "H");
                }
                presentIds.add(halfDayIds.get(i));
            }
        }
        if (escussedIds != null && escussedIds.size() >= 0) {
            for (int i = 0; i < escussedIds.size(); i++) {

                if (!statusByUserId.containsKey(escussedIds.get(i))) {
                    statusByUserId.put(escussedIds.get(i), "E");
                }
                presentIds.add(escussedIds.get(i));
            }
        }
    }

    /**
     * The offSet parameter shadows the field, and the failure callback reads this parameter. Of
     * the filter arguments, only search reaches the request; the four slots after courseId are
     * sent as null, followed by the fixed values "S" and 0.
     */
    public void loadCourseUsers(String filterStandard, String filterDivision, String filterGender, String search, String filterExcludedGroupId, int offSet) {
        // A pending search clears the rows on display before the request is sent, so the results
        // replace the list instead of being added to it.
        if(adapter!= null && filtersChanged){
            adapter.clearDisplayed();
            if(shimmerActive){
                stopShimmer();
            }
            filtersChanged = false;
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("getCourseUsers :: courseId [" + courseId + "]");
        }

        if(!shimmerActive) showProgressDialog();
        ApiClient.getService().getCourseUsers(PreferenceStore.getAuthId(),
                PreferenceStore.getUserSchoolId(),
                PreferenceStore.getUserId(), courseId, null, null, null, null, search, "S",
                offSet, 0).enqueue(new Callback<GetCourseUsersResponse>() {
            @Override
            public void onResponse(Call<GetCourseUsersResponse> call, Response<GetCourseUsersResponse> response) {
                // The dialog and shimmer are cleared on any reply, including error statuses, so a
                // rejected page never leaves the loading state on screen.
                dismissProgressDialog();
                if(shimmerActive){
                    stopShimmer();
                }
                if (response.isSuccessful() && response.body() != null) {
                    if (!ResponseStatus.isNotOk("", response.body().getStatus())) {
                        if (Logger.isLoggable(Log.INFO) && response.body().getData() != null) {
                            Logger.log("CourseUsers : " + response.body().getData().getUsers());
                        }
                        if (response.body().getData() != null) {
                            // hasMore and the scroll flag are updated only when the reply carries
                            // data. A reply without data leaves scrollLoading true, so no further
                            // scroll loads start.
                            hasMore = response.body().getData().getHasMore();
                            scrollLoading = false;
                            ArrayList<CourseUser> courseUsers = new ArrayList<CourseUser>();
                            // A missing users list becomes an empty list, so showCourseUsers still
                            // refreshes the empty state.
                            if(response.body().getData().getUsers()!=null) courseUsers = (ArrayList<CourseUser>) response.body().getData().getUsers();
                            showCourseUsers(courseUsers);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<GetCourseUsersResponse> call, Throwable t) {
                dismissProgressDialog();
                if(shimmerActive){
                    stopShimmer();
                }
                // Only a scroll load is rolled back. Example: offSet 200 was requested and failed,
                // so the field returns to 100 and the next scroll asks for 200 again.
                if (scrollLoading) {
                    scrollLoading = false;
                    TakeAttdStudentsListActivity.this.offSet = offSet - pageSize;
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, TakeAttdStudentsListActivity.this);
            }
        });
    }
}
