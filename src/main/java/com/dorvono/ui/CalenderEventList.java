/*
 * Shows the posts and events that fall between two timestamps passed in the launching intent, read
 * from the local PostStore into a vertical RecyclerView, with a message layout when nothing
 * matches. A click on an item is routed first by post type and then by the sub-view that was
 * tapped: it opens an exam, toggles a like over the network, opens comments, likes, the course or
 * the full post. Screens started for a result report back through onActivityResult, which patches
 * the shared static adapter by request code. showProgress and dismissProgress share the
 * mProgressDialog field across the like request.
 */
package com.dorvono.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.PostLikeResponse;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;

public class CalenderEventList extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView eventRecycler;
    /**
     * Static, so a later instance replaces it in onCreate; it is cleared in onDestroy when still
     * owned by that activity.
     */
    static PostAdapter postAdapter;
    /**
     * Both bounds start at -1, meaning "not supplied", and the store is queried only when both
     * differ from -1. Bundle.getLong returns 0 for a missing key, so a bundle without these keys
     * gives 0 rather than -1.
     */
    long startTime = -1;
    long endTime = -1;
    ProgressDialog mProgressDialog = null;
    /**
     * Taken from the "extra_userid" extra; a value that differs from PreferenceStore's user id is
     * handed to AppUtils.applyCurrentUser before the store query, which itself reads
     * PreferenceStore.getUserId().
     */
    private String userId;
    RelativeLayout emptyLayout;
    TextView textMsg;
    ImageView emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_event_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.event_collapsing_toolbar);
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.event_appbar);

        // Shows the title only in the fully collapsed state. verticalOffset runs from 0 (expanded)
        // down to minus the total scroll range, so with a range of 300 an offset of -300 gives a
        // sum of 0 and sets the title, while -299 blanks it.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appbarLayout, int verticalOffset) {
                // The scroll range is read once, on the first callback, and then reused for every
                // later offset.
                if(scrollRange ==-1){
                    scrollRange = appbarLayout.getTotalScrollRange();
                }

                // show the title only while the toolbar is fully collapsed

                if(scrollRange+verticalOffset == 0){
                    collapsingToolbar.setTitle("Events".toUpperCase());
                    titleShown = true;
                }
                else {
                    // The titleShown flag limits the blank title to the first offset after leaving
                    // the collapsed state, instead of resetting it on every scroll step.
                    if(titleShown) {

                        collapsingToolbar.setTitle(" ");
                        titleShown = false;
                    }
                }
            }
        });

        eventRecycler = (RecyclerView) findViewById(R.id.event_recycler);
        emptyLayout = (RelativeLayout) findViewById(R.id.postempty);
        textMsg = (TextView) findViewById(R.id.text_msg);
        emptyImage = (ImageView) findViewById(R.id.postempty_image);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startTime = bundle.getLong("extra_time_start_date");
            endTime = bundle.getLong("extra_time_end_date");
            if (bundle.containsKey("extra_userid")) {
                userId = bundle.getString("extra_userid");
                if (!userId.equals(PreferenceStore.getUserId())) {
                    AppUtils.applyCurrentUser(userId);
                }
            }
        }

        // The list's own size doesn't depend on its contents, so adapter changes don't force a new
        // layout pass for the RecyclerView.
        eventRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventRecycler.setLayoutManager(mLayoutManager);
        // Starts empty and takes the static slot, replacing whatever adapter an earlier instance
        // left there.
        postAdapter = new PostAdapter(this, new ArrayList<Post>());
        eventRecycler.setAdapter(postAdapter);

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("mStarttime : " + startTime + " , mEndtime  : " + endTime);
        }

        // Without both bounds the list stays empty and showEmptyState is not called, so the empty
        // layout keeps its XML visibility.
        if ((startTime != -1) && (endTime != -1)) {

            // Posts between the two timestamps for the stored user, asked for with the Monthly
            // event period.
            ArrayList<Post> posts = PostStore.getInstance().getEventListInBetween(startTime, endTime,
                    PreferenceStore.getUserId(), PostStore.EventPeriod.Monthly);

            if (posts != null) {
                postAdapter.clearPosts();
                postAdapter.addPosts(posts);
            }
            // Called even when the store returned null, in which case the item count is 0 and the
            // calendar empty message and image are shown.
            showEmptyState(getResources().getString(R.string.empty_event_cal), R.drawable.ic_empty_event);
        }
        // clickedView is the sub-view that was tapped, which lets one listener serve the like,
        // comment, course and body areas of a row.
        postAdapter.setItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View clickedView, int position) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("setOnClickListener position [" + position + "]");
                }

                Post clickedPost = postAdapter.getPost(position);

                // Type "3" posts are rebuilt as an Exam: the id, course, description, title and
                // start time carry over, time becomes duration, view count the total marks, like
                // count the minimum marks, status the result status and comment count the student
                // result.
                if(clickedPost.getPostType().equals("3")){
                    Exam exam = new Exam();
                    exam.setExamId(clickedPost.getPostId());
                    exam.setCourseId(clickedPost.getCourseId());
                    exam.setDetails(clickedPost.getDescription());
                    exam.setName(clickedPost.getTitle());
                    exam.setStartTime(clickedPost.getStartTime());
                    exam.setDuration(clickedPost.getTime());
                    exam.setTotalMarks(clickedPost.getViewCount());
                    exam.setMinMarks(clickedPost.getLikeCount());
                    exam.setResultStatus(clickedPost.getStatus());
                    exam.setStudentResult(clickedPost.getCommentCount());

                    // Started without a request code, so nothing comes back to onActivityResult
                    // from this screen.
                    Intent i = new Intent(CalenderEventList.this, ExamDetailActivity.class);
                    i.putExtra("extra_exam_object",exam);
                    i.putExtra("extra_exam_id",exam.getExamId());
                    i.putExtra("extra_course_id",exam.getCourseId());
                    startActivity(i);
                }
                else if (clickedPost.getPostType().equals("2")) {
                    // posts of type "2" open nothing here
                }
                else {
                    final Post post = clickedPost;

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("post :" + post);
                    // Any view id that isn't matched below falls to default and opens the full
                    // post.
                    switch (clickedView.getId()) {
                        case R.id.postmain_linear_like:
                            // Auth token and user id come from PreferenceStore, not from the
                            // userId field set in onCreate.
                            toggleLike(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), post);
                            break;

                        case R.id.postmain_linear_comment:
                        case R.id.postmain_linear_comment_count: {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("onclicked postid :" + post.getPostId() + "onclicked courseid:" + post.getCourseId());
                            // The comment and like lists share LikeCommentActivity and differ only
                            // in the "Comment" or "Like" name. The comment permission is true only
                            // when the permissions string is non-empty and contains "comment".
                            Intent i = new Intent(CalenderEventList.this, LikeCommentActivity.class);
                            i.putExtra("extra_like_comment_name", "Comment");
                            i.putExtra("extra_post_id", post.getPostId());
                            i.putExtra("extra_course_id", post.getCourseId());
                            i.putExtra("extra_comment_count",post.getCommentCount());
                            if(!TextUtils.isEmpty(post.getPermissions()) && post.getPermissions().contains("comment"))
                                i.putExtra("extra_comment_permission",true);
                            else
                                i.putExtra("extra_comment_permission",false);
                            // Request code 6 returns the post id and a new comment count, which
                            // onActivityResult writes back into the row.
                            CalenderEventList.this.startActivityForResult(i, 6);
                            break;
                        }

                        case R.id.postmain_linear_like_count: {
                            Intent i = new Intent(CalenderEventList.this, LikeCommentActivity.class);
                            i.putExtra("extra_like_comment_name", "Like");
                            i.putExtra("extra_post_id", post.getPostId());
                            i.putExtra("extra_course_id", post.getCourseId());
                            i.putExtra("extra_comment_count",post.getCommentCount());
                            if(!TextUtils.isEmpty(post.getPermissions()) && post.getPermissions().contains("comment"))
                                i.putExtra("extra_comment_permission",true);
                            else
                                i.putExtra("extra_comment_permission",false);
                            CalenderEventList.this.startActivityForResult(i, 6);
                            break;
                        }

                        case R.id.linear_course_name: {
                            // The course is looked up by the post's course id for the stored user
                            // and its fields are passed as separate extras next to the object.
                            Course course = AppUtils.findCourseById(post.getCourseId(), PreferenceStore.getUserId());

                            Intent i = new Intent(CalenderEventList.this, PostMainActivity.class);
                            i.putExtra("extra_course_object", course);
                            i.putExtra("extra_course_id", course.getCourseId());
                            i.putExtra("extra_course_name", course.getCourseName());
                            i.putExtra("extra_course_image_url", course.getImageUrl());
                            i.putExtra("extra_course_image_name", course.getImageName());
                            i.putExtra("extra_course_role", course.getRole());
                            CalenderEventList.this.startActivityForResult(i, 10);
                            break;
                        }

                        default: {
                            // Request code 9 returns the edited post and a removal flag. The
                            // adapter's courseName is passed along with the post and its position.
                            Intent i = new Intent(CalenderEventList.this, PostViewActivity.class);
                            i.putExtra("extra_post_id", post.getPostId());
                            i.putExtra("extra_course_id", post.getCourseId());
                            i.putExtra("extra_position", position);
                            i.putExtra("extra_post_object", post);
                            i.putExtra("extra_course_name", postAdapter.courseName);
                            CalenderEventList.this.startActivityForResult(i, 9);
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check against this activity's own RecyclerView keeps a newer instance's
        // adapter in the static slot when that instance replaced it before this one is destroyed.
        if (eventRecycler != null && postAdapter == eventRecycler.getAdapter()) {
            postAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * The post's like state changes before the request is sent and is rolled back if it fails. For
     * example, isLiked "1" with count "5" becomes "0" and "4", and "0" is what the server
     * receives. The like count must parse as a decimal integer, or Integer.parseInt throws.
     */
    private void toggleLike(String authToken, String userId, final Post post) {
        // Check Internet
        if (!NetworkHelper.isNetworkAvailable(this)) {
            // With no network the post is left untouched and no dialog or request is started.
            NetworkHelper.showNoInternetDialog(this);
            return;
        }

        // Display Progress Dialog
        showProgress();

        // Saved before the flip so that restoreLike can put back the exact strings, not a
        // recomputed count.
        final String oldIsLiked = post.getIsLiked();
        final String oldLikeCount = post.getLikeCount();

        if (post.getIsLiked().equals("1")){
            post.setLikeCount(String.valueOf(Integer.parseInt(post.getLikeCount())-1));
            post.setIsLiked("0");
        }
        else {
            post.setIsLiked("1");
            post.setLikeCount(String.valueOf(Integer.parseInt(post.getLikeCount())+1));
        }

        // Sends the already-flipped isLiked flag, so the request states the wanted like state
        // rather than asking the server to toggle it.
        ApiClient.getService()
                .postLikeResponce(authToken, userId, post.getPostId(), post.getCourseId(), post.getIsLiked())
                .enqueue(new Callback<PostLikeResponse>() {
                    @Override
                    public void onResponse(Call<PostLikeResponse> call1, Response<PostLikeResponse> response) {
                        // The dialog is closed before any outcome is handled, in both callbacks.
                        dismissProgress();

                        // The adapter is refreshed with the new state when the server reports
                        // success. On a failure status or network error, the post object gets its
                        // previous like state back.
                        if(response.isSuccessful() &&  response.body() != null) {
                            int status = response.body().getStatus();

                            // A status that ResponseStatus.isNotOk rejects counts as success; only
                            // then does the adapter get the new like state.
                            if(!ResponseStatus.isNotOk("" , status)){
                                if (postAdapter != null)
                                    postAdapter.updatePost(post);
                            }
                            else{
                                restoreLike(post, oldIsLiked, oldLikeCount);
                                AppUtils.showMessage("", CalenderEventList.this.getString(R.string.alert_something_wrong),
                                        Toast.LENGTH_LONG, CalenderEventList.this);
                            }
                        }
                        else {
                            restoreLike(post, oldIsLiked, oldLikeCount);
                        }
                    }

                    @Override
                    public void onFailure(Call<PostLikeResponse> call1, Throwable t) {
                        dismissProgress();
                        restoreLike(post, oldIsLiked, oldLikeCount);
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection)
                                , Toast.LENGTH_LONG, CalenderEventList.this);
                    }
                });
    }

    /**
     * Writes back the saved strings and refreshes the row. The adapter check covers a response
     * that arrives after onDestroy has cleared the static field.
     */
    private void restoreLike(Post post, String isLiked, String likeCount) {
        post.setIsLiked(isLiked);
        post.setLikeCount(likeCount);
        if (postAdapter != null)
            postAdapter.updatePost(post);
    }

    private void showProgress() {

        // No dialog is created for an activity that AppUtils reports as gone.
        if (AppUtils.isActivityGone(this))
            return;
        // A new dialog is built only when none is showing, so a second like tap during a request
        // doesn't stack dialogs. The helper's result may be null and is checked before show.
        if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
            mProgressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (mProgressDialog != null)
                mProgressDialog.show();
        }
    }

    /**
     * Any exception from dismiss is logged instead of reaching the network callback, and the
     * finally block always clears the field so the next showProgress builds a new dialog.
     */
    private void dismissProgress() {
        try {
            Dialog dialog = mProgressDialog;
            if ((dialog != null) && (dialog.isShowing())) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            mProgressDialog = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Above API 25 the base context is wrapped with the locale saved under
        // "key_language_support" before anything else reads it; on older versions the base context
        // is used unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(base,
                    PreferenceStore.getString2("key_language_support", "")));
        }
        else{
            super.attachBaseContext(base);
        }
    }

    /**
     * Shows the message and image only when the adapter has no items and hides the layout
     * otherwise. Nothing changes while the static adapter is null.
     */
    public void showEmptyState(String message, int imageResId) {
        if (postAdapter != null) {
            if (postAdapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                textMsg.setText(message);
                emptyImage.setImageResource(imageResId);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("onActivityResult : requestCode [" + requestCode
                    + "], resultCode [" + resultCode
                    + "], data [" + data + "]");


        // Request codes 9, 4, 5, 6 and 16 are handled; a null data intent leaves the list
        // unchanged for each of them.
        if (requestCode == 9) {
            if (data != null) {
                // getExtras
                Post mUpdatedpost = (Post) data.getExtras().getSerializable("extra_post_object");
                // The removal flag defaults to false when the returning screen doesn't set it.
                Boolean mRemovepost = data.getBooleanExtra("extra_is_post_removed", false);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("updated Post : " + mUpdatedpost);
                if (mUpdatedpost != null) {
                    if (postAdapter != null)
                        postAdapter.updatePost(mUpdatedpost);
                }
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("mRemovepost : " + mRemovepost);
                if (mRemovepost)
                    postAdapter.removePost2(mUpdatedpost);
            }
        } else if (requestCode == 4) {
            // POST OBJECT RECEIVED
            if (data != null) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Created post : " + data.getExtras().getSerializable("extra_post_object"));
                // getExtra
                Post mCreatedpost = (Post) data.getExtras().getSerializable("extra_post_object");
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("createdPost : " + mCreatedpost + " , postAdapter : " + postAdapter);
                // A created post is placed at the top and the list scrolls to it. The empty state
                // is then recomputed with the general empty-post message, not the calendar one.
                if (mCreatedpost != null) {
                    if (postAdapter != null) {
                        postAdapter.addPostAt(mCreatedpost, 0);
                        eventRecycler.scrollToPosition(0);
                        showEmptyState(this.getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);
                    }
                }
            }
        } else if (requestCode == 5) {
            if (data != null) {
                // getExtras
                Post mUpdatedpost = (Post) data.getExtras().getSerializable("extra_post_object");
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("updated Post : " + mUpdatedpost);
                // Replaces the matching row with the edited post.
                if (mUpdatedpost != null) {
                    if (postAdapter != null)
                        postAdapter.updatePost(mUpdatedpost);
                }
            }
        } else if (requestCode == 6) {
            if (data != null) {
                // The comment count arrives as a string and is stored on the post unchanged.
                String mPostId = data.getExtras().getString("extra_post_id");
                String mCommentCount = data.getExtras().getString("extra_comment_count");

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Created postid : " + mPostId + " , commentcount: " + mCommentCount);

                if (postAdapter != null) {
                    // A post id that is no longer in the adapter is ignored.
                    Post selectedPost = postAdapter.findPostById(mPostId);
                    if (selectedPost != null) {
                        selectedPost.setCommentCount(mCommentCount);
                        postAdapter.updatePost(selectedPost);
                    }
                }
            }
        } else if (requestCode == 16) {
            // EXAM OBJECT RECEIVED
            if (data != null) {
                // getExtra
                Exam updatedExam = (Exam) data.getExtras().getSerializable("extra_exam_object");

                // The updated exam is turned back into a post, saved in the PostStore for the
                // stored user, appended to the end of the calendar fragment's adapter in the
                // FeatureTabActivity kept at index 1 of AttachConstants.dialogs, and then
                // refreshed in this list.
                if(updatedExam != null){
                    Post examPost = ExamListActivity.examToPost(updatedExam);
                    PostStore.getInstance().insertOrUpdatePost(examPost.getPostId(), examPost, PreferenceStore.getUserId());
                    FeatureTabActivity ft = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                    if((ft != null) && (ft.getCalendarFragment().eventAdapter != null)){
                        ft.getCalendarFragment().eventAdapter.insertEvent(ft.getCalendarFragment().eventAdapter.getItemCount(), examPost);
                    }

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("updated Exam : " + updatedExam);
                    if (postAdapter != null)
                        postAdapter.updatePost(examPost);
                }
            }
        }
    }


}
