/*
 * Shows the signed-in user's exams as two lists, upcoming and previous, split by start time
 * against the start of the current GMT day. onCreate first fills the lists from exams cached
 * locally as posts, then requests the exam list from the server through ApiClient. A successful
 * response replaces the lists and writes every exam back into the cache through examToPost. The
 * two adapters and the pendingReload flag are static, and onResume rebuilds the lists from the
 * cache whenever that flag is set, while results from the create, show-more and edit screens
 * return through onActivityResult. The adapters must exist before any population runs, since
 * populateExams and showEmptyState read them.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.PostStore;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.AppUtils;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetExamsResponse;
import com.dorvono.protocol.Post;
import com.getbase.floatingactionbutton.FloatingActionButton;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Also serves as the click listener for the add-exam button and the show-more link; onClick tells
 * them apart by view id.
 */
public class ExamListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so each onCreate replaces them; populateExams, showEmptyState and the result
     * handlers all work through these two. upcomingAdapter receives at most two exams from
     * populateExams.
     */
    public static ExamListAdapter upcomingAdapter;
    public static ExamAdapter previousAdapter;
    /**
     * When true, onResume rebuilds both lists from the post cache, and reloadFromCache resets it
     * to false afterwards.
     */
    public static boolean pendingReload;
    RecyclerView upcomingList;
    RecyclerView previousList;
    RelativeLayout emptyView;
    TextView emptyText;
    ImageView emptyImage;
    NestedScrollView scrollView;
    TextView upcomingTitle;
    TextView previousTitle;
    RelativeLayout fabBackground;
    /**
     * True while the add button sits at its resting position; the scroll listener flips it so each
     * hide or show animation starts once per change of scroll direction.
     */
    public boolean fabVisible = true;
    FloatingActionButton addExamFab;
    private Toolbar toolbar;
    private int unusedCount = 0;
    /**
     * Holds every upcoming exam from the last population, even when only two of them are in
     * upcomingAdapter; the show-more screen receives this full list, and request 16 results are
     * matched against it.
     */
    public ArrayList<Exam> upcomingExams = new ArrayList<>();
    public ArrayList<Exam> previousExams = new ArrayList<>();
    /**
     * Null whenever no dialog is shown; hideProgress resets it, so showProgress creates a fresh
     * dialog each time.
     */
    ProgressDialog progressDialog = null;
    TextView showMoreButton;

    public ExamListActivity() {
    }

    /**
     * Splits examList into upcomingExams and previousExams, pushes them into the adapters and sets
     * the titles and show-more link from the counts. It clears only the two activity lists, not
     * the adapters, so callers clear the adapters' exams first unless the adapters are new. A null
     * list leaves everything unchanged.
     */
    private void populateExams(ArrayList<Exam> examList) {
        if (examList != null) {
            upcomingExams.clear();
            previousExams.clear();
            for (int i = 0; i < examList.size(); i++) {
                // An empty start time becomes Long.MAX_VALUE, which is why it compares as later
                // than any cutoff.
                long exam_time = TextUtils.isEmpty(examList.get(i).getStartTime()) ? Long.MAX_VALUE : Long.parseLong(examList.get(i).getStartTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                AppUtils.setStartOfDayGmt(calendar);
                // Exams starting at or after midnight GMT of the current day count as upcoming, so
                // an exam earlier today is still upcoming. An empty start time counts as upcoming;
                // a non-numeric value throws NumberFormatException here and aborts the whole
                // population.
                if (!(exam_time >= calendar.getTimeInMillis())) {
                    previousExams.add(examList.get(i));
                } else {
                    upcomingExams.add(examList.get(i));
                }
            }
            // With more than two upcoming exams the list is sorted by start time ascending and
            // only the earliest two are added; with two or fewer the whole list goes to
            // addExamsSorted.
            if (upcomingExams.size() > 2) {
                Collections.sort(upcomingExams, new Comparator<Exam>() {
                    @Override
                    public int compare(Exam left, Exam right) {
                        // Exams with an empty start time are placed after those that have one.
                        if (!TextUtils.isEmpty(left.getStartTime()) && !TextUtils.isEmpty(right.getStartTime())) {
                            // Start times are compared as parsed longs, so "900" sorts before
                            // "1000" even though it would follow it as text; equal times and two
                            // empty times both give 0.
                            if (Long.parseLong(left.getStartTime()) < Long.parseLong(right.getStartTime())) {
                                return -1;
                            }
                            if (Long.parseLong(left.getStartTime()) > Long.parseLong(right.getStartTime())) {
                                return 1;
                            }
                        } else if (TextUtils.isEmpty(left.getStartTime()) != TextUtils.isEmpty(right.getStartTime())) {
                            return TextUtils.isEmpty(left.getStartTime()) ? 1 : -1;
                        }

                        return 0;
                    }

                });
                // Only positions 0 and 1 are filled; the rest stay reachable through upcomingExams
                // and the show-more link.
                for (int i = 0; i < 2; i++) {
                    upcomingAdapter.addExam(i, upcomingExams.get(i));
                }
            } else {
                upcomingAdapter.addExamsSorted(upcomingExams);
            }
            // Previous exams are passed in the order they arrived; no sort is applied to them
            // here.
            previousAdapter.addExams(previousExams);


            // Each title switches between its "none" text and its normal text by count. The
            // show-more visibility set in this block and the next is overwritten by the final
            // check below, which alone decides it.
            if(upcomingExams.size() == 0 )
            {
                upcomingTitle.setText(getResources().getString(R.string.noupcomingexam));
                showMoreButton.setVisibility(View.GONE);
            }
            else
            {
                upcomingTitle.setText(getResources().getString(R.string.upcomingexam));
                showMoreButton.setVisibility(View.VISIBLE);
            }

            if(previousExams.size() == 0 )
            {
                previousTitle.setText(getResources().getString(R.string.nopreviousexam));
                showMoreButton.setVisibility(View.GONE);
            }
            else
            {
                previousTitle.setText(getResources().getString(R.string.previousexam));
                showMoreButton.setVisibility(View.VISIBLE);
            }

            // Both titles are hidden only when both lists are empty; otherwise both show, even if
            // one of them carries its "none" text.
            if(upcomingExams.size() == 0 && previousExams.size() == 0)
            {
                upcomingTitle.setVisibility(View.GONE);
                previousTitle.setVisibility(View.GONE);
            }else
            {
                upcomingTitle.setVisibility(View.VISIBLE);
                previousTitle.setVisibility(View.VISIBLE);
            }


            // Show-more appears only when some upcoming exams are not in upcomingAdapter, that is
            // with three or more; for example two upcoming and five previous exams leave it
            // hidden.
            if(upcomingExams.size() > 2)
            {
                showMoreButton.setVisibility(View.VISIBLE);
            }else
            {
                showMoreButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Requests the exam list for the given user and school; the two nulls and the two zeros are
     * passed unchanged to getExamsResponse. Without a network it shows the no-connection empty
     * state and sends nothing.
     */
    private void fetchExams(String authToken, String userId, String schoolId) {
        if (!NetworkHelper.isNetworkAvailable(ExamListActivity.this)) {
            showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            return;
        }
        // The blocking progress dialog appears only when the cache gave nothing to show; otherwise
        // the cached lists stay visible while the request runs.
        if (upcomingAdapter.getItemCount() <= 0 && previousAdapter.getItemCount() <= 0) {
            showProgress();
        }

        // The request runs asynchronously; onFailure handles a failed call and onResponse handles a received
        // response. Only a successful response with a non-null body and data replaces the list.
        ApiClient.getService().getExamsResponse(authToken, userId, schoolId, null, null, 0, 0).enqueue(new Callback<GetExamsResponse>() {
            @Override
            public void onFailure(Call<GetExamsResponse> call, Throwable t) {
                // A failed call leaves the current lists in place; the timeout message becomes
                // visible only if both lists are empty.
                hideProgress();
                showEmptyState(getResources().getString(R.string.server_time_out), R.drawable.ic_timeout_100);
            }

            @Override
            public void onResponse(Call<GetExamsResponse> call, Response<GetExamsResponse> response_get) {
                hideProgress();
                // Check if API call was successful
                if (response_get.isSuccessful() && response_get.body() != null && response_get.body().getData() != null) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Data: " + response_get.body().getData());
                    }
                    GetExamsResponse.ExamData data = response_get.body().getData();
                    if (data != null) {
                        final ArrayList<Exam> examList = (ArrayList<Exam>) data.getExams();
                        // The lists are rebuilt from the response first; then each exam is stored
                        // under the current user id, so the next onCreate or reloadFromCache
                        // starts from the same data.
                        onExamsLoaded(examList);
                        // onExamsLoaded tolerates a null examList, and this loop skips it.
                        for (int i = 0; examList != null && i < examList.size(); i++) {
                            Exam exam = examList.get(i);
                            if (exam != null) {
                                Post post = examToPost(exam);
                                PostStore.getInstance().insertOrUpdatePost(post.getPostId(), post, PreferenceStore.getUserId());
                            }
                        }
                    }
                }
            }
        });
    }

    // Exams are cached as posts of type "3".
    public static Post examToPost(Exam exam) {
        // Maps an Exam onto the generic Post fields used by PostStore. onCreate, reloadFromCache
        // and onActivityResult read the same fields back in reverse, except the end time, which is
        // only written here.
        Post post = new Post();
        post.setPostType("3");
        post.setPostId(exam.getExamId());
        post.setCourseId(exam.getCourseId());
        post.setTitle(exam.getName());
        post.setDescription(exam.getDetails());
        post.setStatus(exam.getResultStatus());
        post.setStartTime(exam.getStartTime());
        // The duration is kept in the post time field as the raw string; the end time below reads
        // it as minutes.
        post.setTime(exam.getDuration());
        try {
            if (!TextUtils.isEmpty(exam.getDuration())) {
                // End time is start plus duration minutes in milliseconds; for example start
                // 1000000 and duration 30 give 1000000 + 30 * 60 * 1000 = 2800000. An empty
                // duration skips this step. An empty or non-numeric start time or a non-numeric
                // duration throws, is logged and leaves the end time unset without stopping the
                // mapping.
                long lerm = Long.parseLong(exam.getStartTime()) + Integer.parseInt(exam.getDuration()) * 60 * 1000L;
                post.setEndTime(String.valueOf(lerm));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // Marks and results reuse counter fields: total marks go into view count, minimum marks
        // into like count and the student's result into comment count. The reverse mapping depends
        // on this exact pairing.
        post.setViewCount(exam.getTotalMarks());
        post.setLikeCount(exam.getMinMarks());

        post.setCommentCount(exam.getStudentResult());
        return post;
    }

    /**
     * Shows a dialog only if AppUtils.isActivityGone reports false and none is already showing, so
     * repeated calls never stack dialogs; a null from createProgressDialog is skipped.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone(ExamListActivity.this)) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(ExamListActivity.this, "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Dismissal errors are logged rather than thrown, and the finally block clears the field even
     * then, so the next showProgress builds a new dialog.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            progressDialog = null;
        }

    }

    /**
     * Replaces the adapter contents with list and then updates the empty view; a null list keeps
     * the current contents.
     */
    private void onExamsLoaded(ArrayList<Exam> list) {
        if (list != null) {
            upcomingAdapter.exams.clear();
            previousAdapter.exams.clear();
            populateExams(list);
            // Both showEmptyState calls set the same views, so only the last text remains; either
            // message appears only when both adapters end up empty.
            showEmptyState(getResources().getString(R.string.no_exam_detail_found), R.drawable.ic_feature_exam);
        }
        showEmptyState(getResources().getString(R.string.empty_exam), R.drawable.ic_feature_exam);
    }

    /**
     * Shows the add-exam button and wires its clicks only when the stored user role is "T"; for
     * any other role the button is hidden. The final setVisibility restates the same result.
     */
    private void updateFabVisibility() {
        fabBackground = (RelativeLayout) findViewById(R.id.fab_backgroundpost);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("user Role [" + PreferenceStore.getUserRole() + "]");
        }
        boolean fabAdded = false;
        if (PreferenceStore.getUserRole().equals("T")) {
            addExamFab.setOnClickListener(this);
            addExamFab.setVisibility(View.VISIBLE);
            fabAdded = true;
        } else
            addExamFab.setVisibility(View.GONE);
        addExamFab.setVisibility(fabAdded ? View.VISIBLE : View.GONE);
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Above N_MR1 the base context is wrapped by LocaleUtils.setLocale with the language saved
        // under "key_language_support", so resources load in that language. Older versions use the
        // context as given.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Public entry to populateExams; like it, it does not clear the adapters.
     */
    public void setExams(ArrayList<Exam> examList) {
        populateExams(examList);
    }

    /**
     * Rebuilds both lists from posts of type "3" cached for the current user, mapping each post
     * back to an Exam field by field as examToPost stored it, and skips null posts. It does
     * nothing unless pendingReload is set, and it clears the flag after repopulating.
     */
    public void reloadFromCache() {
        if (pendingReload) {
            // Clearing the adapters first is needed because setExams clears only the activity
            // lists.
            upcomingAdapter.exams.clear();
            previousAdapter.exams.clear();
            ArrayList<Exam> examsList = new ArrayList<>();
            ArrayList<Post> postListexam = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "3", "");
            for (int i = 0; i < postListexam.size(); i++) {
                Post post = postListexam.get(i);
                if (post != null) {
                    Exam exam = new Exam();
                    exam.setExamId(post.getPostId());
                    exam.setCourseId(post.getCourseId());
                    exam.setDetails(post.getDescription());
                    exam.setName(post.getTitle());
                    exam.setStartTime(post.getStartTime());
                    exam.setDuration(post.getTime());
                    exam.setTotalMarks(post.getViewCount());
                    exam.setMinMarks(post.getLikeCount());
                    exam.setResultStatus(post.getStatus());
                    exam.setStudentResult(post.getCommentCount());
                    examsList.add(exam);
                }
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("postListexam [" + postListexam + "], examsList [" + examsList + "]");
            }
            setExams(examsList);
            pendingReload = false;
        }
    }

    /**
     * Does nothing until both adapters exist. The view shows errorText and drawableRes, tinted
     * gray, only while both adapters are empty; any item in either list hides it.
     */
    protected void showEmptyState(String errorText, int drawableRes) {
        if (upcomingAdapter != null && previousAdapter != null) {
            if (upcomingAdapter.getItemCount() <= 0 && previousAdapter.getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(errorText);
                emptyImage.setImageResource(drawableRes);
                emptyImage.setColorFilter(getResources().getColor(R.color.gray));

            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        }
        if (requestCode == 15) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Created exam : " + bundle.getSerializable("extra_exam_object"));
                }

                // The exam returned by the create screen is only logged; the lists come from the
                // cache, so they show only what the cache already holds.
                ArrayList<Exam> examsList = new ArrayList<>();
                ArrayList<Post> postListexam = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "3", "");
                for (int i = 0; i < postListexam.size(); i++) {
                    Post post = postListexam.get(i);
                    if (post != null) {
                        Exam exam = new Exam();
                        exam.setExamId(post.getPostId());
                        exam.setCourseId(post.getCourseId());
                        exam.setDetails(post.getDescription());
                        exam.setName(post.getTitle());
                        exam.setStartTime(post.getStartTime());
                        exam.setDuration(post.getTime());
                        exam.setTotalMarks(post.getViewCount());
                        exam.setMinMarks(post.getLikeCount());
                        exam.setResultStatus(post.getStatus());
                        exam.setStudentResult(post.getCommentCount());
                        examsList.add(exam);
                    }
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("postListexam [" + postListexam + "], examsList [" + examsList + "]");
                }
                // The adapters are cleared before setExams for the same reason as in
                // reloadFromCache.
                upcomingAdapter.exams.clear();
                previousAdapter.exams.clear();
                setExams(examsList);
            }
        } else if (requestCode == 16) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                Exam examData = (Exam) bundle.getSerializable("extra_exam_object");
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("updated Exam : " + examData);
                }
                if (examData != null) {
                    // Every entry with a matching exam id triggers updateExam on its adapter. This
                    // includes upcoming exams beyond the two held by upcomingAdapter.
                    for (int i = 0; i < upcomingExams.size(); i++) {
                        if (upcomingAdapter != null && upcomingExams.get(i).getExamId().equals(examData.getExamId())) {
                            upcomingAdapter.updateExam(examData);
                        }
                    }
                    for (int i = 0; i < previousExams.size(); i++) {
                        if (previousAdapter != null && previousExams.get(i).getExamId().equals(examData.getExamId())) {
                            previousAdapter.updateExam(examData);
                        }
                    }
                    // The edited exam is also written to the cache, so later reloads keep the
                    // change.
                    Post post = examToPost(examData);
                    PostStore.getInstance().insertOrUpdatePost(post.getPostId(), post, PreferenceStore.getUserId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled as up navigation to the declared parent, and super.onBackPressed is
        // never called.
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("onBackPressed exam list activity:");
        }
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward instead of stacking
        // a new one on top.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

            // Create new intent to start the parent activity with proper Task and back stack
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        } else {

            // Navigate up to the closest parent
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need a network connection; without one a dialog is shown and no screen
        // starts.
        if (!NetworkHelper.isNetworkAvailable(ExamListActivity.this)) {
            NetworkHelper.showNoInternetDialog(ExamListActivity.this);
            return;
        }

        int id = view.getId();
        if (id == R.id.exam_fab_add_exam) {
            Intent createExamIntent = new Intent(ExamListActivity.this, CreateExamActivity.class);
            startActivityForResult(createExamIntent, 15);

        }else if(id == R.id.examlist_show_more)
        {
            Intent upcomingExam = new Intent(ExamListActivity.this, UpcomingExamListActivity.class);
            // Sends the full upcoming list, not only the two shown here, and uses request code 15,
            // so returning from that screen reloads the lists from the cache.
            upcomingExam.putExtra("extra_upcoming_exam",upcomingExams);
            startActivityForResult(upcomingExam, 15);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound, the adapters are created, cached exams are shown,
        // click listeners and the add button are set up, and only then is the server request sent,
        // whose callbacks use all of these.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        // On Lollipop and later the app draws the status bar in colorPrimaryDark; the translucent
        // flag is cleared first because setStatusBarColor has no effect while it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ExamListActivity.this, R.color.colorPrimaryDark));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        upcomingList = (RecyclerView) findViewById(R.id.exam_listview);
        previousList = (RecyclerView) findViewById(R.id.pastexam_listview);
        emptyView = (RelativeLayout) findViewById(R.id.postempty);
        emptyText = (TextView) findViewById(R.id.text_msg);
        showMoreButton = (TextView) findViewById(R.id.examlist_show_more);
        upcomingTitle = (TextView) findViewById(R.id.examlist_upcomingexam_title);
        previousTitle = (TextView) findViewById(R.id.pastexamlist_previousexam_title);
        emptyImage = (ImageView) findViewById(R.id.postempty_image);
        scrollView = (NestedScrollView) findViewById(R.id.exam_nestedscrollview);
        // Nested scrolling is turned off in both lists, so the outer NestedScrollView scrolls them
        // together as one page.
        ViewCompat.setNestedScrollingEnabled(previousList, false);
        ViewCompat.setNestedScrollingEnabled(upcomingList, false);



        showMoreButton.setOnClickListener(this);

        addExamFab = (FloatingActionButton) findViewById(R.id.exam_fab_add_exam);

        LinearLayoutManager upcomingManager = new LinearLayoutManager(this);
        upcomingManager.setOrientation(RecyclerView.VERTICAL);
        upcomingList.setLayoutManager(upcomingManager);

        LinearLayoutManager previousManager = new LinearLayoutManager(this);
        previousManager.setOrientation(RecyclerView.VERTICAL);
        previousList.setLayoutManager(previousManager);


        // Fresh empty adapters replace any left from an earlier instance, so the static fields
        // point at the lists of the most recently created activity.
        upcomingAdapter = new ExamListAdapter(new ArrayList<Exam>(), ExamListActivity.this);
        upcomingList.setAdapter(upcomingAdapter);
        previousAdapter = new ExamAdapter(new ArrayList<Exam>(), ExamListActivity.this);
        previousList.setAdapter(previousAdapter);

        // The cache is read before the network request so the screen has content at once; the
        // mapping matches the one in reloadFromCache.
        ArrayList<Exam> examsList = new ArrayList<>();
        ArrayList<Post> postListexam = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "3", "");
        for (int i = 0; i < postListexam.size(); i++) {
            Post post = postListexam.get(i);
            if (post != null) {
                Exam exam = new Exam();
                exam.setExamId(post.getPostId());
                exam.setCourseId(post.getCourseId());
                exam.setDetails(post.getDescription());
                exam.setName(post.getTitle());
                exam.setStartTime(post.getStartTime());
                exam.setDuration(post.getTime());
                exam.setTotalMarks(post.getViewCount());
                exam.setMinMarks(post.getLikeCount());
                exam.setResultStatus(post.getStatus());
                exam.setStudentResult(post.getCommentCount());
                examsList.add(exam);
            }
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("postListexam [" + postListexam + "], examsList [" + examsList + "]");
        }
        setExams(examsList);

        upcomingAdapter.setExamClickListener(new ExamListAdapter.ExamClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Exam exam = upcomingAdapter.getExam(position);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("exam : " + exam);
                }
                // A tap on the course name opens that course's posts; any other tap in the row
                // opens the exam's details.
                if (view.getId() == R.id.exam_course_name) {
                    // Tapping the course name of an exam whose course is not found locally does
                    // nothing.
                    Course course = AppUtils.findCourseById(exam.getCourseId(), PreferenceStore.getUserId());
                    if (course == null) return;
                    Intent coursePost = new Intent(ExamListActivity.this, PostMainActivity.class);
                    coursePost.putExtra("extra_course_object", course);
                    coursePost.putExtra("extra_course_id", course.getCourseId());
                    coursePost.putExtra("extra_course_name", course.getCourseName());
                    coursePost.putExtra("extra_course_image_url", course.getImageUrl());
                    coursePost.putExtra("extra_course_image_name", course.getImageName());
                    coursePost.putExtra("extra_course_role", course.getRole());
                    startActivity(coursePost);
                    return;
                }
                if (exam != null) {
                    Intent intent = new Intent(ExamListActivity.this, ExamDetailActivity.class);
                    intent.putExtra("extra_exam_object", exam);
                    intent.putExtra("extra_exam_id", exam.getExamId());
                    intent.putExtra("extra_course_id", exam.getCourseId());
                    startActivity(intent);
                }
            }
        });
        // Handled the same way as the upcoming list, with the exam read from previousAdapter at
        // the tapped position.
        previousAdapter.setItemClickListener(new ExamAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Exam exam = previousAdapter.getExam(position);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("exam : " + exam);
                }
                if (view.getId() == R.id.exam_course_name) {
                    Course course = AppUtils.findCourseById(exam.getCourseId(), PreferenceStore.getUserId());
                    if (course == null) return;
                    Intent coursePost = new Intent(ExamListActivity.this, PostMainActivity.class);
                    coursePost.putExtra("extra_course_object", course);
                    coursePost.putExtra("extra_course_id", course.getCourseId());
                    coursePost.putExtra("extra_course_name", course.getCourseName());
                    coursePost.putExtra("extra_course_image_url", course.getImageUrl());
                    coursePost.putExtra("extra_course_image_name", course.getImageName());
                    coursePost.putExtra("extra_course_role", course.getRole());
                    startActivity(coursePost);
                    return;
                }
                if (exam != null) {
                    Intent intent = new Intent(ExamListActivity.this, ExamDetailActivity.class);
                    intent.putExtra("extra_exam_object", exam);
                    intent.putExtra("extra_exam_id", exam.getExamId());
                    intent.putExtra("extra_course_id", exam.getCourseId());
                    startActivity(intent);
                }
            }
        });


        updateFabVisibility();

        fetchExams(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId());



        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("scrollX : " + scrollX + " , scrollY : " + scrollY + " , oldScrollX : " + oldScrollX
                            + " , oldScrollY : " + oldScrollY);
                }

                // Scrolling down moves the button down by its height plus its bottom margin; for
                // example 56 px high with a 16 px margin moves it 72 px. Scrolling up returns it
                // to 0. fabVisible keeps each animation from restarting on every scroll event.
                if (scrollY > oldScrollY) {
                    if (fabVisible) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addExamFab.getLayoutParams();
                        int bottomMargin = layoutParams.bottomMargin;
                        addExamFab.animate()
                                .translationY(addExamFab.getHeight() + bottomMargin)
                                .setInterpolator(new AccelerateInterpolator(2))
                                .start();
                        fabVisible = false;
                    }
                } else if (scrollY < oldScrollY && !fabVisible) {
                    addExamFab.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                    fabVisible = true;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow takes the same path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the cache after returning to the screen; reloadFromCache checks the flag
        // again itself.
        if (pendingReload) {
            reloadFromCache();
        }
    }





}
