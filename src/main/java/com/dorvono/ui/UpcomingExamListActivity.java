/*
 * Shows a list of exams handed over by the launching intent, lets teachers open an exam-creation
 * screen, and folds created or edited exams back into the list. onCreate builds the RecyclerView
 * with a fresh UpcomingExamAdapter kept in a static field and fills it from the
 * "extra_upcoming_exam" extra. It routes item taps either to the course's post screen or to the
 * exam detail screen, and sets up the add button. Results come back through onActivityResult, with
 * request code 15 for a new exam and 16 for an edited one; an edit is also turned into a Post by
 * examToPost and written to PostStore. A scroll listener slides the add button away and back,
 * using scrollDistance and isFabVisible as shared state.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Post;
import com.getbase.floatingactionbutton.FloatingActionButton;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class UpcomingExamListActivity extends AppCompatActivity implements View.OnClickListener
{
    RecyclerView examRecyclerView;
    /**
     * Static, so the adapter is shared beyond this instance and replaced every time onCreate runs;
     * the null checks in showEmptyState and onActivityResult cover the time before it exists.
     */
    public static UpcomingExamAdapter examAdapter;
    RelativeLayout emptyLayout, fabBackgroundLayout;
    TextView emptyMessageView;
    ImageView emptyImageView;
    FloatingActionButton addExamFab;
    private Toolbar toolbar;
    /**
     * Vertical scroll, in pixels, added up since the add button last toggled; it only grows in the
     * direction that would toggle the button next, and it is reset to 0 on every toggle.
     */
    private int scrollDistance = 0;
    /**
     * Whether the add button is in its shown position, so each scroll direction starts its
     * animation once rather than on every scroll callback.
     */
    public boolean isFabVisible = true;
    ProgressDialog progressDialog = null;
    /**
     * A null list, from a missing extra, leaves the adapter as it is.
     */
    private void setExams(ArrayList<Exam> examsList)
    {
        if(examsList!=null)
        {
            examAdapter.addExams(examsList);
        }
    }

    private void updateFabVisibility()
    {
        fabBackgroundLayout = findViewById(R.id.fab_backgroundpost);
        if(Logger.isLoggable(Log.INFO))
        {
            Logger.log("user Role ["+PreferenceStore.getUserRole()+"]");
        }
        // Only the role "T" gets the button and its click listener; any other role, including an
        // empty one, gets GONE, so only teachers can reach onClick.
        boolean isTeacher = PreferenceStore.getUserRole().equals("T");
        if (isTeacher)
        {
            addExamFab.setOnClickListener(this);
            addExamFab.setVisibility(View.VISIBLE);
            isTeacher = true;
        }
        else
        {
            addExamFab.setVisibility(View.GONE);
            isTeacher = false;
        }
        addExamFab.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps an Exam onto the generic Post shape so it can be stored through PostStore; post type
     * "3" marks it as an exam, and the marks fields reuse the view, like and comment count slots.
     */
    public static Post examToPost(Exam exam)
    {
        Post post = new Post();
        post.setPostType("3");
        post.setPostId(exam.getExamId());
        post.setCourseId(exam.getCourseId());
        post.setTitle(exam.getName());
        post.setDescription(exam.getDetails());
        post.setStatus(exam.getResultStatus());
        post.setStartTime(exam.getStartTime());
        post.setTime(exam.getDuration());
        // A parse failure is logged and swallowed, so the Post is still returned with every field
        // but the end time.
        try {
            if(!TextUtils.isEmpty(exam.getDuration())){
                // Duration is given in minutes
                long endTime = Long.parseLong(exam.getStartTime())+(Integer.parseInt(exam.getDuration())*60*1000L);
                post.setEndTime(String.valueOf(endTime));
            }
        }catch (Exception e){
            Logger.logException(e);
        }
        post.setViewCount(exam.getTotalMarks());
        post.setLikeCount(exam.getMinMarks());
        post.setCommentCount(exam.getStudentResult());
        return post;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped with the language saved under
        // "key_language_support", so resources resolve in that locale; older versions take the
        // context unchanged.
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
    protected void showEmptyState(String message, int imageSource)
    {
        if(examAdapter!=null)
        {
            // The empty view is shown only when the adapter has no rows, and it is hidden again as
            // soon as any row exists.
            if (examAdapter.getItemCount() <= 0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessageView.setText(message);
                emptyImageView.setImageResource(imageSource);
                emptyImageView.setColorFilter(getResources().getColor(R.color.gray));
            }
            else
            {
                emptyLayout.setVisibility(View.GONE);
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        }
        // 15 is the request code that onClick uses for CreateExamActivity. The result code is not
        // checked, so any returned intent carrying "extra_exam_object" is accepted.
        if (requestCode == 15)
        {
            if (data != null)
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.log("Created exam : " + data.getExtras().getSerializable("extra_exam_object"));
                }
                Exam createdExam = (Exam) data.getExtras().getSerializable("extra_exam_object");
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.log("createdExam : " + createdExam+" , examAdapter : "+examAdapter);
                }
                if (createdExam != null)
                {
                    if(examAdapter!=null)
                    {
                        // The new exam goes in at position 0, and the empty state is recomputed
                        // afterwards so the empty view hides now that a row exists.
                        examAdapter.addExam(0,createdExam);
                        examRecyclerView.scrollToPosition(0);
                        showEmptyState(getResources().getString(R.string.empty_exam), R.drawable.ic_feature_exam);
                    }
                }
            }
        }
        else if(requestCode == 16)
        {
            if (data != null)
            {
                // An edited exam replaces its entry in the adapter and is saved as a Post keyed by
                // its exam id for the current user, so the stored copy matches the list.
                Exam updatedExam = (Exam) data.getExtras().getSerializable("extra_exam_object");
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.log("updated Exam : " + updatedExam);
                }
                if (updatedExam != null)
                {
                    if(examAdapter!=null)
                    {
                        examAdapter.updateExam(updatedExam);
                        Post mExamPost = examToPost(updatedExam);
                        PostStore.getInstance().insertOrUpdatePost(mExamPost.getPostId(),mExamPost,PreferenceStore.getUserId());
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("onBackPressed exam list activity:");
        }
        // Back always goes to the parent declared for this activity, clearing anything above it.
        // When shouldUpRecreateTask reports that the parent is not in this task, a fresh back
        // stack is built instead.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (NavUtils.shouldUpRecreateTask(this, upIntent))
        {
            TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntentWithParentStack(upIntent);
            builder.startActivities();
        }
        else
        {
            NavUtils.navigateUpTo(this, upIntent);
        }
    }
    @Override
    public void onClick(View v)
    {
        // With no network a dialog is shown and nothing is launched.
        if (!NetworkHelper.isNetworkAvailable(this))
        {
            NetworkHelper.showNoInternetDialog(this);
        }
        else
        {
            {
                switch (v.getId())
                {
                    case R.id.upcomingexam_fab_add_exam:
                        Intent i = new Intent(UpcomingExamListActivity.this, CreateExamActivity.class);
                        // Request code 15 ties the creation result to the first branch of
                        // onActivityResult.
                        startActivityForResult(i, 15);
                        break;
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_exam);
        // Setting the status bar colour needs API 21 and up, and the translucent flag has to be
        // cleared for the colour to show.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which sends it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        examRecyclerView = findViewById(R.id.upcomingexam_listview);
        emptyLayout = findViewById(R.id.postempty);
        emptyMessageView = findViewById(R.id.text_msg);
        emptyImageView = findViewById(R.id.postempty_image);
        addExamFab = findViewById(R.id.upcomingexam_fab_add_exam);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        examRecyclerView.setLayoutManager(manager);
        // The adapter starts empty and is filled by setExams just below.
        examAdapter = new UpcomingExamAdapter(new ArrayList<Exam>(),this);
        examRecyclerView.setAdapter(examAdapter);

        ArrayList<Exam> examsList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // The extra must be a serializable ArrayList of Exam; if that key is missing the
            // result is null, and setExams ignores it.
            examsList = (ArrayList<Exam>) bundle.getSerializable("extra_upcoming_exam");
        }
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("examsList [" + examsList + "]");
        }
        setExams(examsList);

        examAdapter.setItemClickListener(new UpcomingExamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Exam exam = examAdapter.getExam(position);
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.log("exam : " + exam);
                }
                // A tap on the course-name view opens that course's post screen, with the course
                // looked up by id for the current user; a tap anywhere else opens the exam's
                // detail screen.
                if(view.getId()==R.id.exam_course_name){
                    Course course = AppUtils.findCourseById(exam.getCourseId(),PreferenceStore.getUserId());
                    Intent intent = new Intent(UpcomingExamListActivity.this, PostMainActivity.class);
                    intent.putExtra("extra_course_object", course);
                    intent.putExtra("extra_course_id", course.getCourseId());
                    intent.putExtra("extra_course_name", course.getCourseName());
                    intent.putExtra("extra_course_image_url", course.getImageUrl());
                    intent.putExtra("extra_course_image_name", course.getImageName());
                    intent.putExtra("extra_course_role", course.getRole());
                    startActivity(intent);
                }else{
                    if (exam != null) {
                        Intent intent = new Intent(UpcomingExamListActivity.this, ExamDetailActivity.class);
                        intent.putExtra("extra_exam_object", exam);
                        intent.putExtra("extra_exam_id", exam.getExamId());
                        intent.putExtra("extra_course_id", exam.getCourseId());
                        startActivity(intent);
                    }
                }
            }
        });
        updateFabVisibility();
        // Hide the add button while scrolling down and show it again when scrolling up
        examRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 20 px is the threshold. Worked example: with the button shown and dy 8 on each
                // callback, the distance reads 0, 8, 16 and then 24 at the start of the fourth
                // callback, which hides the button and resets the distance to 0.
                if (scrollDistance > 20 && isFabVisible) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addExamFab.getLayoutParams();
                    int fabBottomMargin = layoutParams.bottomMargin;
                    // The button moves down by its own height plus its bottom margin, so it clears
                    // the screen edge; this needs its layout params to be
                    // RelativeLayout.LayoutParams.
                    addExamFab.animate().translationY(addExamFab.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();

                    isFabVisible = false;
                    scrollDistance = 0;
                } else if (scrollDistance < -20 && !isFabVisible) {
                    addExamFab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    isFabVisible = true;
                    scrollDistance = 0;
                }
                // Scrolling against the pending direction is ignored, not subtracted, so small
                // opposite moves do not delay the toggle.
                if ((isFabVisible && (dy > 0)) || (!isFabVisible && (dy < 0))) {
                    scrollDistance += dy;
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        // Other items are passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy()
    {
        if (examAdapter != null && examAdapter == examRecyclerView.getAdapter())
        {
            examAdapter.setItemClickListener(null);
            examAdapter = null;
        }
        super.onDestroy();
    }
}
