/*
 * Shows a single post through a one-item PostAdapter and hands its current state back to the
 * caller. onCreate reads the extras, switching account and marking the alert read when they carry
 * those, and wires the adapter's click, menu and removal listeners. It then shows the passed post
 * or fetches it. The post field holds the current version: the edit and comment results (requests
 * 5 and 6) update it, and finishWithResult returns it. Back, up and the adapter's delete all end
 * in finishWithResult with code 9, while blocking the author ends with RESULT_OK.
 */
package com.dorvono.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ReminderStore;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetPostResponse;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.Reminder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * One post in full, drawn by the feed's PostAdapter card: like, comments, attachments, the
 * author's edit and delete, report and block. The post comes from "extra_post_object" or is
 * fetched by "extra_post_id". On leaving, request 9's caller gets the post back with
 * "extra_is_post_removed" and "extra_is_user_blocked".
 */
public class PostViewActivity extends AppCompatActivity {

    RecyclerView postList;
    PostAdapter postAdapter;
    Post post;
    String postId, courseId, courseName;
    /**
     * -1 when the caller gave no role; passed to the adapter as it is.
     */
    int courseRole = -1;
    /**
     * Set only by the adapter's item removal, and sent back by finishWithResult.
     */
    boolean isPostRemoved = false;
    ProgressDialog progressDialog = null;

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
        setContentView(R.layout.activity_post_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A push for another linked account switches to that account first.
            String userId = extras.getString("extra_userid");
            if (!TextUtils.isEmpty(userId) && !userId.equals(PreferenceStore.getUserId())) {
                AppUtils.applyCurrentUser(userId);
            }
            String alertId = extras.getString("extra_alertId");
            // The opened alert counts as read, just as when it is opened from the notification
            // list.
            if (!TextUtils.isEmpty(alertId)) {
                AppUtils.markAlertRead(alertId);
            }
            postId = extras.getString("extra_post_id");
            courseId = extras.getString("extra_course_id");
            courseName = extras.getString("extra_course_name");
            courseRole = extras.getInt("extra_course_role", -1);
            // With a post object the screen shows it without a network request; otherwise postId
            // and courseId are used to fetch it.
            post = (Post) extras.getSerializable("extra_post_object");
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("PostViewActivity :: postId [" + postId + "], courseId [" + courseId + "], post [" + post + "]");

        postList = (RecyclerView) findViewById(R.id.post_view_list);
        postList.setLayoutManager(new LinearLayoutManager(this));
        postAdapter = new PostAdapter(this, new ArrayList<Post>());
        // Without a course name the adapter keeps its own; the role is passed in every case, -1
        // included.
        if (!TextUtils.isEmpty(courseName))
            postAdapter.setCourseName(courseName);
        postAdapter.setCourseRole(courseRole);
        postList.setAdapter(postAdapter);

        // The adapter's own delete removes the card; that is how this screen learns the post is gone.
        postAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only removals finish the screen; changes to the card do not.
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                isPostRemoved = true;
                finishWithResult();
            }
        });

        postAdapter.setItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Post clicked = postAdapter.getPost(position);
                if (clicked == null)
                    return;
                switch (view.getId()) {
                    case R.id.postmain_linear_comment:
                    case R.id.postmain_linear_comment_count:
                        // Both the comment button and the comment count open the comment list; the
                        // like count opens the like list.
                        openLikeComment(clicked, "Comment");
                        break;
                    case R.id.postmain_linear_like_count:
                        openLikeComment(clicked, "Like");
                        break;
                    case R.id.linear_course_name:
                        // The course is looked up among the user's stored courses; if it is not
                        // found there, nothing opens.
                        Course course = AppUtils.findCourseById(clicked.getCourseId(), PreferenceStore.getUserId());
                        if (course != null) {
                            Intent courseIntent = new Intent(PostViewActivity.this, PostMainActivity.class);
                            courseIntent.putExtra("extra_course_object", course);
                            courseIntent.putExtra("extra_course_id", course.getCourseId());
                            courseIntent.putExtra("extra_course_name", course.getCourseName());
                            courseIntent.putExtra("extra_course_image_url", course.getImageUrl());
                            courseIntent.putExtra("extra_course_image_name", course.getImageName());
                            courseIntent.putExtra("extra_course_role", course.getRole());
                            startActivity(courseIntent);
                        }
                        break;
                    case R.id.post_add_reminder_layout:
                        openReminder(clicked);
                        break;
                }
            }
        });

        postAdapter.setMenuListener(new PostAdapter.OnPostMenuListener() {
            @Override
            public void onMenuClick(MenuItem item, Post menuPost) {
                switch (item.getItemId()) {
                    case R.id.post_card_edit:
                        Intent intent = new Intent(PostViewActivity.this, CreatePostActivity.class);
                        intent.putExtra("extra_post_object", menuPost);
                        intent.putExtra("extra_course_name", postAdapter.getCourseName());
                        // Request 5: the edited post comes back in onActivityResult.
                        startActivityForResult(intent, 5);
                        break;
                    case R.id.post_card_delete:
                        // The adapter asks for confirmation and deletes; removing the card then
                        // finishes this screen through the data observer.
                        postAdapter.showDeletePostDialog(menuPost);
                        break;
                    case R.id.post_card_flag_report:
                        AppUtils.reportInappropriate(PostViewActivity.this);
                        break;
                    case R.id.menu_block:
                        showBlockUserDialog(menuPost);
                        break;
                }
            }
        });

        if (post != null) {
            showPost(post);
        } else {
            loadPost();
        }
    }

    private void showPost(Post shownPost) {
        // Kept equal to the card shown, so finishWithResult returns what the user saw.
        post = shownPost;
        ArrayList<Post> posts = new ArrayList<>();
        posts.add(shownPost);
        // The adapter holds exactly this one post.
        postAdapter.replacePosts(posts);
    }

    /**
     * Fetches the post by id when no post object came with the intent.
     */
    private void loadPost() {
        // Without a network the screen stays empty behind the no-internet dialog.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }
        showProgress();
        ApiClient.getService().getPostResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), courseId, postId)
                .enqueue(new Callback<GetPostResponse>() {
                    @Override
                    public void onResponse(Call<GetPostResponse> call, Response<GetPostResponse> response) {
                        // Hidden before the answer is checked, so it goes away on every outcome.
                        hideProgress();
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null) {
                            showPost(response.body().getData());
                        } else {
                            // A not-ok or empty answer leaves the list empty and shows a retry
                            // message.
                            AppUtils.showMessage("", getResources().getString(R.string.try_again), 1, PostViewActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetPostResponse> call, Throwable t) {
                        hideProgress();
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n"
                                + getResources().getString(R.string.check_internet_connection), 1, PostViewActivity.this);
                    }
                });
    }

    private void openLikeComment(Post clicked, String likeCommentName) {
        Intent intent = new Intent(this, LikeCommentActivity.class);
        intent.putExtra("extra_like_comment_name", likeCommentName);
        intent.putExtra("extra_post_id", clicked.getPostId());
        intent.putExtra("extra_course_id", clicked.getCourseId());
        intent.putExtra("extra_comment_count", clicked.getCommentCount());
        // Commenting is allowed only when the permissions string contains "comment"; an empty
        // string gives false.
        intent.putExtra("extra_comment_permission",
                !TextUtils.isEmpty(clicked.getPermissions()) && clicked.getPermissions().contains("comment"));
        // Request 6: the new comment count is read back in onActivityResult.
        startActivityForResult(intent, 6);
    }

    /**
     * Opens the reminder screen for this event: the stored reminder when there is one, or a new
     * reminder of type "1" (post) that the reminder list links back to this screen.
     */
    private void openReminder(Post clicked) {
        Reminder reminder = ReminderStore.getInstance().getReminder(clicked.getPostId(), PreferenceStore.getUserId());
        boolean isNew = reminder == null;
        if (isNew) {
            reminder = new Reminder();
            // The post id doubles as the reminder id, so the next open finds this reminder through
            // getReminder.
            reminder.setReminderId(clicked.getPostId());
            reminder.setReminderCourseId(clicked.getCourseId());
            reminder.setUserId(PreferenceStore.getUserId());
            reminder.setReminderType("1");
            reminder.setReminderTitle(clicked.getTitle());
            // The post's start time string is parsed as a long for the reminder time.
            reminder.setReminderGmtTime(Long.parseLong(clicked.getStartTime()));
            // Derived from the type and the post id, so the same post gets the same request code
            // each time.
            reminder.setReminderRequestCode(("1" + clicked.getPostId()).hashCode());
        }
        Intent intent = new Intent(this, AddReminderActivity.class);
        intent.putExtra("extra_reminder_object", reminder);
        intent.putExtra("extra_reminder_add", isNew);
        // Request 25: the card is redrawn when the reminder screen returns.
        startActivityForResult(intent, 25);
    }

    private void showBlockUserDialog(final Post blockPost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user));
        builder.setMessage(getResources().getString(R.string.msg_confirm_block)).setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The author's creator id is added to the blocked list.
                PreferenceStore.addBlockedUser(blockPost.getCreatorId());
                AppUtils.showMessage("", getResources().getString(R.string.user_blocked), Toast.LENGTH_LONG, PostViewActivity.this);
                // The callers reload their lists on a blocked user, so the author's posts go away.
                Intent data = new Intent();
                data.putExtra("extra_post_object", post);
                data.putExtra("extra_is_post_removed", false);
                data.putExtra("extra_is_user_blocked", true);
                // RESULT_OK rather than 9 lets callers tell a block from a normal return.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Result code 9 with the post as it is now; callers patch or remove that one post.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        // null only when no post came with the intent and the fetch did not succeed.
        data.putExtra("extra_post_object", post);
        data.putExtra("extra_is_post_removed", isPostRemoved);
        data.putExtra("extra_is_user_blocked", false);
        setResult(9, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        // Request 5: the edited post replaces both the field and the card.
        if (requestCode == 5 && data != null) {
            Post editedPost = (Post) data.getSerializableExtra("extra_post_object");
            if (editedPost != null) {
                post = editedPost;
                postAdapter.updatePost(editedPost);
            }
        } else if (requestCode == 6 && data != null && post != null) {
            String commentCount = data.getStringExtra("extra_comment_count");
            if (commentCount != null) {
                post.setCommentCount(commentCount);
                postAdapter.updatePost(post);
            }
        } else if (requestCode == 25) {
            // Request 25, with any result: the card is redrawn after the reminder screen.
            postAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it also returns the post.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not end the screen without a result; it goes through finishWithResult.
        finishWithResult();
    }

    private void showProgress() {
        if (!AppUtils.isActivityGone(this)) {
            // Reuses a dialog that is already showing instead of stacking a second one.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // Cleared even if dismiss throws, so the next showProgress creates a fresh dialog.
            progressDialog = null;
        }
    }
}
