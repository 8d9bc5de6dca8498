/*
 * Shows the posts of one course in a paged list and serves as the hub for actions on that course.
 * Course data comes from the launch extras or, when the instance is reused, from onNewIntent;
 * setupContent then builds the list, its scroll paging and click routing, and starts the first
 * load. loadPosts fetches pages of ten at the shared offset, while hasMore, scrollLoading and the
 * saved old values coordinate scrolling, refresh and server search. Floating buttons and the
 * options menu open child screens, and onActivityResult applies their results to the list, the
 * header and, where registered, the feature tab screen.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetCoursesResponse;
import com.dorvono.protocol.GetPostsResponse;
import com.dorvono.protocol.Post;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.CourseFilterFragment;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.dorvono.network.ApiClient;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class PostMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Floating menu for the create actions; it slides off screen while scrolling down, and onClick
     * collapses it after each button press.
     */
    FloatingActionsMenu fabMenu;
    FloatingActionButton fabAddPost, fabAddEvent, fabCreateExam, fabAttendance;
    RelativeLayout fabBackground;
    PostAdapter postAdapter;
    ImageView courseImage;
    ShimmerRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    String courseId;
    private Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    RelativeLayout emptyLayout;
    TextView emptyText;
    ImageView emptyImage;
    Course course;
    /**
     * Paging state saved by saveFilterValues before a server search replaces the list, and put
     * back by restoreFilterValues when the query is cleared.
     */
    private int oldHasMore, oldOffset;
    /**
     * Scroll snapshot taken on each downward scroll and checked against visibleThreshold to decide
     * when the next page is requested.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    ProgressDialog progressDialog = null;
    ProgressBar progressBar = null;
    String courseName = "";
    String courseImageUrl = "";
    String courseImageName = "";
    /**
     * Role of the user in this course, -1 until the extras or onNewIntent set it. Role 1 or 2
     * unlocks the create buttons, and only role 1 gets the attendance button.
     */
    int courseRole = -1;
    SearchView searchView = null;
    /**
     * Set once the user blocks a post creator; after that, back navigation and every options item
     * report result -1 with extra_is_user_blocked instead of the course result.
     */
    boolean isUserBlocked = false;
    /**
     * Pixels scrolled since the floating menu last changed state, counted only in the direction
     * that would toggle it.
     */
    private int scrolledDistance = 0;
    public boolean isFabVisible = true;
    /**
     * True while a scroll-triggered page request is outstanding, which blocks further scroll
     * requests; cleared by a data response or by releasePageRequest.
     */
    private boolean scrollLoading = false;
    /**
     * Copied from each response; only the value 1 lets scrolling ask for another page, so it stays
     * 0 until the first page answers.
     */
    private int hasMore = 0;
    /**
     * Start index of the last requested page, stepped in tens to match the page size of 10 sent in
     * loadPosts.
     */
    private int offset = 0;
    private String searchQuery = "";
    /**
     * Set to 1 from extra_isFromNotification in onNewIntent; back navigation passes it to the
     * parent, and onNewIntent reloads the feed when it is 1.
     */
    int isFromNotification = 0;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * True from startShimmer to stopShimmer, which marks the first load of a list; loadPosts uses
     * it to choose between the small progress bar and the cached fallback.
     */
    private boolean isShimmerShowing = false;
    /**
     * Maps a course id to the time slots of that course that fall on today's weekday, each stored
     * as start - end; filled by updateAttendanceVisibility and read by the attendance button.
     */
    final HashMap<String, ArrayList<String>> dayCourseTimeList = new HashMap<>();

    /**
     * Asks for confirmation before blocking the creator of the given post; cancel only dismisses
     * the dialog.
     */
    private void showBlockUserDialog(final Post post) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user)).setMessage(getResources().getString(R.string.msg_confirm_block)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // This flag makes back navigation and the options items report the block to the
                // caller.
                PostMainActivity.this.isUserBlocked = true;
                PreferenceStore.addBlockedUser(post.getCreatorId());
                PostAdapter postAdapter = PostMainActivity.this.postAdapter;
                postAdapter.replacePosts(AppUtils.filterBlockedPosts(postAdapter.getAllPosts()));
                // With fewer than five rows left, showEmptyView runs; it shows the empty layout
                // only when no rows remain and otherwise hides it.
                if (PostMainActivity.this.postAdapter.getItemCount() < 5) {
                    PostMainActivity postMainActivity = PostMainActivity.this;
                    postMainActivity.showEmptyView(postMainActivity.getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);
                }
                AppUtils.showMessage("", PostMainActivity.this.getResources().getString(R.string.user_blocked), 1, PostMainActivity.this);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra_is_user_blocked", true);
                // -1 equals Activity.RESULT_OK; a later setResult, such as the one in
                // onBackPressed, replaces this result.
                PostMainActivity.this.setResult(-1, returnIntent);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Routes a search query: an empty query ends any search, and a non-empty one goes to the
     * server when isServerSearch is true or to the adapter's local filter otherwise.
     */
    private void filterPosts(String query, Boolean isServerSearch) {
        if (TextUtils.isEmpty(query)) {
            // Paging state was saved only when a server search started, so it is restored only in
            // that case; after a purely local filter, hasMore and offset stay as they are.
            if (this.postAdapter.isSearching()) {
                restoreFilterValues();
            }
            this.postAdapter.resetFilter();
            // With the query cleared, later scroll pages load without a search term.
            this.searchQuery = "";
            return;
        }
        if (isServerSearch) {
            searchPosts(query);
        } else {
            this.postAdapter.filter(query);
        }
    }

    /**
     * Starts a server-side search from offset 0; while the adapter is in searching mode, showPosts
     * replaces the list instead of appending to it.
     */
    private void searchPosts(String query) {

        // Paging state is saved only on the first submitted query, so a second query in a row
        // keeps the values from before any search began.
        if (!this.postAdapter.isSearching()) {
            saveFilterValues();
        }
        this.postAdapter.setSearching(true);
        this.searchQuery = query;
        this.offset = 0;
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), this.courseId, this.searchQuery, this.offset);
    }

    /**
     * Only role 1 gets the attendance button; every other role hides it.
     */
    private void setupAttendanceButton() {
        if (courseRole == 1) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // Formatting today's local date as dd-MM-yyyy drops the time of day before
            // parseGmtDateMillis turns it back into millis.
            long todayDate = AppUtils.parseGmtDateMillis(simpledateformat.format(Calendar.getInstance().getTime()), "dd-MM-yyyy");
            updateAttendanceVisibility(todayDate);
        } else {
            fabAttendance.setVisibility(View.GONE);
        }
    }

    /**
     * Finds this course in the current user's cached course list, keeps its weekly slots for the
     * weekday of selectedDate, and shows the attendance button only when at least one slot
     * matches.
     */
    private void updateAttendanceVisibility(long selectedDate) {
        // A GMT calendar reads the weekday in the same zone in which the millis were parsed.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(selectedDate);
        String crsDay = TakeAttdSelectCourseActivity.toCalendarDayName(cal.get(Calendar.DAY_OF_WEEK));

        if (Logger.isLoggable(Log.INFO)) Logger.debug("selected day is [" + crsDay + "]");

        // Courses come from the response cached for this user id; with no cache the map gets no
        // entry and the button stays hidden.
        GetCoursesResponse courseResponse = PreferenceStore.getCourseResponse(PreferenceStore.getUserId());
        if (courseResponse != null
                && courseResponse.getData() != null
                && courseResponse.getData().getCourses() != null) {
            for (int i = 0; i < courseResponse.getData().getCourses().size(); i++) {
                Course tempCrs = courseResponse.getData().getCourses().get(i);

                if (tempCrs != null && tempCrs.getCourseId().equals(courseId)) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.debug("Course name [" + tempCrs.getCourseName() + "] , id [" + tempCrs.getCourseId() + "]");
                    if (tempCrs.getWeeklyTime() != null && tempCrs.getWeeklyTime().size() > 0) {

                        final ArrayList<String> courseWeekTimeList = new ArrayList<>();
                        // collect the time slots of this course that fall on the selected day
                        for (int z = 0; z < tempCrs.getWeeklyTime().size(); z++) {
                            String weekTime = tempCrs.getWeeklyTime().get(z);
                            if (Logger.isLoggable(Log.INFO)) Logger.debug("weekTime [" + weekTime + "]");
                            // Each slot must split into exactly three parts. For example,
                            // Monday-09:00-10:00 gives day Monday and the stored time 09:00 -
                            // 10:00; a slot with any other number of dashes is skipped.
                            String[] split = weekTime.split("-");
                            if (Logger.isLoggable(Log.INFO)) Logger.debug("weekTime split [" + split.length + "]");

                            if (split != null && split.length == 3) {
                                String crsDayName = split[0];
                                // Case is ignored, so MONDAY and monday both match the day name
                                // from toCalendarDayName.
                                if (crsDayName.toLowerCase().equalsIgnoreCase(crsDay)) {
                                    String crsTime = split[1] + " - " + split[2];
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.debug("Time :: day [" + crsDayName + "], time [" + crsTime + "]");

                                    courseWeekTimeList.add(crsTime);
                                }
                            }
                        }
                        // An entry is written only when at least one slot matched; a later call
                        // with matches overwrites this course's list, and a call without matches
                        // leaves any earlier entry in place.
                        if (courseWeekTimeList.size() > 0) {
                            dayCourseTimeList.put(tempCrs.getCourseId(), courseWeekTimeList);
                        }
                    }
                }
            }
        }

        if (Logger.isLoggable(Log.INFO)) Logger.debug("Attendance :: mDayCourseTimeList [" + dayCourseTimeList.size() + "]");

        // The click handler is attached only when the button is shown; onClick then opens a course
        // picker for several slots or the student list for a single slot.
        if (dayCourseTimeList.containsKey(courseId)) {
            ArrayList<String> crsTimeList = dayCourseTimeList.get(courseId);
            if (crsTimeList.size() > 0) {
                fabAttendance.setOnClickListener(this);
                fabAttendance.setVisibility(View.VISIBLE);
            } else {
                fabAttendance.setVisibility(View.GONE);
            }
        } else {
            fabAttendance.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the offset step of a page request that brought no page, so that scrolling can ask for
     * it again.
     */
    private void releasePageRequest(int requestedOffset) {
        if (scrollLoading) {
            scrollLoading = false;
            // Example: a scroll request moved offset from 10 to 20; if that page brings nothing,
            // offset goes back to 10, so the next threshold crossing asks for 20 again. Initial,
            // refresh and search loads never set scrollLoading, so this leaves them alone.
            offset = requestedOffset - 10;
        }
    }

    /**
     * Fetches one page of up to ten posts for the course at the given offset, with an optional
     * search text, and passes successful data to showPosts.
     */
    private void loadPosts(String accessToken, String userId, String courseId, String search, int offset) {
        // Offline: the shimmer is replaced with posts cached in PostStore for this course, but
        // only on the initial load. A failed page load leaves the current list alone and releases
        // scrollLoading and the offset step.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            this.progressBar.setVisibility(View.GONE);
            if (this.isShimmerShowing) {
                stopShimmer();
                // The literal "1" matches the one showPosts uses when it writes to PostStore, so
                // this reads back the posts stored by earlier loads.
                ArrayList<Post> cachedPosts = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "1", courseId);
                if (this.postAdapter != null) {
                    this.postAdapter.addPosts(cachedPosts);
                }
            }
            // The no-connection message appears only if the list is still empty after the cache
            // fallback.
            showEmptyView(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            this.swipeRefreshLayout.setRefreshing(false);
            releasePageRequest(offset);
            return;
        }
        // Without a course id no request is made; on the first load the same cache fallback runs,
        // and the empty view asks the user to try again.
        if (TextUtils.isEmpty(courseId)) {
            this.progressBar.setVisibility(View.GONE);
            if (this.isShimmerShowing) {
                stopShimmer();
                ArrayList<Post> cachedPosts = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "1", courseId);
                if (this.postAdapter != null) {
                    this.postAdapter.addPosts(cachedPosts);
                }
            }
            showEmptyView(getResources().getString(R.string.try_again), R.drawable.ic_image_postempty);
            this.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The shimmer already marks a first load, so the small progress bar appears only when no
        // shimmer is showing, as for scroll pages and server searches.
        if (!this.isShimmerShowing) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        // This page size of 10 must match the step of 10 used for offset when scrolling, in
        // releasePageRequest and in onActivityResult.
        ApiClient.getService().getPostsResponse(accessToken, userId, courseId, search, offset, 10).enqueue(new retrofit2.Callback<GetPostsResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetPostsResponse> call, retrofit2.Response<GetPostsResponse> response) {
                PostMainActivity.this.swipeRefreshLayout.setRefreshing(false);
                PostMainActivity.this.progressBar.setVisibility(View.GONE);
                // removeUnreadPost runs only for the response that ends the shimmer, whatever its
                // HTTP status.
                if (PostMainActivity.this.isShimmerShowing) {
                    PostMainActivity.this.stopShimmer();
                    PreferenceStore.removeUnreadPost(PreferenceStore.getUserId(), courseId, "");
                }
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("Data: " + response.body().getData());
                        }
                        GetPostsResponse.Data respData = response.body().getData();
                        if (respData != null) {
                            // hasMore decides whether scrolling may ask for another page; clearing
                            // scrollLoading here makes the releasePageRequest call below do
                            // nothing, so the offset step is kept.
                            PostMainActivity.this.hasMore = respData.getHasMore();
                            PostMainActivity.this.scrollLoading = false;
                            ArrayList<Post> posts = (ArrayList<Post>) respData.getPosts();
                            PostMainActivity.this.showPosts(posts);
                        }
                    }
                }
                // Also reached for unsuccessful HTTP responses and for bodies without data; in
                // those cases the offset step of a scroll request is taken back.
                releasePageRequest(offset);
            }

            @Override
            public void onFailure(retrofit2.Call<GetPostsResponse> call, Throwable t) {
                releasePageRequest(offset);
                PostMainActivity.this.progressBar.setVisibility(View.GONE);
                PostMainActivity.this.swipeRefreshLayout.setRefreshing(false);
                if (PostMainActivity.this.isShimmerShowing) {
                    PostMainActivity.this.stopShimmer();
                }
                // The timeout message shows only when the list has no rows, because showEmptyView
                // hides the empty layout otherwise.
                PostMainActivity.this.showEmptyView(PostMainActivity.this.getResources().getString(R.string.server_time_out), R.drawable.ic_timeout_100);
            }
        });
    }

    /**
     * Pull-to-refresh: ends any search, collapses the search field and reloads from the first page
     * behind the shimmer.
     */
    private void refreshPosts() {
        // filterPosts with an empty query may restore the saved offset, so offset is set to 0
        // right after it.
        filterPosts("", Boolean.FALSE);
        this.offset = 0;
        SearchView searchView = this.searchView;
        if (!(searchView == null || searchView.isIconified())) {
            this.searchView.setIconified(true);
        }
        this.emptyLayout.setVisibility(View.GONE);

        // show shimmer
        startShimmer();
        // The list is emptied before the request because showPosts appends outside search mode;
        // without this, page 0 would be added after the old rows.
        this.postAdapter.clearPosts();
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), this.courseId, this.searchQuery, this.offset);
    }

    /**
     * Only a successful, OK-status response finishes with result code 10 and the removed course.
     * Any other response dismisses the progress dialog and shows an error message.
     */
    private void deleteCourse(final Course course) {
        ApiClient.getService().removeCourse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), course.getCourseId()).enqueue(new retrofit2.Callback<BaseResponse>() {

            // A failure adds the check-connection line to the message that a rejected response
            // shows.
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                PostMainActivity.this.dismissProgressDialog();
                AppUtils.showMessage("", PostMainActivity.this.getResources().getString(R.string.alert_something_wrong) + "\n" + PostMainActivity.this.getResources().getString(R.string.dialog_course_not_remove_successfully) + "\n" + PostMainActivity.this.getResources().getString(R.string.check_internet_connection), 2, PostMainActivity.this);
            }

            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    // ResponseStatus.isNotOk judges the body's message and status, so a successful
                    // HTTP code alone does not count as removed.
                    if (response.body() != null && !ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {

                        if (Logger.isLoggable(Log.INFO))
                            Logger.debug("delete Course : success id[" + course.getCourseId() + "]");

                        // Dismissed before finish, since a dialog still showing when the activity
                        // is destroyed leaks its window.
                        PostMainActivity.this.dismissProgressDialog();

                        Toast.makeText(PostMainActivity.this, PostMainActivity.this.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.putExtra("extra_is_course_removed", true);
                        intent.putExtra("extra_course_object", course);
                        PostMainActivity.this.setResult(10, intent);
                        PostMainActivity.this.finish();
                        return;
                    }
                }
                PostMainActivity.this.dismissProgressDialog();
                AppUtils.showMessage("", PostMainActivity.this.getResources().getString(R.string.alert_something_wrong) + "\n" + PostMainActivity.this.getResources().getString(R.string.dialog_course_not_remove_successfully), 2, PostMainActivity.this);
            }
        });
    }

    /**
     * Uses the copy saved in the course image directory when it decodes, otherwise downloads
     * courseImageUrl through Glide; with no URL the placeholder is shown without looking for the
     * file.
     */
    private void loadCourseImage() {
        if (TextUtils.isEmpty(this.courseImageUrl)) {
            this.courseImage.setImageDrawable(getResources().getDrawable(R.drawable.course_default_placeholder));
            return;
        }

        Bitmap courseBitmap = AttachmentUtils.loadSampledBitmap(AppUtils.getCourseImageDir(), this.courseImageName);

        if (Logger.isLoggable(Log.INFO)) Logger.debug("courseBitmap : " + courseBitmap);

        if (courseBitmap != null) {
            this.courseImage.setImageBitmap(courseBitmap);
        } else {
            AppUtils.loadImageGlide(this.courseImageUrl, this.courseImage, 2, this.courseImageName, this);
        }
    }

    /**
     * Sets the name on both the action bar and the collapsing toolbar, because the collapsing
     * layout draws its own title.
     */
    private void setCourseTitle() {
        Logger.debug("mCourseName : " + this.courseName);
        getSupportActionBar().setTitle(this.courseName);
        this.collapsingToolbar.setTitle(this.courseName);
    }

    /**
     * Snapshot of paging state taken before a server search resets offset to 0.
     */
    private void saveFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.debug("setFilterValues :: hasMore [" + this.hasMore + "], offSet [" + this.offset + "]");
        this.oldHasMore = this.hasMore;
        this.oldOffset = this.offset;
    }

    /**
     * The dialog cannot be cancelled by tapping outside; only Delete proceeds, showing the
     * progress dialog that deleteCourse dismisses when its request completes.
     */
    private void confirmDeleteCourse(final Course course) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.dialog_course_delete)).setCancelable(false).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                PostMainActivity.this.showProgressDialog();
                PostMainActivity.this.deleteCourse(course);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * A dialog is created only while the activity is alive and none is already showing, so
     * repeated taps do not stack dialogs.
     */
    private void showProgressDialog() {
        if (!AppUtils.isActivityGone(this) && (this.progressDialog == null || !this.progressDialog.isShowing())) {
            this.progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (this.progressDialog != null) {
                this.progressDialog.show();
            }
        }
    }

    /**
     * Swaps in the placeholder adapter and marks a first load; the flag is set even when
     * recyclerView is null.
     */
    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.debug("startShimmerAnimation [" + this.recyclerView + "]");
        if (this.recyclerView != null) this.recyclerView.showShimmerAdapter();

        this.isShimmerShowing = true;
    }

    /**
     * Dismissal errors are logged, and the field is cleared in finally so the next
     * showProgressDialog creates a fresh dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            this.progressDialog = null;
        }
    }

    /**
     * Restores the real adapter and clears the first-load flag, which also stops loadPosts from
     * using the cache fallback again.
     */
    private void stopShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.debug("stopShimmerAnimation [" + this.recyclerView + "]");

        if (this.recyclerView != null) this.recyclerView.hideShimmerAdapter();

        this.isShimmerShowing = false;
    }

    /**
     * Builds the list for the current course: header, image viewer, scroll paging, a new adapter,
     * the first page load, and click and menu routing. It runs again from onNewIntent after the
     * scroll listeners are cleared, because each call adds another listener.
     */
    private void setupContent() {
        setCourseTitle();
        loadCourseImage();

        this.courseImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The full image opens only when its file is already on disk; a name without a
                // downloaded file does nothing.
                if (!TextUtils.isEmpty(PostMainActivity.this.courseImageName)) {
                    File file = new File(AppUtils.getCourseImageDir(), PostMainActivity.this.courseImageName);

                    Attachment attachment = new Attachment();
                    attachment.setFilePath(file.getAbsolutePath());
                    attachment.setFile(file);
                    attachment.setFileName(file.getName());
                    attachment.setFileUrl(PostMainActivity.this.courseImageUrl);

                    ArrayList<Attachment> attachments = new ArrayList<>();
                    if (file.exists()) {
                        attachments.add(attachment);

                        Intent intent = new Intent(PostMainActivity.this, ViewImageActivity.class);
                        intent.putExtra("extra_attachment_array", attachments);
                        intent.putExtra("extra_attachment_obj", attachment);
                        intent.putExtra("extra_course_name", PostMainActivity.this.courseName);
                        PostMainActivity.this.startActivity(intent);
                    }
                }
            }
        });

        // A fixed size lets RecyclerView skip measuring itself again when items change.
        this.recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // hide the fab menu while scrolling down, show it again when scrolling up
                if (PostMainActivity.this.scrolledDistance > 20 && PostMainActivity.this.isFabVisible) {
                    // The menu slides down by its height plus its bottom margin, so it moves fully
                    // below the screen edge.
                    int bottomMargin = ((CoordinatorLayout.LayoutParams) PostMainActivity.this.fabMenu.getLayoutParams()).bottomMargin;
                    PostMainActivity.this.fabMenu.animate().translationY(((float) PostMainActivity.this.fabMenu.getHeight()) + ((float) bottomMargin)).setInterpolator(new AccelerateInterpolator(2.0f)).start();
                    PostMainActivity.this.isFabVisible = false;
                    PostMainActivity.this.scrolledDistance = 0;
                } else if (PostMainActivity.this.scrolledDistance < -20 && !PostMainActivity.this.isFabVisible) {
                    PostMainActivity.this.fabMenu.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator(2.0f)).start();
                    PostMainActivity.this.isFabVisible = true;
                    PostMainActivity.this.scrolledDistance = 0;
                }

                // Distance accumulates only toward the other state. Example: while the menu is
                // visible, three scrolls of 8 px reach 24; the next call sees more than 20, hides
                // the menu and resets the distance to 0.
                if ((PostMainActivity.this.isFabVisible && dy > 0) || (!PostMainActivity.this.isFabVisible && dy < 0)) {
                    PostMainActivity.this.scrolledDistance += dy;
                }
                // Paging is checked only on downward scrolls.
                if (dy > 0) {
                    PostMainActivity.this.visibleItemCount = recyclerView.getChildCount();
                    PostMainActivity.this.totalItemCount = layoutManager.getItemCount();
                    PostMainActivity.this.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.debug("Comments onScrolledvisibleItemCount [" + PostMainActivity.this.visibleItemCount + "] , firstVisibleItem [" + PostMainActivity.this.firstVisibleItem + "], totalItemCount [" + PostMainActivity.this.totalItemCount + "]\nhasMore [" + PostMainActivity.this.hasMore + "], scrollLoading [" + PostMainActivity.this.scrollLoading + "]");
                    }

                    // Example: with 20 rows, the first visible row at 12 and 4 rows on screen, 16
                    // is at least 20 - 5, so the next page is requested.
                    if (PostMainActivity.this.firstVisibleItem + PostMainActivity.this.visibleItemCount >= PostMainActivity.this.totalItemCount - PostMainActivity.this.visibleThreshold) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.debug("setOnScrollChangeListener--> scrollLoading [" + PostMainActivity.this.scrollLoading + "], hasMore [" + PostMainActivity.this.hasMore + "]");

                        // scrollLoading is cleared when the response or failure arrives; a page
                        // that brings no data also takes its offset step back.
                        if (!PostMainActivity.this.scrollLoading && PostMainActivity.this.hasMore == 1) {
                            PostMainActivity.this.scrollLoading = true;
                            PostMainActivity.this.offset += 10;
                            PostMainActivity postMainActivity = PostMainActivity.this;
                            postMainActivity.loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PostMainActivity.this.courseId, PostMainActivity.this.searchQuery, PostMainActivity.this.offset);
                        }
                    }
                }
            }
        });

        // Each call creates an empty adapter and gives it the course name and role before it is
        // attached to the list.
        PostAdapter postAdapter = new PostAdapter(this, new ArrayList<Post>());
        this.postAdapter = postAdapter;
        postAdapter.setCourseName(this.courseName);
        this.postAdapter.setCourseRole(this.courseRole);
        this.recyclerView.setAdapter(this.postAdapter);

        // start shimmer
        startShimmer();

        // The first page loads at the current offset and searchQuery, which onNewIntent resets to
        // 0 and empty before it calls this again.
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), this.courseId, this.searchQuery, this.offset);

        this.postAdapter.setItemClickListener(new PostAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {

                if (Logger.isLoggable(Log.INFO)) Logger.debug("setOnClickListener position [" + position + "]");

                // If no post is found at the position, the click does nothing.
                Post post = PostMainActivity.this.postAdapter.getPost(position);

                if (Logger.isLoggable(Log.INFO)) Logger.debug("post :" + post);

                if (post != null) {

                    int id = view.getId();
                    // Both comment areas open the comment screen; the like count opens the like
                    // list, the reminder area opens the system calendar, and any other view opens
                    // the full post.
                    if (id != R.id.postmain_linear_comment
                            && id != R.id.postmain_linear_comment_count) {

                        if (id == R.id.postmain_linear_like_count) {
                            Intent intent = new Intent(PostMainActivity.this, LikeCommentActivity.class);
                            intent.putExtra("extra_like_comment_name", "Like");
                            intent.putExtra("extra_post_id", post.getPostId());
                            intent.putExtra("extra_course_id", post.getCourseId());
                            intent.putExtra("extra_comment_count", post.getCommentCount());
                            // Commenting is allowed only when the permissions text contains
                            // comment; an empty or missing text means no permission.
                            if (TextUtils.isEmpty(post.getPermissions()) || !post.getPermissions().contains("comment")) {
                                intent.putExtra("extra_comment_permission", false);
                            } else {
                                intent.putExtra("extra_comment_permission", true);
                            }

                            // Request 6 results carry the new comment count back to
                            // onActivityResult.
                            PostMainActivity.this.startActivityForResult(intent, 6);

                        } else if (id != R.id.post_add_reminder_layout) {
                            Intent intent = new Intent(PostMainActivity.this, PostViewActivity.class);
                            intent.putExtra("extra_post_id", post.getPostId());
                            intent.putExtra("extra_course_id", post.getCourseId());
                            intent.putExtra("extra_position", position);
                            intent.putExtra("extra_post_object", post);
                            intent.putExtra("extra_course_role", PostMainActivity.this.courseRole);
                            intent.putExtra("extra_course_name", PostMainActivity.this.postAdapter.courseName);
                            // Request 9 results report an edited, removed or blocked post.
                            PostMainActivity.this.startActivityForResult(intent, 9);

                        } else {
                            String eventName = post.getTitle();
                            String eventDesc = post.getDescription();
                            // Start and end times must be decimal millisecond strings; otherwise
                            // parseLong throws NumberFormatException.
                            long startMillis = Long.parseLong(post.getStartTime());
                            long endMillis = Long.parseLong(post.getEndTime());

                            Logger.info("eventName : " + eventName + "eventDesc : " + eventDesc + "startMillis : " + startMillis + " endMillis : " + endMillis);

                            // ACTION_INSERT on the events URI opens the calendar app's new-event
                            // form filled from the post; nothing is saved until the user confirms
                            // it there.
                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setData(CalendarContract.Events.CONTENT_URI)
                                    .putExtra(CalendarContract.Events._ID, AppUtils.currentGmtMillis())
                                    .putExtra(CalendarContract.Events.TITLE, eventName)
                                    .putExtra(CalendarContract.Events.DESCRIPTION, eventDesc)
                                    .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID())
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
                            PostMainActivity.this.startActivity(intent);
                        }


                    } else {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.debug("onclicked postid :" + post.getPostId() + ", courseid : " + post.getCourseId());
                        Intent intent = new Intent(PostMainActivity.this, LikeCommentActivity.class);
                        intent.putExtra("extra_like_comment_name", "Comment");
                        intent.putExtra("extra_post_id", post.getPostId());
                        intent.putExtra("extra_course_id", post.getCourseId());
                        intent.putExtra("extra_comment_count", post.getCommentCount());
                        if (TextUtils.isEmpty(post.getPermissions()) || !post.getPermissions().contains("comment")) {
                            intent.putExtra("extra_comment_permission", false);
                        } else {
                            intent.putExtra("extra_comment_permission", true);
                        }

                        PostMainActivity.this.startActivityForResult(intent, 6);
                    }
                }
            }
        });

        this.postAdapter.setMenuListener(new PostAdapter.OnPostMenuListener() {
            public void onMenuClick(MenuItem item, Post post) {
                // Every post menu action needs a connection; offline, only the no-internet dialog
                // appears.
                if (!NetworkHelper.isNetworkAvailable(PostMainActivity.this)) {
                    NetworkHelper.showNoInternetDialog(PostMainActivity.this);
                } else {
                    switch (item.getItemId()) {
                        case R.id.menu_block:
                            PostMainActivity.this.showBlockUserDialog(post);
                            return;
                        case R.id.post_card_delete:
                            PostMainActivity.this.postAdapter.showDeletePostDialog(post);
                            return;
                        case R.id.post_card_edit:
                            Intent intent = new Intent(PostMainActivity.this, CreatePostActivity.class);
                            intent.putExtra("extra_post_object", post);
                            intent.putExtra("extra_course_name", PostMainActivity.this.courseName);
                            // Request 5 returns the edited post, which onActivityResult applies
                            // here and in the feature tab screen.
                            PostMainActivity.this.startActivityForResult(intent, 5);
                            return;
                        case R.id.post_card_flag_report:
                            AppUtils.reportInappropriate(PostMainActivity.this);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * Connects the dimming background to the floating menu and decides, from the role and the
     * course end date, which create buttons and whether the menu itself are visible. Runs on every
     * resume; an exception is logged and leaves the views as they were at that point.
     */
    private void updateFabVisibility() {
        try {
            this.fabBackground = (RelativeLayout) findViewById(R.id.fab_backgroundpost);
            this.fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                public void onMenuCollapsed() {
                    // The background is visible only while the menu is expanded.
                    if (PostMainActivity.this.fabBackground.getVisibility() == View.VISIBLE) {
                        PostMainActivity.this.fabBackground.setVisibility(View.INVISIBLE);
                    }
                }

                public void onMenuExpanded() {
                    if (PostMainActivity.this.fabBackground.getVisibility() == View.INVISIBLE) {
                        PostMainActivity.this.fabBackground.setVisibility(View.VISIBLE);
                    }
                }
            });

            this.fabBackground.setOnTouchListener(new View.OnTouchListener() {

                // A touch on the visible background collapses the menu and is consumed; while the
                // background is hidden, the touch passes through.
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (PostMainActivity.this.fabBackground.getVisibility() == View.VISIBLE) {
                        PostMainActivity.this.fabMenu.collapse();
                        return true;
                    }
                    return false;
                }
            });

            if (Logger.isLoggable(Log.INFO)) Logger.debug("mCourseRole Role [" + this.courseRole + "]");

            boolean isVisible = false;
            if (this.courseRole == 1 || this.courseRole == 2) {
                isVisible = true;

                this.fabAddPost.setOnClickListener(this);
                this.fabAddPost.setVisibility(View.VISIBLE);

                this.fabAddEvent.setOnClickListener(this);
                this.fabAddEvent.setVisibility(View.VISIBLE);

                this.fabCreateExam.setOnClickListener(this);
                this.fabCreateExam.setVisibility(View.VISIBLE);
            } else {
                this.fabAddPost.setVisibility(View.GONE);
                this.fabAddEvent.setVisibility(View.GONE);
                this.fabCreateExam.setVisibility(View.GONE);
            }

            // If the course end date, in millis, lies before the current GMT time, the whole menu
            // is hidden whatever the role.
            if (course != null && !TextUtils.isEmpty(course.getEndDate())) {
                long endDate = Long.parseLong(course.getEndDate());
                if (endDate < AppUtils.currentGmtMillis()) {
                    isVisible = false;
                    fabMenu.setVisibility(View.GONE);
                }
            }

            fabMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * While searching, a page replaces the list; otherwise it is appended after earlier pages.
     * Each non-null page is also written to PostStore, where the offline branch of loadPosts reads
     * it, and the empty view is updated in every case.
     */
    private void showPosts(ArrayList<Post> list) {
        if (list != null) {
            if (this.postAdapter.isSearching()) {
                this.postAdapter.setPosts(list);
            } else {
                this.postAdapter.addPosts(list);
            }

            PostStore.getInstance().insertOrUpdatePosts(list, PreferenceStore.getUserId(), "1");
        }
        showEmptyView(getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);
    }

    /**
     * Puts back the paging state saved before a server search, so scrolling continues the
     * unfiltered feed where it stopped.
     */
    public void restoreFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.debug("getOldFilterValues :: oldHasMore [" + this.oldHasMore + "], oldOffset [" + this.oldOffset + "]");
        this.hasMore = this.oldHasMore;
        this.offset = this.oldOffset;
    }

    /**
     * Shows the given message and image only when the adapter has no rows, and hides the empty
     * layout as soon as it has any; with no adapter nothing changes.
     */
    protected void showEmptyView(String msg, int resId) {
        if (this.postAdapter != null) {
            if (this.postAdapter.getItemCount() <= 0) {
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.emptyText.setText(msg);
                this.emptyImage.setImageResource(resId);
                return;
            }
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // From API 26 on, the base context is wrapped with the saved language before the activity
        // uses it; older versions keep the base context unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.setLocale(base, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(base);
        }
    }

    /**
     * Applies child screen results by request code: 9 post view, 4 create, 5 edit, 6 comments, 3
     * course edit, and 25 a redraw of the rows. Every code except 25 requires data, so a screen
     * that returns no data changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO))
            Logger.debug("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        if (requestCode == 9) {
            if (data != null) {
                // A block or result -1 from the post view restores the adapter data; with fewer
                // than five rows left, the next page is fetched to fill the screen. scrollLoading
                // stays false, so this request's offset step is not undone if the page comes back
                // empty.
                if (data.getBooleanExtra("extra_is_user_blocked", false) || resultCode == -1) {
                    this.postAdapter.restoreData();
                    if (this.postAdapter.getItemCount() < 5) {
                        this.offset += 10;
                        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), this.courseId, this.searchQuery, this.offset);
                    }

                } else {
                    // Otherwise the result may carry an edited post and a removed flag; a removal
                    // is also applied to the calendar list of the feature tab screen when that
                    // screen is registered under key 1.
                    Post editedPost = (Post) data.getExtras().getSerializable("extra_post_object");
                    Boolean isPostRemoved = data.getBooleanExtra("extra_is_post_removed", false);
                    if (Logger.isLoggable(Log.INFO)) Logger.debug("updated Post : " + editedPost);
                    if (editedPost != null) {
                        if (this.postAdapter != null) {
                            this.postAdapter.updatePost(editedPost);
                        }
                    }

                    if (Logger.isLoggable(Log.INFO)) Logger.debug("removedPost : " + isPostRemoved);
                    if (isPostRemoved) {
                        this.postAdapter.removePost2(editedPost);

                        HashMap<Integer, AppCompatActivity> dialogs = AttachConstants.dialogs;
                        if (dialogs.containsKey(1)) {
                            FeatureTabActivity featureScreen = (FeatureTabActivity) dialogs.get(1);
                            if (featureScreen != null && featureScreen.getCalendarFragment().eventAdapter != null) {
                                featureScreen.getCalendarFragment().eventAdapter.removeEvent(editedPost);
                            }
                        }

                        showEmptyView(getResources().getString(R.string.empty_post),  R.drawable.ic_image_postempty);
                    }
                }
            }

        } else if (requestCode == 4) {
            if (data != null) {

                if (Logger.isLoggable(Log.INFO)) {
                    Serializable createdPost = data.getExtras().getSerializable("extra_post_object");
                    Logger.debug("Created post : " + createdPost);
                }

                Post createdPost = (Post) data.getExtras().getSerializable("extra_post_object");
                if (Logger.isLoggable(Log.INFO))
                    Logger.debug("createdPost : " + createdPost + " , postAdapter : " + this.postAdapter);

                // The new post goes to the top of the posts tab of the feature screen registered
                // under key 1, then to the top of this list.
                FeatureTabActivity featureScreen = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                if (featureScreen != null && featureScreen.getPostsFragment().adapter != null) {
                    featureScreen.getPostsFragment().adapter.addPostAt(createdPost, 0);
                    featureScreen.getPostsFragment().recyclerView.scrollToPosition(0);
                }

                if (createdPost != null) {
                    if (this.postAdapter != null) {
                        this.postAdapter.addPostAt(createdPost, 0);
                        this.recyclerView.scrollToPosition(0);
                        showEmptyView(getResources().getString(R.string.empty_post),  R.drawable.ic_image_postempty);
                    }
                }
            }

        } else if (requestCode == 5) {
            if (data != null) {

                // An edited post replaces its row here and, in the feature screen, both its post
                // row and its event row.
                Post updatedPost = (Post) data.getExtras().getSerializable("extra_post_object");
                if (Logger.isLoggable(Log.INFO)) Logger.debug("updated Post : " + updatedPost);

                if (updatedPost != null) {
                    if (this.postAdapter != null) {
                        this.postAdapter.updatePost(updatedPost);

                        HashMap<Integer, AppCompatActivity> dialogs = AttachConstants.dialogs;
                        if (dialogs.containsKey(1)) {
                            FeatureTabActivity featureScreen = (FeatureTabActivity) dialogs.get(1);
                            if (featureScreen != null) {
                                if (featureScreen.getPostsFragment().adapter != null) {
                                    featureScreen.getPostsFragment().adapter.updatePost(updatedPost);
                                }
                                if (featureScreen.getCalendarFragment().eventAdapter != null) {
                                    featureScreen.getCalendarFragment().eventAdapter.updateEvent(updatedPost);
                                }
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 6) {
            if (data != null) {

                String postId = data.getExtras().getString("extra_post_id");
                String commentCount = data.getExtras().getString("extra_comment_count");
                if (Logger.isLoggable(Log.INFO))
                    Logger.debug("Created postid : " + postId + " , commentcount: " + commentCount);

                if (this.postAdapter != null) {

                    // The row is found by post id, and only its comment count is replaced.
                    Post post = this.postAdapter.findPostById(postId);
                    if (post != null) {
                        post.setCommentCount(commentCount);
                        this.postAdapter.updatePost(post);
                    }
                }
            }

        } else if (requestCode == 3) {
            if (data != null) {

                if (Logger.isLoggable(Log.INFO)) {
                    Serializable editCourse = data.getExtras().getSerializable("extra_course_object");
                    Logger.debug("Edited course : " + editCourse);
                }
                // A course edit result must carry the course object; its name, image name and URL
                // replace the current ones before the header is drawn again.
                Course editedCourse = (Course) data.getExtras().getSerializable("extra_course_object");
                this.course = editedCourse;
                this.courseName = editedCourse.getCourseName();
                this.courseImageName = editedCourse.getImageName();
                this.courseImageUrl = editedCourse.getImageUrl();

                setCourseTitle();

                loadCourseImage();
            }

        } else if (requestCode == 25) {
            this.postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first closes an open search, then collapses an expanded floating menu, and only then
     * navigates up to the parent with a result.
     */
    @Override
    public void onBackPressed() {
        if (this.searchView != null && !this.searchView.isIconified()) {
            this.searchView.setIconified(true);
            showEmptyView(getResources().getString(R.string.empty_post),  R.drawable.ic_image_postempty);
        } else if (this.fabMenu.isExpanded()) {
            this.fabMenu.collapse();
        } else {
            // getParentActivityIntent returns null when no parent is declared for this activity,
            // so the manifest must declare one.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (this.isUserBlocked) {
                upIntent.putExtra("extra_is_user_blocked", true);
                // A block takes priority over the course result; otherwise result code 3 returns
                // the current course, edited or not, with removed set to false.
                setResult(-1, upIntent);

            } else {
                upIntent.putExtra("extra_is_course_removed", false);
                if (this.course != null) {
                    upIntent.putExtra("extra_course_object", this.course);
                }
                setResult(3, upIntent);
            }

            if (this.isFromNotification == 1) {
                upIntent.putExtra("extra_isFromNotification", this.isFromNotification);
            }
            // CLEAR_TOP together with SINGLE_TOP brings back an existing parent instance instead
            // of stacking a new one.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // When this screen is not running in the app's own task, a new parent stack is built
            // instead of navigating up.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    /**
     * Handles the floating buttons, which all need a connection. Create post and create event both
     * open CreatePostActivity with request 4 and are told apart by extra_post_or_event, 3 for a
     * post and 4 for an event.
     */
    public void onClick(View v) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
        } else {

            Intent intent;
            switch (v.getId()) {
                case R.id.mycourse_fab_create_exam:
                    intent = new Intent(this, CreateExamActivity.class);
                    intent.putExtra("extra_course_id", this.courseId);
                    intent.putExtra("extra_course_name", this.courseName);
                    startActivityForResult(intent, 15);
                    break;
                case R.id.post_fab_add_event:
                    intent = new Intent(this, CreatePostActivity.class);
                    intent.putExtra("extra_post_or_event", 4);
                    intent.putExtra("extra_course_id", this.courseId);
                    intent.putExtra("extra_course_name", this.courseName);
                    startActivityForResult(intent, 4);
                    break;
                case R.id.post_fab_add_post:
                    intent = new Intent(this, CreatePostActivity.class);
                    intent.putExtra("extra_post_or_event", 3);
                    intent.putExtra("extra_course_id", this.courseId);
                    intent.putExtra("extra_course_name", this.courseName);
                    startActivityForResult(intent, 4);
                    break;

                // The slot list was filled for today's weekday by setupAttendanceButton.
                case R.id.post_fab_attendance:
                    SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    long todayDate = AppUtils.parseGmtDateMillis(simpledateformat.format(Calendar.getInstance().getTime()), "dd-MM-yyyy");

                    if (Logger.isLoggable(Log.INFO))
                        Logger.debug("Attendance :: mDayCourseTimeList [" + dayCourseTimeList.size() + "]");

                    if (dayCourseTimeList.containsKey(courseId)) {
                        ArrayList<String> crsTimeList = dayCourseTimeList.get(courseId);
                        // Several slots today send the user to pick one; exactly one slot goes
                        // straight to the student list with that slot's start time.
                        if (crsTimeList.size() > 1) {
                            Intent i = new Intent(this, TakeAttdSelectCourseActivity.class);
                            i.putExtra("extra_course_id", this.courseId);
                            startActivity(i);

                        } else if (crsTimeList.size() == 1) {
                            long startDateTimeInMillis = 0;

                            String courseTime = crsTimeList.get(0);
                            if (!TextUtils.isEmpty(courseTime)) {
                                // Stored slots have the form start - end, so splitting on the dash
                                // gives two parts; any other shape leaves the start time at 0.
                                String[] times = courseTime.split("-");
                                if (times != null && times.length == 2) {
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.debug("selectedCourseTime start [" + times[0] + "], end [" + times[1] + "]");

                                    String strDate = AppUtils.formatGmtTime(todayDate, "dd-MM-yyyy");
                                    if (Logger.isLoggable(Log.INFO)) Logger.debug("strDate [" + strDate + "]");

                                    // The date and the slot's start part are joined with a dash
                                    // and parsed with the pattern dd-MM-yyyy-HH:mm to get the slot
                                    // start in GMT millis.
                                    String strDateWithTime = strDate + "-" + times[0];
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.debug("strDateWithTime [" + strDateWithTime + "]");

                                    startDateTimeInMillis = AppUtils.parseGmtDateMillis(strDateWithTime, "dd-MM-yyyy-HH:mm");
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.debug("selectedDateMillisLast with crs time [" + startDateTimeInMillis + "]");
                                }
                            }

                            Intent i = new Intent(this, TakeAttdStudentsListActivity.class);
                            i.putExtra("extra_course_id", this.courseId);
                            i.putExtra("extra_time", startDateTimeInMillis);
                            startActivity(i);
                        }
                    }
                    break;

            }
        }

        // The menu collapses after any button press, even when offline.
        if (this.fabMenu != null) {
            this.fabMenu.collapse();
        }
    }

    /**
     * Reads the course from the launch extras, binds the views, and builds the content only when
     * extras exist; the attendance button is set up afterwards, using the role from those extras.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_main);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.course = (Course) bundle.getSerializable("extra_course_object");
            this.courseId = bundle.getString("extra_course_id");
            this.courseName = bundle.getString("extra_course_name");
            this.courseImageUrl = bundle.getString("extra_course_image_url");
            this.courseImageName = bundle.getString("extra_course_image_name");
            // A missing role extra yields 0, which matches none of the checks on courseRole.
            this.courseRole = bundle.getInt("extra_course_role");
        }

        if (Logger.isLoggable(Log.INFO)) Logger.debug("mCourseId: " + this.courseId);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.course_details_collapsing_toolbar);

        this.recyclerView = (ShimmerRecyclerView) findViewById(R.id.postmain_recycler);

        this.courseImage = (ImageView) findViewById(R.id.course_detail_image);

        this.emptyLayout = (RelativeLayout) findViewById(R.id.postempty);
        this.emptyText = (TextView) findViewById(R.id.text_msg);
        this.emptyImage = (ImageView) findViewById(R.id.postempty_image);

        this.progressBar = (ProgressBar) findViewById(R.id.post_progress);

        this.fabMenu = (FloatingActionsMenu) findViewById(R.id.post_fab_menu);
        this.fabAddPost = (FloatingActionButton) findViewById(R.id.post_fab_add_post);
        this.fabAddEvent = (FloatingActionButton) findViewById(R.id.post_fab_add_event);
        this.fabCreateExam = (FloatingActionButton) findViewById(R.id.mycourse_fab_create_exam);
        this.fabAttendance = (FloatingActionButton) findViewById(R.id.post_fab_attendance);

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Offline, a refresh shows the dialog and stops the spinner at once, so refreshPosts runs
        // only with a connection.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                if (!NetworkHelper.isNetworkAvailable(PostMainActivity.this)) {
                    NetworkHelper.showNoInternetDialog(PostMainActivity.this);
                    PostMainActivity.this.swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                PostMainActivity.this.refreshPosts();
            }
        });

        if (bundle != null) {
            setupContent();
        }

        setupAttendanceButton();
    }

    /**
     * Sets the titles and visibility of the course menu items from the course's type and role, and
     * connects the search field.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem menuCourseCardEdit = menu.findItem(R.id.course_card_edit);
        MenuItem menuCourseCardUsersList = menu.findItem(R.id.course_card_users_list);
        MenuItem menuCourseCardUsersAdd = menu.findItem(R.id.course_card_users_add);
        MenuItem menuCourseCardUsersRemove = menu.findItem(R.id.course_card_users_remove);
        MenuItem menuCourseAdminSelect = menu.findItem(R.id.course_admin_select);
        MenuItem menuCourseAdminRemove = menu.findItem(R.id.course_admin_remove);
        MenuItem menuDeleteCourse = menu.findItem(R.id.course_card_delete);
        MenuItem menuCourseInfo = menu.findItem(R.id.course_card_info);

        if (this.course != null) {
            // A course with weekly times counts as a course and one without as a group; this picks
            // the item titles and the mode passed to the edit screen.
            if (this.course.getWeeklyTime() == null || this.course.getWeeklyTime().size() <= 0) {
                this.course.setCourse(false);
            } else {
                this.course.setCourse(true);
            }

            if (this.course.isCourse()) {
                menuCourseCardEdit.setTitle(getResources().getString(R.string.edit_course));
                menuDeleteCourse.setTitle(getResources().getString(R.string.remove_course));
                menuCourseInfo.setTitle(getResources().getString(R.string.detail_course));
            } else {
                menuCourseCardEdit.setTitle(getResources().getString(R.string.edit_group));
                menuDeleteCourse.setTitle(getResources().getString(R.string.remove_group));
                menuCourseInfo.setTitle(getResources().getString(R.string.detail_group));
            }

            // Role 3 sees only the info item. Role 2 can edit, add and remove users and view info;
            // role 1 sees every item. Adding users, and for role 1 also picking admins, are hidden
            // once the end date has passed.
            if (this.course.getRole() == 3) {
                menuCourseCardEdit.setVisible(false);
                menuCourseCardUsersList.setVisible(false);
                menuCourseCardUsersAdd.setVisible(false);
                menuCourseCardUsersRemove.setVisible(false);
                menuCourseAdminSelect.setVisible(false);
                menuCourseAdminRemove.setVisible(false);
                menuDeleteCourse.setVisible(false);
                menuCourseInfo.setVisible(true);

            } else if (this.course.getRole() == 2) {
                menuCourseCardEdit.setVisible(true);
                if (TextUtils.isEmpty(this.course.getEndDate())) {
                    menuCourseCardUsersAdd.setVisible(true);
                } else {
                    long endDate = Long.parseLong(this.course.getEndDate());
                    if (endDate < AppUtils.currentGmtMillis()) {
                        menuCourseCardUsersAdd.setVisible(false);
                    } else {
                        menuCourseCardUsersAdd.setVisible(true);
                    }
                }
                menuCourseCardUsersRemove.setVisible(true);
                menuCourseInfo.setVisible(true);
                menuCourseAdminSelect.setVisible(false);
                menuCourseAdminRemove.setVisible(false);
                menuDeleteCourse.setVisible(false);
                menuCourseCardUsersList.setVisible(false);

            } else if (this.course.getRole() == 1) {
                if (TextUtils.isEmpty(this.course.getEndDate())) {
                    menuCourseCardUsersAdd.setVisible(true);
                    menuCourseAdminSelect.setVisible(true);
                } else {
                    long endDate = Long.parseLong(this.course.getEndDate());
                    if (endDate < AppUtils.currentGmtMillis()) {
                        menuCourseCardUsersAdd.setVisible(false);
                        menuCourseAdminSelect.setVisible(false);
                    } else {
                        menuCourseCardUsersAdd.setVisible(true);
                        menuCourseAdminSelect.setVisible(true);
                    }
                }

                menuCourseCardUsersList.setVisible(true);
                menuCourseCardEdit.setVisible(true);
                menuCourseCardUsersRemove.setVisible(true);
                menuCourseAdminRemove.setVisible(true);
                menuDeleteCourse.setVisible(true);
                menuCourseInfo.setVisible(true);
            }

        } else {
            // Without a course object, every course item listed here is hidden.
            menuCourseCardEdit.setVisible(false);
            menuCourseCardUsersList.setVisible(false);
            menuCourseCardUsersAdd.setVisible(false);
            menuCourseCardUsersRemove.setVisible(false);
            menuCourseAdminSelect.setVisible(false);
            menuCourseAdminRemove.setVisible(false);
            menuDeleteCourse.setVisible(false);
            menuCourseInfo.setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            this.searchView = (SearchView) searchItem.getActionView();
            this.searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search...</font>"));
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Each keystroke filters the loaded rows locally; a submitted query searches the
                // server when online and falls back to the local filter offline.
                public boolean onQueryTextChange(String query) {
                    if (Logger.isLoggable(Log.INFO)) Logger.debug("onQueryTextChange query : " + query);
                    PostMainActivity.this.filterPosts(query, Boolean.FALSE);
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    if (NetworkHelper.isNetworkAvailable(PostMainActivity.this)) {
                        PostMainActivity.this.filterPosts(query, Boolean.TRUE);
                    } else {
                        PostMainActivity.this.filterPosts(query, Boolean.FALSE);
                    }
                    // Removing focus and hiding the keyboard after a submit leaves the results
                    // fully visible.
                    PostMainActivity.this.searchView.clearFocus();
                    AppUtils.hideKeyboard(PostMainActivity.this);
                    return true;
                }
            });

            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                // Closing clears the search; returning false lets SearchView also collapse itself.
                public boolean onClose() {
                    if (Logger.isLoggable(Log.INFO)) Logger.debug("onClose searchView");
                    PostMainActivity.this.filterPosts("", Boolean.FALSE);
                    return false;
                }
            });
        }
        if (this.searchView != null) {
            try {
                this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                EditText searchTextView = (EditText) this.searchView.findViewById(R.id.search_src_text);
                // tint the search cursor through the hidden TextView field
                try {
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    // If this fails, for example because the field does not exist, the failure is
                    // logged and the default cursor stays.
                    mCursorDrawableRes.set(searchTextView, R.drawable.cursor_color);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return true;
    }

    /**
     * Handles a new launch of this existing instance. A course id switches to that course's cached
     * data; a notification launch also resets paging and rebuilds the whole content.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Logger.isLoggable(Log.INFO)) Logger.debug("onNewIntent------> PostMainActivity");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_isFromNotification")) {
                this.isFromNotification = bundle.getInt("extra_isFromNotification");
            }
            if (bundle.containsKey("extra_course_id")) {
                this.courseId = bundle.getString("extra_course_id");
                // The fields change only when the course is found for this user; otherwise the new
                // id is kept with the old name, image and role.
                Course course = AppUtils.findCourseById(this.courseId, PreferenceStore.getUserId());
                if (course != null) {
                    if (Logger.isLoggable(Log.INFO)) Logger.debug("course [" + course.toString() + "]");

                    this.course = course;
                    this.courseName = course.getCourseName();
                    this.courseImageUrl = course.getImageUrl();
                    this.courseImageName = course.getImageName();
                    this.courseRole = course.getRole();
                }
            }
            if (TextUtils.isEmpty(this.courseId)) {
                finish();
            }
            if (Logger.isLoggable(Log.INFO))
                Logger.debug("isFromNotification [" + this.isFromNotification + "], mCourseId [" + this.courseId + "]");

            // Only a notification launch reloads; any other intent with a course id updates the
            // fields but keeps the current list.
            if (this.isFromNotification == 1) {
                this.offset = 0;
                this.hasMore = 0;
                this.searchQuery = "";
                this.scrollLoading = false;
                // setupContent adds a new scroll listener, so the old ones are removed first to
                // avoid paging twice per scroll.
                this.recyclerView.clearOnScrollListeners();
                setupContent();
            }
        }
    }

    /**
     * Up acts like back. Every other item needs a connection; after a block, an item only sets the
     * block result and does nothing else.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else {
            if (!NetworkHelper.isNetworkAvailable(this)) {
                NetworkHelper.showNoInternetDialog(this);
                return false;
            }

            if (this.isUserBlocked) {
                Intent intent = new Intent();
                intent.putExtra("extra_is_user_blocked", true);
                setResult(-1, intent);

            } else {
                switch (id) {
                    case R.id.course_admin_remove:
                        Intent intentAdminRemove = new Intent(this, SelectUsersActivity.class);
                        // These items use this.course, which is non-null whenever
                        // onCreateOptionsMenu makes them visible.
                        intentAdminRemove.putExtra("extra_course_id", this.course.getCourseId());
                        intentAdminRemove.putExtra("extra_user_action_perform", 4);
                        startActivity(intentAdminRemove);
                        break;
                    case R.id.course_admin_select:
                        Intent intent2 = new Intent(this, SelectUsersActivity.class);
                        intent2.putExtra("extra_course_id", this.course.getCourseId());
                        intent2.putExtra("extra_user_action_perform", 3);
                        intent2.putExtra("extra_selected_role", "T");
                        startActivity(intent2);
                        break;
                    case R.id.course_card_delete:
                        confirmDeleteCourse(this.course);
                        break;
                    case R.id.course_card_edit:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.debug("Edit course [" + this.course.getCourseId() + "]");
                        Intent intentEdit = new Intent(this, CreateCourseActivity.class);
                        intentEdit.putExtra("extra_course_object", this.course);
                        if (this.course.isCourse()) {
                            intentEdit.putExtra("extra_course_or_group", 1);
                        } else {
                            intentEdit.putExtra("extra_course_or_group", 2);
                        }
                        // Request 3 returns the edited course, which onActivityResult uses to draw
                        // the header again.
                        startActivityForResult(intentEdit, 3);
                        break;
                    case R.id.course_card_info:
                        Intent intentInfo = new Intent(this, CourseItemDetailActivity.class);
                        intentInfo.putExtra("extra_course_object", this.course);
                        intentInfo.putExtra("extra_course_id", this.course.getCourseId());
                        startActivity(intentInfo);
                        break;
                    case R.id.course_card_users_add:
                        Intent intentUsersAdd = new Intent(this, FilterActivity.class);
                        intentUsersAdd.putExtra("extra_course_id", this.course.getCourseId());
                        intentUsersAdd.putExtra("extra_user_action_perform", 1);
                        startActivity(intentUsersAdd);
                        break;
                    case R.id.course_card_users_list:
                        Intent intentUsersList = new Intent(this, UserListActivity.class);
                        intentUsersList.putExtra("extra_course_id", this.course.getCourseId());
                        intentUsersList.putExtra("extra_course_role", 1);
                        startActivity(intentUsersList);
                        break;
                    case R.id.course_card_users_remove:
                        FragmentManager manager = getSupportFragmentManager();
                        new CourseFilterFragment(this, this.course, 2).show(manager, "");
                        break;
                }
            }
        }
        // Handled items still fall through to the super call, whose result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Re-checks the floating buttons and the title on every resume, so changes to role, end date
     * or name from onNewIntent or a course edit show up.
     */
    protected void onResume() {
        super.onResume();
        updateFabVisibility();
        setCourseTitle();
    }
}
