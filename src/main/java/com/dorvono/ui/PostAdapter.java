/*
 * Backs a RecyclerView feed that mixes course posts, holiday events and exams. It keeps a master
 * list and a displayed list, and search and filtering work on the displayed one. Incoming posts
 * are sorted newest first, screened by status and course role, and appended to both lists.
 * getItemViewType picks a card layout from the post type, and onBindViewHolder fills it, building
 * up to four attachment tiles once the media frame has been measured. Tile taps open viewers or
 * start downloads, whose results come back through a main-thread Handler made in
 * onCreateViewHolder. Like, post delete and exam delete call the API behind one shared progress
 * dialog and patch the lists on success.
 */
package com.dorvono.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.storage.PostStore;
import app.storage.ReminderStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.DownloadRegistry;
import app.util.DownloadTask;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Holiday;
import com.dorvono.protocol.Materials;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.PostLikeResponse;
import com.dorvono.protocol.Reminder;
import com.dorvono.util.RoundedImageView;
import com.dorvono.util.SchoolApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The adapter is also the click listener for the attachment tiles built by createMediaView, and
 * its onClick tells the tiles apart by view id rather than by listener instance.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    /**
     * Host activity, used to inflate tiles, read resources, show dialogs and start activities;
     * showProgress casts it to AppCompatActivity, so callers must pass one.
     */
    Activity activity;


    /**
     * Master list. filter searches it, resetFilter copies it back into the displayed list, and
     * updatePost and the remove methods keep it in step by post id.
     */
    private ArrayList<Post> allPosts;
    /**
     * Displayed list. Every position the RecyclerView hands over indexes into this list
     * (getItemCount, getItemViewType, onBindViewHolder), so each change to it must be followed by
     * a notify call, or the view and the data drift apart.
     */
    private ArrayList<Post> filteredPosts;
    /**
     * One field is shared by the plain spinner (showProgress) and the download dialog
     * (showDownloadProgress). Whichever was created last is the one dismissProgress closes, and
     * dismissProgress then sets this field back to null.
     */
    ProgressDialog progressDialog = null;
    /**
     * When empty, each post card shows a course label looked up from the post's course id and
     * shortens long creator names; when set, the label row is hidden.
     */
    String courseName = "";
    /**
     * Reassigned on every onCreateViewHolder call; new and adopted download tasks are given
     * whatever instance is current at that moment.
     */
    Handler handler;

    /**
     * Only changed by setSearching and resetFilter; nothing in the adapter reads it except
     * isSearching.
     */
    private boolean searching;
    /**
     * -1 means not set, in which case addPosts, setPosts and post binding look the role up from
     * the post's course through AppUtils.getCourseRole.
     */
    int courseRole = -1;

    /**
     * Download the adapter is tracking. While it is non-null, onClick does not start another task
     * and only shows the progress dialog again. The failure branch of the handler sets it back to
     * null.
     */
    DownloadTask downloadTask;
    //interface for Post menu click listener
    public interface OnPostMenuListener {
        /**
         * Receives every post-card toolbar item tap together with the post that was bound to that
         * card when the listener was set.
         */
        void onMenuClick(MenuItem item,Post post);
    }
    private  OnPostMenuListener menuListener;


    /**
     * Copies the given posts into both lists as they are, without the block filtering, sorting and
     * status screening that addPosts applies. Later changes to the caller's list do not change the
     * adapter's lists.
     */
    public PostAdapter(Activity newActivity,ArrayList<Post> posts) {
        this.activity = newActivity;
        filteredPosts = new ArrayList<>();
        allPosts = new ArrayList<>();
        filteredPosts.addAll(posts);
        allPosts.addAll(posts);
    }
    /**
     * Media frame height in px for an attachment count, matching the tile geometry in
     * addMediaViews. 353 dp is two 175 dp tiles plus a 3 dp gap. With four or more tiles the right
     * column takes 116+3+116+3+116 = 354 dp of a 356 dp frame. A count of zero gives 0.
     */
    private int getMediaRowHeight(int attachLength) {
        switch (attachLength) {
            case 0:
                return 0;
            case 1:
                return AppUtils.dpToPx(300);
            case 2:
                return AppUtils.dpToPx(300);
            case 3:
                return AppUtils.dpToPx(353);
            case 4:
                return AppUtils.dpToPx(356);

            default:
                return AppUtils.dpToPx(356);
        }
    }
    /**
     * Returns null for an out-of-range position. getItemViewType uses the result directly, so it
     * depends on the RecyclerView passing only positions below getItemCount.
     */
    private Post getFilteredPost(int position) {
        Post p = null;
        if (position >= 0 && position < filteredPosts.size()) {
            p = filteredPosts.get(position);
        }

        return p;
    }

    /**
     * Only receiver of post-card toolbar taps. When it is unset, the toolbar listener still
     * returns true, so taps are consumed and nothing happens.
     */
    public void setMenuListener(PostAdapter.OnPostMenuListener menuListener) {
        this.menuListener = menuListener;
    }


    /**
     * Post card holder. The toolbar menu is inflated once per holder, so binding only has to
     * toggle item visibility. Taps on the card and on several of its rows all go to
     * itemClickListener together with the tapped view, and the receiver tells them apart by view
     * id.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CardView cardView;
        private TextView creatorNameText;
        private TextView postTimeText;
        private RoundedImageView creatorImage;
        private TextView titleText;
        private TextView courseNameText;
        TextView descriptionText;
        TextView readMoreText;
        private FrameLayout mediaFrame;
        private TextView likeCountText;
        private TextView commentCountText;
        private TextView likeText;
        private ImageView thumbIcon;
        private LinearLayout likeCountLayout;
        private LinearLayout likeLayout;
        private LinearLayout commentCountLayout;
        private LinearLayout commentLayout;
        private LinearLayout courseNameLayout;

        private TextView eventStartTimeText;
        private LinearLayout eventLayout;

        private ImageView reminderIcon;
        private TextView reminderText;
        private LinearLayout reminderLayout;

        private Toolbar toolbar;

        public PostViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.card_postmain);
            creatorNameText = (TextView) view.findViewById(R.id.postmain_creater_name);
            postTimeText = (TextView) view.findViewById(R.id.postmain_post_time);
            creatorImage = (RoundedImageView) view.findViewById(R.id.postmain_creater_image);
            titleText = (TextView) view.findViewById(R.id.postmain_text_title);
            courseNameText = (TextView) view.findViewById(R.id.postmain_text_course_name);
            descriptionText = (TextView) view.findViewById(R.id.postmain_text_description);
            readMoreText = (TextView) view.findViewById(R.id.postmain_text_readmore);
            mediaFrame = (FrameLayout) view.findViewById(R.id.postmain_frame_layout);
            likeCountText = (TextView) view.findViewById(R.id.postmain_text_like_count);
            commentCountText = (TextView) view.findViewById(R.id.postmain_text_comment_count);
            likeText = (TextView) view.findViewById(R.id.postmain_text_like);
            thumbIcon = (ImageView) view.findViewById(R.id.postmain_image_thumb);
            likeCountLayout = (LinearLayout) view.findViewById(R.id.postmain_linear_like_count);
            likeLayout = (LinearLayout) view.findViewById(R.id.postmain_linear_like);
            commentCountLayout = (LinearLayout) view.findViewById(R.id.postmain_linear_comment_count);
            commentLayout = (LinearLayout) view.findViewById(R.id.postmain_linear_comment);
            courseNameLayout = (LinearLayout) view.findViewById(R.id.linear_course_name);

            eventLayout = (LinearLayout) view.findViewById(R.id.post_event_layout);
            eventStartTimeText = (TextView) view.findViewById(R.id.post_event_start_time);
            reminderLayout = (LinearLayout) view.findViewById(R.id.post_add_reminder_layout);
            reminderIcon = (ImageView) view.findViewById(R.id.add_reminder);
            reminderText = (TextView) view.findViewById(R.id.add_reminder_text);

            toolbar = (Toolbar) view.findViewById(R.id.post_toolbar);
            // Inflated here rather than during binding, so a recycled holder never stacks a second
            // copy of the menu.
            toolbar.inflateMenu(R.menu.post_card_toolbar);
            // The like row is not registered here; onBindViewHolder gives it its own listener
            // bound to the current post, which calls toggleLike.
            courseNameLayout.setOnClickListener(this);
            likeCountLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            commentCountLayout.setOnClickListener(this);
            reminderLayout.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        /**
         * Forwards the tap to the adapter-wide itemClickListener, passing the value of getAdapterPosition() as the
         * position argument. With no listener set, taps do nothing.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Exam card holder. It keeps the report, student results and edit menu items so binding can
     * toggle them per exam without looking them up again.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {
        protected TextView eventDateText;
        protected TextView eventMonthText;
        protected TextView eventTitleText;
        protected TextView courseNameText;
        protected TextView totalMarksText;
        protected TextView studentResultText;
        protected TextView resultStatusText;
        protected TextView startTimeText;
        protected LinearLayout courseNameLayout;

        protected Toolbar toolbar;
        protected MenuItem reportItem;
        protected MenuItem studentResultsItem;
        protected MenuItem editItem;

        public ExamViewHolder(View view) {
            super(view);
            eventDateText = (TextView) view.findViewById(R.id.exam_event_date);
            eventMonthText = (TextView) view.findViewById(R.id.exam_event_month);
            eventTitleText = (TextView) view.findViewById(R.id.exam_event_title);
            courseNameText = (TextView) view.findViewById(R.id.exam_course_name);
            totalMarksText = (TextView) view.findViewById(R.id.exam_event_total_marks_duration);
            studentResultText = (TextView) view.findViewById(R.id.exam_student_result);
            resultStatusText = (TextView) view.findViewById(R.id.exam_result_status);
            startTimeText = (TextView) view.findViewById(R.id.exam_event_start_time);

            courseNameLayout = (LinearLayout) view.findViewById(R.id.linear_course_name);

            toolbar = (Toolbar) view.findViewById(R.id.exam_toolbar);
            toolbar.inflateMenu(R.menu.exam_card_toolbar);

            reportItem = toolbar.getMenu().findItem(R.id.exam_card_report);
            studentResultsItem = toolbar.getMenu().findItem(R.id.exam_card_student_results);
            editItem = toolbar.getMenu().findItem(R.id.exam_card_edit);

        }
    }

    /**
     * Holiday card holder; it sets up no toolbar and no click handling.
     */
    public class HolidayViewHolder extends RecyclerView.ViewHolder {
        protected TextView holidayDateText;
        protected TextView holidayMonthText;
        protected TextView holidayTitleText;
        protected TextView holidayStartTimeText;
        protected TextView holidayDurationText;
        protected LinearLayout dateLayout;

        public HolidayViewHolder(View view) {
            super(view);
            holidayDateText = (TextView) view.findViewById(R.id.holiday_event_date);
            holidayMonthText = (TextView) view.findViewById(R.id.holiday_event_month);
            holidayTitleText = (TextView) view.findViewById(R.id.holiday_event_title);
            holidayStartTimeText = (TextView) view.findViewById(R.id.holiday_event_start_time);
            holidayDurationText = (TextView) view.findViewById(R.id.holiday_event_duration);
            dateLayout = (LinearLayout) view.findViewById(R.id.holidayLinearDate);
        }
    }


    /**
     * Appends a page of posts. Blocked posts are dropped through AppUtils.filterBlockedPosts, and
     * the rest are sorted newest first. Type 1 posts are kept when their status is Publish, or
     * when it is Unpublish and the role is 1 or 2. Types 2 and 3 are always kept, and any other
     * type is dropped. The drafts of this batch go ahead of its published posts, and the whole
     * batch goes at the end of both lists.
     */
    public void addPosts(ArrayList<Post> newPosts) {
        // This local shadows the field of the same name, so the field is reached only as
        // this.filteredPosts further down.
        ArrayList<Post> filteredPosts=AppUtils.filterBlockedPosts(newPosts);
        // Descending numeric order of time, for example "200" before "100". Posts with an empty
        // time sort after timed posts.
        Collections.sort(filteredPosts, new Comparator<Post>() {
            public int compare(Post postObject1, Post postObject2) {
                if (!TextUtils.isEmpty(postObject1.getTime()) && !TextUtils.isEmpty(postObject2.getTime())) {
                    //descending order
                    if (Long.parseLong(postObject1.getTime()) < Long.parseLong(postObject2.getTime()))
                        return 1;
                    else if (Long.parseLong(postObject1.getTime()) > Long.parseLong(postObject2.getTime()))
                        return -1;
                    else
                        return 0;
                } else
                    return Boolean.compare(TextUtils.isEmpty(postObject1.getTime()), TextUtils.isEmpty(postObject2.getTime()));
            }
        });

        ArrayList<Post> postsList = new ArrayList<>();
        ArrayList<Post> postDraftList = new ArrayList<>();

        // If courseRole is -1, the role is looked up for each post's own course.
        for (int i = 0; i < filteredPosts.size(); i++) {
            Post post = filteredPosts.get(i);
            if (post != null) {
                int role = courseRole;
                if (role == -1) {
                    role = AppUtils.getCourseRole(PreferenceStore.getUserId(), post.getCourseId());
                }
                // Example: a type 1 post with status Unpublish and role 3 matches none of the
                // branches and is left out.
                if (post.getPostType().equals("1") && post.getStatus().equalsIgnoreCase("Publish")) {
                    postsList.add(post);
                } else if (post.getPostType().equals("1") && post.getStatus().equalsIgnoreCase("Unpublish") && (role == 1 || role == 2)) {
                    postDraftList.add(post);
                } else if (post.getPostType().equals("3") || post.getPostType().equals("2")) {
                    postsList.add(post);
                }
            }

        }
        // Drafts are inserted at index 0, so in the batch they come before published posts while
        // keeping their own newest-first order.
        postsList.addAll(0, postDraftList);
        this.filteredPosts.addAll(postsList);
        // A search's results are shown only; allPosts keeps the feed that resetFilter brings back.
        if (!searching)
            this.allPosts.addAll(postsList);

        // A full refresh is used because the batch is appended at the end, but nothing tracks
        // where the batch starts.
        notifyDataSetChanged();
    }

    /**
     * Inserts at the same index in both lists with no screening, so the position must lie within
     * 0..size of each list. The notified index comes from indexOf, which returns the first equal
     * element; that is the new post unless an equal post already sits earlier.
     */
    public void addPostAt(Post newPost, int position) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("addPost at specific position [" + position + "], Post status [" + newPost.getStatus() + "]");


        allPosts.add(position, newPost);
        filteredPosts.add(position, newPost);
        int filteredPos = filteredPosts.indexOf(newPost);
        notifyItemInserted(filteredPos);
    }
    /**
     * One listener shared by all PostViewHolders, installed through setItemClickListener.
     */
    OnItemClickListener itemClickListener;

    /**
     * Sorts the caller's list in place with the newest-first comparator. It keeps Publish posts
     * and, for role 1 or 2, Unpublish drafts ahead of them, whatever their post type. The result
     * is appended only to the displayed list; allPosts is not touched, so a later filter or
     * resetFilter works from allPosts alone.
     */
    public void setPosts(ArrayList<Post> posts) {
        Collections.sort(posts, new Comparator<Post>() {
            public int compare(Post postObject1, Post postObject2) {
                if (!TextUtils.isEmpty(postObject1.getTime()) && !TextUtils.isEmpty(postObject2.getTime())) {
                    //descending order
                    if (Long.parseLong(postObject1.getTime()) < Long.parseLong(postObject2.getTime()))
                        return 1;
                    else if (Long.parseLong(postObject1.getTime()) > Long.parseLong(postObject2.getTime()))
                        return -1;
                    else
                        return 0;
                } else
                    return Boolean.compare(TextUtils.isEmpty(postObject1.getTime()), TextUtils.isEmpty(postObject2.getTime()));
            }
        });

        ArrayList<Post> postsList = new ArrayList<>();
        ArrayList<Post> postDraftList = new ArrayList<>();

        int role = courseRole;
        for (int i = 0; i < posts.size(); i++) {
            Post post = posts.get(i);
            if (post != null) {
                if (role == -1) {
                    role = AppUtils.getCourseRole(PreferenceStore.getUserId(), post.getCourseId());
                }

                // Unlike addPosts, this neither checks the post type nor filters out blocked
                // posts.
                if (post.getStatus().equalsIgnoreCase("Publish")) {
                    postsList.add(post);
                } else if (post.getStatus().equalsIgnoreCase("Unpublish") && (role == 1 || role == 2)) {
                    postDraftList.add(post);
                }
            }

        }
        // Same draft-first ordering as in addPosts.
        postsList.addAll(0, postDraftList);
        filteredPosts.addAll(postsList);
        notifyDataSetChanged();
    }

    /**
     * Empties both lists and redraws. Listeners, courseName and courseRole are kept.
     */
    public void clearPosts() {
        allPosts.clear();
        filteredPosts.clear();

        notifyDataSetChanged();
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * Returns the live master list rather than a copy, so a caller that changes it has to notify
     * the adapter itself.
     */
    public ArrayList<Post> getAllPosts() {
        return allPosts;
    }

    /**
     * Public counterpart of getFilteredPost: it reads the displayed list and returns null when the
     * position is out of range.
     */
    public Post getPost(int position) {
        Post post = null;
        if (position >= 0 && position < filteredPosts.size()) {
            post = filteredPosts.get(position);
        }
        return post;
    }

    /**
     * Linear scan of the displayed list only, so a post hidden by the current filter is not found
     * and null is returned.
     */
    public Post findPostById(String postId) {
        for (int i = 0; i < filteredPosts.size(); i++) {
            Post post = filteredPosts.get(i);
            if (post.getPostId().equals(postId))
                return post;
        }

        return null;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Re-applies the block filter to both lists in place. If the filter returns null, that list is
     * left as it was. The whole view is then redrawn.
     */
    public void restoreData() {
        if (allPosts != null) {
            ArrayList<Post> posts = AppUtils.filterBlockedPosts(allPosts);
            // The filter hands back allPosts itself, so a copy survives the clear below.
            posts = new ArrayList<>(posts);
            if (posts != null) {
                allPosts.clear();
                allPosts.addAll(posts);
            }
        }
        if (filteredPosts != null) {
            ArrayList<Post> posts = AppUtils.filterBlockedPosts(filteredPosts);
            posts = new ArrayList<>(posts);
            if (posts != null) {
                filteredPosts.clear();
                filteredPosts.addAll(posts);
            }
        }
        
        notifyDataSetChanged();
    }

    /**
     * Ends a search: clears the flag, rebuilds the displayed list as a full copy of allPosts and
     * redraws.
     */
    public void resetFilter() {
        searching = false;
        filteredPosts.clear();
        filteredPosts.addAll(allPosts);
        notifyDataSetChanged();
    }
    /**
     * Removes a post from the display, the local PostStore and the master list. indexOf depends on
     * Post.equals; if it misses, the displayed list is searched again by post id. The PostStore
     * deletion and the notification happen only when the post was found among the displayed posts.
     * allPosts is searched by id on its own, and its first match is removed.
     */
    public void removePost2(Post post) {
        int position = filteredPosts.indexOf(post);

        if (Logger.isLoggable(Log.INFO))
            Logger.log("removePost position [" + position + "], Post [" + post + "]");

        // Fallback lookup for a different Post instance with the same id, such as the one
        // deleteExam rebuilds from an Exam.
        if (position == -1 || position >= filteredPosts.size()) {
            for (int i = 0; i < filteredPosts.size(); i++) {
                if (post.getPostId().equals(filteredPosts.get(i).getPostId())) {
                    position = i;
                    break;
                }
            }
        }
        if (position > -1) {
            filteredPosts.remove(position);
            PostStore.getInstance().deleteByPostId(post.getPostId());
            notifyItemRemoved(position);
        }
        // update the main dataset
        for (int i = 0; i < allPosts.size(); i++) {
            if (post.getPostId().equals(allPosts.get(i).getPostId())) {
                allPosts.remove(i);
                break;
            }
        }
    }
    /**
     * Removes the first post with this id from each list. Only the removal from the displayed list
     * is announced to the RecyclerView. Unlike removePost2, it leaves PostStore alone.
     */
    public void removePostById(String postId) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("removePostAdapter postId [" + postId + "]");
        int position2;
        for (int i = 0; i < filteredPosts.size(); i++) {
            if (filteredPosts.get(i).getPostId().equals(postId)) {
                position2 = i;
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("removePostAdapter filteredDataset position [" + position2 + "]");

                filteredPosts.remove(position2);
                notifyItemRemoved(position2);
                break;
            }
        }
        // update the main dataset
        for (int i = 0; i < allPosts.size(); i++) {
            if (allPosts.get(i).getPostId().equals(postId)) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("removePostAdapter mDataset position [" + i + "]");
                allPosts.remove(i);
                break;
            }
        }

    }
    /**
     * Shows the spinner and asks the API to remove the post. Only a successful response whose body
     * passes ResponseStatus removes it locally and updates the other screens. A transport failure
     * shows the generic connectivity message; an error response only dismisses the spinner.
     */
    public void deletePost(final Post post) {
        showProgress();
        Call<BaseResponse> call = ApiClient.getService().removePost(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), post.getCourseId(), post.getPostId());

        call.enqueue(new Callback<BaseResponse>() {

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissProgress();
                AppUtils.showMessage("", activity.getResources().getString(R.string.alert_something_wrong)
                        + "\n" + activity.getResources().getString(R.string.check_internet_connection), 1,activity);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissProgress();
                if (response.isSuccessful() && response.body() != null) {
                    // ResponseStatus.isNotOk judges the body's message and status; local removal
                    // happens only when it does not flag the response.
                    if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("delete post : success id[" + post.getPostId() + "]");

                        // removePost2 deletes from PostStore only when the post was among the
                        // displayed posts; the deleteByPostId call below deletes it either way.
                        removePost2(post);
                        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT);
                        toast.show();
                        if(post!=null){
                            // AttachConstants.dialogs may hold a FeatureTabActivity under key 1.
                            // When it does, that activity's posts fragment records the removed id
                            // and refreshes its empty state, and its calendar adapter drops the
                            // post through removeEvent.
                            if(AttachConstants.dialogs.containsKey(1)){
                                FeatureTabActivity featureTabActivity=(FeatureTabActivity)AttachConstants.dialogs.get(1);
                                if(Logger.isLoggable(Log.INFO))
                                    Logger.log("FeatureTabActivity object : " + featureTabActivity);
                                if(featureTabActivity!=null) {
                                    featureTabActivity.getPostsFragment().pendingIds.add(post.getPostId());
                                    featureTabActivity.getPostsFragment().showEmptyState(featureTabActivity.getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);
                                    if(featureTabActivity.getCalendarFragment().eventAdapter!=null)
                                        featureTabActivity.getCalendarFragment().eventAdapter.removeEvent(post);
                                }
                            }
                        }
                        PostStore.getInstance().deleteByPostId(post.getPostId());
                        // When this adapter lives in PostMainActivity, that screen also refreshes
                        // its empty state.
                        if(activity instanceof PostMainActivity){
                            PostMainActivity ma=(PostMainActivity)activity;
                            ma.showEmptyView(ma.getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);
                        }
                    }
                }
            }
        });
    }

    /**
     * Read by onBindViewHolder to decide whether post cards show their own course label.
     */
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Set this before adding posts: addPosts and setPosts read courseRole once per batch, and post
     * binding reads it for every card.
     */
    public void setCourseRole(int courseRole) {
        this.courseRole = courseRole;
    }

    /**
     * Counts the displayed list, so a search that matches nothing shows no rows even though
     * allPosts still holds posts.
     */
    @Override
    public int getItemCount() {
        return filteredPosts.size();
    }

    /**
     * Builds the attachment tiles inside the media frame from its measured width in px. One file
     * fills the width. Two files share it side by side. Three put a tall tile on the left and two
     * stacked tiles on the right. With four or more, the first four are shown, and the fourth
     * carries the extra count. Right-column tiles start at width/2 plus 3 dp. Example, width 1000
     * px at density 1: the second of two tiles is 500 px wide at x = 503.
     */
    private void addMediaViews(final PostViewHolder holder, final ArrayList<Attachment> mediaFiles, int width) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateMediaFromServer width [" + width + "]");

        // A single tile takes the full width at 300 dp, which equals getMediaRowHeight(1).
        if (mediaFiles.size() == 1) {
            int i = 0;
            Attachment attachment = mediaFiles.get(i);
            if (Logger.isLoggable(Log.INFO))
                Logger.log("attachment length 1 [" + attachment.toString() + "]");
            RelativeLayout mediaView = createMediaView(attachment, mediaFiles, i);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, AppUtils.dpToPx(300));

            mediaView.setLayoutParams(lp);

            holder.mediaFrame.addView(mediaView);
        } else if (mediaFiles.size() == 2) {

            for (int i = 0; i < mediaFiles.size(); i++) {
                Attachment attachment = mediaFiles.get(i);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("attachment length 2 [" + attachment.toString() + "]");
                RelativeLayout mediaView = createMediaView(attachment, mediaFiles, i);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(300));
                if (i == 1) {
                    // Only the second tile is moved; the first stays at x = 0 inside the
                    // FrameLayout.
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                }
                mediaView.setLayoutParams(lp);

                // The tile root also carries the attachment and the full list. The clickable
                // children get their own tags in createMediaView.
                mediaView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                mediaView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaFiles);

                holder.mediaFrame.addView(mediaView);
            }
        } else if (mediaFiles.size() == 3) {

            for (int i = 0; i < mediaFiles.size(); i++) {
                Attachment attachment = mediaFiles.get(i);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("attachment length 3 [" + attachment.toString() + "]");
                RelativeLayout mediaView = createMediaView(attachment, mediaFiles, i);

                // The left tile runs the full 353 dp frame height; the two right tiles are 175 dp
                // each.
                if (i == 0) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(353));
                    mediaView.setLayoutParams(lp);
                }
                if (i == 1) {
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(175));
                    mediaView.setLayoutParams(lp);
                }
                if (i == 2) {
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                    // 178 dp is the first right tile's 175 dp plus the 3 dp gap.
                    mediaView.setY(AppUtils.dpToPx(178));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(175));
                    mediaView.setLayoutParams(lp);
                }

                mediaView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                mediaView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaFiles);

                holder.mediaFrame.addView(mediaView);
            }
        } else if (mediaFiles.size() >= 4) {

            // Hard limit of four tiles. Files beyond the fourth are reachable only through the +N
            // overlay that createMediaView adds to the fourth tile.
            for (int i = 0; i < 4; i++) {
                Attachment attachment = mediaFiles.get(i);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("attachment length 4 [" + attachment.toString() + "]");
                RelativeLayout mediaView = createMediaView(attachment, mediaFiles, i);

                if (i == 0) {
                    // The left tile spans 356 dp, the full height from getMediaRowHeight for four
                    // or more files.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(356));
                    mediaView.setLayoutParams(lp);
                }
                if (i == 1) {
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    mediaView.setLayoutParams(lp);
                }
                if (i == 2) {
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                    // Right-column offsets step by 116 + 3 dp, so the three tiles start at 0, 119
                    // and 238 dp.
                    mediaView.setY(AppUtils.dpToPx(119));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    mediaView.setLayoutParams(lp);
                }
                if (i == 3) {
                    mediaView.setX((width / 2) + AppUtils.dpToPx(3));
                    mediaView.setY(AppUtils.dpToPx(238));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    mediaView.setLayoutParams(lp);
                }
                mediaView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                mediaView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaFiles);

                holder.mediaFrame.addView(mediaView);
            }
        }
    }

    /**
     * Fills a tile's thumbnail according to the file type. An image loads from the local images
     * directory with Glide when the file exists, and otherwise from its URL through
     * AppUtils.loadImageWithProgress. A video uses a cached thumbnail, or extracts a frame from
     * the remote URL in the background and caches it. Audio and document types get fixed icons. An
     * unrecognised type leaves the inflated image as it is.
     */
    private void setAttachmentMedia3(final Attachment attachment, final ImageView imageView, ProgressBar progressBar) {
        {
            if(attachment.getFileType()== AttachConstants.FileType.image)
            {

                // Local copies are looked up by the attachment's file name alone, so two
                // attachments with the same name share one cached file.
                File imgFile = new File(AppUtils.getImagesDir(), attachment.getFileName());
                if(Logger.isLoggable(Log.INFO))
                    Logger.log("setAttachmentMedia() :: File : " + imgFile.getAbsolutePath());
                if (imgFile.exists()) {
                    if(Logger.isLoggable(Log.INFO))
                        Logger.log("file ["+imgFile+"] exist");

                    Glide.with(SchoolApplication.getInstance()).load(imgFile)
                            .placeholder(R.drawable.ic_gray_colorbox_100)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                }
                else
                {
                    AppUtils.loadImageWithProgress(attachment.getFileUrl(), imageView, progressBar, 3,attachment.getFileName(),activity);
                }
            }
            else if(attachment.getFileType()== AttachConstants.FileType.video){
                Logger.log("attachment.getFileType() ["+attachment.getFileType()+"] attachment.getFileName() ["+attachment.getFileName()+"] file path ["+AppUtils.getThumbDir()+"] file exist [ "+new File(AppUtils.getThumbDir(),attachment.getFileName()).exists()+"]");
               // With an empty file name the cache check is skipped, and a frame is extracted from
               // the URL each time.
               if(!TextUtils.isEmpty(attachment.getFileName())&&new File(AppUtils.getThumbDir(),attachment.getFileName()).exists()){
                   File file=new File(AppUtils.getThumbDir(),attachment.getFileName());

                   Glide.with(activity).load(file).into(imageView);
               }

                else {
                   // Frame extraction from a remote URL does network I/O, so it runs in
                   // doInBackground; the result is applied on the main thread in onPostExecute.
                   final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                       @Override
                       protected void onPreExecute() {
                           super.onPreExecute();


                       }

                       @Override
                       protected Bitmap doInBackground(Void... voids) {
                           Bitmap bitmap = null;
                           if (!TextUtils.isEmpty(attachment.getFileUrl())) {
                               MediaMetadataRetriever mediaMetadataRetriever = null;
                               try {
                                   mediaMetadataRetriever = new MediaMetadataRetriever();
                                   mediaMetadataRetriever.setDataSource(attachment.getFileUrl(), new HashMap<String, String>());
                                   // Asks for the frame nearest to 1000 microseconds in;
                                   // OPTION_CLOSEST picks the exact nearest frame rather than a
                                   // sync frame.
                                   bitmap = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);

                               } catch (Exception e) {
                                   e.printStackTrace();
                               } finally {
                                   if (mediaMetadataRetriever != null) {
                                       try {
                                           // release is declared to throw IOException here; that
                                           // exception is wrapped in a RuntimeException.
                                           mediaMetadataRetriever.release();
                                       } catch (IOException e) {
                                           throw new RuntimeException(e);
                                       }
                                   }
                               }
                           }
                           return bitmap;
                       }

                       @Override
                       protected void onPostExecute(Bitmap bitmap) {
                           super.onPostExecute(bitmap);

                           if (bitmap != null)
                               imageView.setImageBitmap(bitmap);

                           // Saved under the attachment's file name in the thumb directory, which
                           // is where the check above looks on the next bind.
                           if (!TextUtils.isEmpty(AppUtils.getThumbDir())&&!TextUtils.isEmpty(attachment.getFileName())) {
                               AttachmentUtils.saveBitmapToFile(bitmap, AppUtils.getThumbDir(), attachment.getFileName());
                           }
                       }
                   };
                   task.execute();
               }
           }else if(attachment.getFileType()== AttachConstants.FileType.audio)
            {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_audio_squar));

            }
            else if(attachment.getFileType()== AttachConstants.FileType.pdf)
            {
                // The order matters because later tests use contains: docx is caught by the first
                // test, and pptx and xlsx already match the ppt and xls tests.
                if(attachment.getFileExtension().toLowerCase().equals("doc")||attachment.getFileExtension().toLowerCase().equals("docx")){
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_word));
                }

                else if(attachment.getFileExtension().toLowerCase().contains("pdf")){
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_pdf));
                }

                else if(attachment.getFileExtension().toLowerCase().contains("ppt")||attachment.getFileExtension().toLowerCase().contains("pptx"))
                {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_power_point));
                }
                else if(attachment.getFileExtension().toLowerCase().contains("xls")||attachment.getFileExtension().toLowerCase().contains("xlsx"))
                {
                   imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_excel));
                }
                else if(attachment.getFileExtension().toLowerCase().contains("zip")||attachment.getFileExtension().toLowerCase().contains("rar"))
                {
                   imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_zip));
                }
                else if(attachment.getFileExtension().toLowerCase().contains("txt"))
                {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_text));
                }
                else if(attachment.getFileExtension().toLowerCase().contains("csv"))
                {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_text));
                }
            }
        }
    }

    /**
     * Inflates one tile and wires it up: a play icon for video, a download icon for video or audio
     * not yet saved locally, and for the fourth tile of more than four files an overlay with a +N
     * counter. Every clickable child gets the attachment and the full list as tags, and onClick
     * reads them back. Example: seven files give "+3" on the fourth tile.
     */
    private RelativeLayout createMediaView(Attachment attachment, ArrayList<Attachment> mediaArray, int position) {
        //getting relative layout
        RelativeLayout mediaView = (RelativeLayout) View.inflate(activity, R.layout.post_media_view, null);

        ImageView thumb = (ImageView) mediaView.findViewById(R.id.postmain_media_image);
        ProgressBar progressBar = (ProgressBar) mediaView.findViewById(R.id.postmain_media_progressbar);
        ImageView videoPlayIcon = (ImageView) mediaView.findViewById(R.id.postmain_media_video_play);
        ImageView downloadIcon = (ImageView) mediaView.findViewById(R.id.postmain_media_download);
        TextView countText = (TextView) mediaView.findViewById(R.id.postmain_media_counter);
        View overlayView = (View) mediaView.findViewById(R.id.view_semi_transperent);

        if (attachment.getFileType() == AttachConstants.FileType.video) {
            videoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            videoPlayIcon.setVisibility(View.GONE);
        }

        // The download icon appears only for audio and video. Images load on their own, and
        // documents are downloaded when the thumbnail is tapped.
        if ((attachment.getFileType() == AttachConstants.FileType.video
                && !AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName()))
                || (attachment.getFileType() == AttachConstants.FileType.audio
                && !AppUtils.fileExists(AppUtils.getAudioDir(), attachment.getFileName()))) {

            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setOnClickListener(this);
            downloadIcon.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            downloadIcon.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaArray);
        } else {
            downloadIcon.setVisibility(View.GONE);
        }

        // Exactly four files show no counter, because all of them already have a tile.
        if (mediaArray.size() > 4 && position == 3) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setOnClickListener(this);
            overlayView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            overlayView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaArray);

            countText.setVisibility(View.VISIBLE);
            countText.setText("+" + (mediaArray.size() - 4));
            countText.setOnClickListener(this);
            countText.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            countText.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaArray);
        } else {
            overlayView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }

        // The thumbnail is filled before the local-video check below, so a downloaded video's own
        // frame overwrites whatever this call set.
        setAttachmentMedia3(attachment, thumb, progressBar);

        // For a video already on the device, a thumbnail is made from the local file right here on
        // the main thread; it replaces the image only when it is not null.
        if (attachment.getFileType() == AttachConstants.FileType.video && AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName())) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    new File(AppUtils.getVideoDir(), attachment.getFileName()).getAbsolutePath(),
                    2);
            if (bitmap != null)
                thumb.setImageBitmap(bitmap);
        }

        // Tapping the thumbnail goes to the postmain_media_image branch of onClick, which looks at
        // the attachment type.
        thumb.setOnClickListener(this);
        thumb.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
        thumb.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaArray);
        return mediaView;
    }


    /**
     * Picks a layout from the view type. 1 and any unknown value get the post card, 2 the holiday
     * card and 3 the exam card. The switch compares the int's string form.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(Logger.isLoggable(Log.INFO))
            Logger.log("viewType : "+ viewType);

        // A new Handler is made on every holder creation and overwrites the field. Tasks created
        // or adopted later get the newest one, and all of them share the adapter's downloadTask
        // and progressDialog.
        handler=new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                if(Logger.isLoggable(Log.INFO))
                    Logger.log("handleMessage : "+msg.what);
                // Every message closes the current progress dialog first, whichever dialog that
                // is.
                dismissProgress();
                switch(msg.what)
                {
                    // Failure branch: downloadTask is cleared so the next tap can start again.
                    // msg.obj is compared as a string with DownloadTask.CANCELLED, and no error
                    // message is shown for a user cancel.
                    case 112:
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("Download Fail");
                        downloadTask=null;
                        if(!msg.obj.toString().equals(DownloadTask.CANCELLED))
                            AppUtils.showMessage(activity.getResources().getString(R.string.download_fail), "", 2,activity);
                        break;
                    // Success branch: msg.obj is the downloaded Attachment, which is opened by
                    // type. Any other type only gets a completion message.
                    case 111:
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("Download Complete");
                        // The finished task is let go too, so the next file's tap starts its own.
                        downloadTask=null;

                        Attachment attachment=(Attachment)msg.obj;
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("Download attachment : "+attachment);
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("Download attachment : "+attachment.getFileType());
                        if(attachment.getFileType()== AttachConstants.FileType.pdf){
                            AttachmentUtils.openDocumentAttachment(activity,attachment);
                        }
                        else if(attachment.getFileType()== AttachConstants.FileType.video){
                            AttachmentUtils.openVideoAttachment(attachment,activity);
                        }
                        else if(attachment.getFileType()== AttachConstants.FileType.audio){
                            AttachmentUtils.openAudioAttachment(attachment, activity);
                        }
                        else
                            AppUtils.showMessage("", activity.getResources().getString(R.string.download_complete), 2,activity);
                        break;
                }
            }
        };
        switch (String.valueOf(viewType)) {
            case "1":
                View v = null;
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_postmain, parent, false);
                holder = new PostViewHolder(v);
                break;
            case "2":
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holiday_event_list_item, parent, false);

                holder = new HolidayViewHolder(view);
                break;
            case "3":
                View exam = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_list_item, parent, false);

                holder = new ExamViewHolder(exam);
                break;
            default:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_postmain, parent, false);
                holder = new PostViewHolder(view1);
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the holder's view type, and each branch reads the displayed list at this
     * position. A post card is filled in order: header and time, description, like and comment
     * rows, reminder and event period, toolbar items by role, attachment tiles after layout, and
     * finally the liked state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (String.valueOf(holder.getItemViewType())) {
            case "1":
                final PostAdapter.PostViewHolder viewHolder = (PostAdapter.PostViewHolder)holder;
                final Post post = filteredPosts.get(position);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("onBindViewHolder post(" + position + ") [" + post + "]");


                viewHolder.creatorNameText.setText(post.getCreatorName());
                // An empty courseName means a mixed feed. The course label is looked up per post,
                // and creator names over 15 characters are shortened only in this case.
                if(TextUtils.isEmpty(courseName)) {
                    viewHolder.courseNameLayout.setVisibility(View.VISIBLE);
                    String courseName=AppUtils.getConfigValue(post.getCourseId(),PreferenceStore.getUserId());

                    if(!TextUtils.isEmpty(post.getCreatorName())&&post.getCreatorName().length()>15)
                    {
                        // length - (length - 15) is just 15, so a 20-character name shows its
                        // first 15 characters followed by "...".
                        viewHolder.creatorNameText.setText(post.getCreatorName().toString().substring(0,post.getCreatorName().toString().length()-(post.getCreatorName().toString().length()-15)) +"...");
                    }
                    viewHolder.courseNameText.setText(courseName);
                }
                else
                    viewHolder.courseNameLayout.setVisibility(View.GONE);
                //if post status is published or ( post status is unpublished and user is course teacher)show post's update time,location
                if (post.getStatus().equalsIgnoreCase("Unpublish")) {
                    viewHolder.postTimeText.setText("Unpublish");
                    viewHolder.postTimeText.setTextColor(activity.getResources().getColor(R.color.red));
                } else if (post.getStatus().equalsIgnoreCase("Publish")) {
                    if (!TextUtils.isEmpty(post.getTime())) {
                        viewHolder.postTimeText.setText(AppUtils.formatRelativeTime(Long.parseLong(post.getTime())));
                    }
                    viewHolder.postTimeText.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                }

                viewHolder.titleText.setText(post.getTitle());
                String descript = post.getDescription();
                final Spanned spanned;
                    // The description is treated as HTML; an empty one hides the view and clears
                    // its text, so the read-more check sees zero lines.
                    if (!TextUtils.isEmpty(descript)) {
                        viewHolder.descriptionText.setVisibility(View.VISIBLE);
                        spanned =Html.fromHtml(descript);
                        viewHolder.descriptionText.setText(spanned);
                    }
                    else
                    {
                        viewHolder.descriptionText.setVisibility(View.GONE);
                        viewHolder.descriptionText.setText("");
                    }


                AppUtils.loadImageFromUrl(post.getCreatorPicture(), viewHolder.creatorImage, 1, activity);

                viewHolder.likeCountText.setText(post.getLikeCount());
                viewHolder.commentCountText.setText(post.getCommentCount());

                // Permission checks are plain substring tests on one string: "like" shows the like
                // row and "comment" the comment row. No permissions hides both rows.
                if(!TextUtils.isEmpty(post.getPermissions()))
                {
                    boolean isLike=post.getPermissions().contains("like");
                    boolean isComment=post.getPermissions().contains("comment");
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("permision all [" + post.getPermissions() + "], isLike [" + isLike + "] , isComment [" + isComment + "]");
                    if(isLike)
                        viewHolder.likeLayout.setVisibility(View.VISIBLE);
                    else
                        viewHolder.likeLayout.setVisibility(View.GONE);
                    if(isComment)
                        viewHolder.commentLayout.setVisibility(View.VISIBLE);
                    else
                        viewHolder.commentLayout.setVisibility(View.GONE);
                }
                else{
                    viewHolder.likeLayout.setVisibility(View.GONE);
                    viewHolder.commentLayout.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so it always captures the post now bound to
                // this holder.
                viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleLike(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), post);
                    }
                });

                // An event needs both start and end times. The current time is passed through the
                // minute-precision pattern and parsed back, and the reminder row shows only for
                // events starting after that moment.
                if (!TextUtils.isEmpty(post.getStartTime()) && !TextUtils.isEmpty(post.getEndTime())) {
                    String date = AppUtils.formatLocalTime(System.currentTimeMillis(), "dd MMM yyyy, hh:mm aaa");
                    long milli = AppUtils.parseDateMillis(date, "dd MMM yyyy, hh:mm aaa", true);
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("event start time : " + post.getStartTime()+ " Current time : "+ milli + "date : "+ date);
                    if (Long.parseLong(post.getStartTime()) > milli) {
                        viewHolder.reminderLayout.setVisibility(View.VISIBLE);

                        //check added reminder list
                        boolean isReminderSet = isReminderSet(post.getPostId());
                        if (isReminderSet) {
                            viewHolder.reminderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_school_notification_48));
                            viewHolder.reminderIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary));
                            viewHolder.reminderText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        } else {
                            viewHolder.reminderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_menu_notification));
                            viewHolder.reminderIcon.setColorFilter(activity.getResources().getColor(R.color.caldroid_555));
                            viewHolder.reminderText.setTextColor(activity.getResources().getColor(R.color.caldroid_555));
                        }
                    } else
                        viewHolder.reminderLayout.setVisibility(View.GONE);


                    long startTime = Long.parseLong(post.getStartTime());
                    long endTime = Long.parseLong(post.getEndTime());
                    Calendar calc = Calendar.getInstance();
                    calc.setTimeInMillis(System.currentTimeMillis());

                    // Both times must be positive, or the event row is hidden even though both
                    // strings were present.
                    if (startTime > 0 && endTime > 0) {

                        String eventTime;
                        String startDate,endDate;

                        // A start at 00:00 and an end at 23:59 in GMT format count as an all-day
                        // span and show dates only. The year is added only when it differs from
                        // the current year, and that check uses local time. If both ends format to
                        // the same day, only one date is shown instead of "start to end".
                        if (AppUtils.formatGmtTime(startTime, "HH:mm").equalsIgnoreCase("00:00")
                                && AppUtils.formatGmtTime(endTime, "HH:mm").equalsIgnoreCase("23:59")) {
                            if (!AppUtils.formatLocalTime(startTime, "yyyy").equals(String.valueOf(calc.get(Calendar.YEAR))))
                                startDate = AppUtils.formatGmtTime(startTime, "dd MMM yyyy");
                            else
                                startDate=AppUtils.formatGmtTime(startTime, "dd MMM");
                            if (!AppUtils.formatLocalTime(endTime, "yyyy").equals(String.valueOf(calc.get(Calendar.YEAR))))
                                endDate = AppUtils.formatGmtTime(endTime, "dd MMM yyyy");
                            else
                                endDate=AppUtils.formatGmtTime(endTime, "dd MMM");
                            eventTime = startDate + " to \n" + endDate;

                            if(startDate.equalsIgnoreCase(endDate))
                                viewHolder.eventStartTimeText.setText(startDate);
                            else
                                viewHolder.eventStartTimeText.setText(eventTime);
                        }
                        else
                        {
                            // Timed events always show both ends with their times, even when they
                            // fall on the same day.
                            if (!AppUtils.formatLocalTime(startTime, "yyyy").equals(String.valueOf(calc.get(Calendar.YEAR))))
                                startDate = AppUtils.formatGmtTime(startTime, "dd MMM yyyy, hh:mm aaa");
                            else
                                startDate=AppUtils.formatGmtTime(startTime, "dd MMM, hh:mm aaa");
                            if (!AppUtils.formatLocalTime(endTime, "yyyy").equals(String.valueOf(calc.get(Calendar.YEAR))))
                                endDate = AppUtils.formatGmtTime(endTime, "dd MMM yyyy, hh:mm aaa");
                            else
                                endDate=AppUtils.formatGmtTime(endTime, "dd MMM, hh:mm aaa");
                            eventTime = startDate + " to \n" + endDate;
                            viewHolder.eventStartTimeText.setText(eventTime);
                        }

                        viewHolder.eventLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewHolder.eventLayout.setVisibility(View.GONE);
                    }
                } else
                    viewHolder.eventLayout.setVisibility(View.GONE);

                // Posted so it runs after layout, when the description's line count is known. Each
                // bind creates a new runnable, which starts with expanded set to false.
                viewHolder.descriptionText.post(new DescriptionRunnable(this, viewHolder));
                if (viewHolder.toolbar != null) {
                    // Uses the adapter-wide courseRole when it is set, and otherwise looks the
                    // role up for this post's course.
                    int role=courseRole;
                    if(role==-1){
                        role= AppUtils.getCourseRole(PreferenceStore.getUserId(), post.getCourseId());

                    }

                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("onCreateOptionsMenu :: Course role [" + role + "] , post creater name [ "+post.getCreatorName()+"]");

                        // Role 2 sees edit, delete, report and block. The post's creator sees edit
                        // and delete. Everyone else sees report and block.
                        if (role == 2) {
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_edit).setVisible(true);
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_delete).setVisible(true);
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_flag_report).setVisible(true);
                            viewHolder.toolbar.getMenu().findItem(R.id.menu_block).setVisible(true);
                        } else if (PreferenceStore.getUserId().equals(post.getCreatorId())) {
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_edit).setVisible(true);
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_delete).setVisible(true);

                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_flag_report).setVisible(false);
                            viewHolder.toolbar.getMenu().findItem(R.id.menu_block).setVisible(false);
                        } else {
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_flag_report).setVisible(true);
                            viewHolder.toolbar.getMenu().findItem(R.id.menu_block).setVisible(true);

                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_edit).setVisible(false);
                            viewHolder.toolbar.getMenu().findItem(R.id.post_card_delete).setVisible(false);
                        }
                    // Menu taps are handed to menuListener with this bind's post; the adapter
                    // never handles them itself.
                    viewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if(menuListener!=null){
                                menuListener.onMenuClick(item,post);
                            }
                            return true;
                        }
                    });
                }
                // Turns the post's material files into Attachments. Files without a dot in the
                // name are skipped. The type is chosen by testing whether the extension is one of
                // the entries of a comma-joined list, and an extension that matches no list is
                // still added, with no type set.
                final ArrayList<Attachment> mediaFiles = new ArrayList<>();
                Materials mat = post.getMaterials();
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("materials ["+mat+"]");
               
                if (mat != null) {
                    ArrayList<com.dorvono.protocol.File> files = (ArrayList<com.dorvono.protocol.File>) mat.getFiles();
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("mediaFiles ["+files+"]");
                               
                    if (files != null && files.size() > 0) {

                        for (int i = 0; i < files.size(); i++) {
                            com.dorvono.protocol.File file = files.get(i);
                            if (file != null) {
                                Attachment attach = new Attachment();
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("file.getName() [" + file.getName() + "]");
                                if (!TextUtils.isEmpty(file.getName()) && file.getName().contains(".")) {
                                    String extension = AttachmentUtils.getFileExtension(file.getName());
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("File extension [" + extension + "]");
                                    attach.setFileName(file.getName());
                                    attach.setFileUrl(file.getUrl());
                                    attach.setFileExtension(extension);
                                    // Every attachment of a post gets the post's time, which later
                                    // serves as the DownloadRegistry key in ensureDownloadTask, so
                                    // all attachments of one post share that key.
                                    if (!TextUtils.isEmpty(post.getTime()))
                                        attach.setAttachmentPostTime(Long.parseLong(post.getTime()));
                                    if (Arrays.asList("jpg,jpeg,png,bmp,webp".split(",")).contains(extension)) {
                                        attach.setFileType(AttachConstants.FileType.image);
                                    } else if (Arrays.asList("mp4,avi,3gp,ts,webm,mkv".split(",")).contains(extension)) {
                                        attach.setFileType(AttachConstants.FileType.video);
                                    } else if (Arrays.asList("mp3,mpc,raw,amr,wma,wav,m3u,m4a,m4b,m4p,awb,mid,xmf,mxmf,rtttl,rtx,ota,imy,aac,flac".split(",")).contains(extension)) {
                                        attach.setFileType(AttachConstants.FileType.audio);
                                    } else if (Arrays.asList("pdf,doc,docx,xls,xlsx,ppt,pptx,txt,zip,rar,csv".split(",")).contains(extension)) {
                                        attach.setFileType(AttachConstants.FileType.pdf);
                                    }
                                    mediaFiles.add(attach);
                                }
                            }
                        }
                    }
                }
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Media file total [" + mediaFiles.size() + "]");

                // The frame height is set first and old tiles from a recycled holder are removed.
                // Building the tiles is posted so that getWidth returns the measured width rather
                // than 0.
                if (mediaFiles.size() > 0) {
                    viewHolder.mediaFrame.setVisibility(View.VISIBLE);
                    viewHolder.mediaFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getMediaRowHeight(mediaFiles.size())));
                    viewHolder.mediaFrame.removeAllViews();
                    viewHolder.mediaFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = viewHolder.mediaFrame.getWidth();
                            Log.i("TEST", "Layout width : " + viewHolder.mediaFrame.getWidth());
                            addMediaViews(viewHolder, mediaFiles, width);
                        }
                    });
                } else {
                    // Zero-size params remove the frame from the card's height as well as hiding
                    // it.
                    viewHolder.mediaFrame.setVisibility(View.GONE);
                    viewHolder.mediaFrame.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }



                    // isLiked "1" shows the highlighted thumb and text. Any other value shows
                    // black. A failure here, such as a missing flag, is only logged.
                    try {
                        if (post.getIsLiked().equals("1")) {
                            viewHolder.likeText.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                            viewHolder.thumbIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark));
                            viewHolder.thumbIcon.setImageResource(R.drawable.ic_image_thumb_black);
                        } else {
                            viewHolder.likeText.setTextColor(Color.BLACK);
                            viewHolder.thumbIcon.setColorFilter(Color.BLACK);
                            viewHolder.thumbIcon.setImageResource(R.drawable.ic_image_thumb);
                        }
                    }
                    catch (Exception e)
                    {
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("Exception : "+e);
                    }

                break;
            case "2":
                // Holiday cards reuse Post fields: the post id, title, start time and end time
                // fill the Holiday.
                final HolidayViewHolder holidayViewHolder = (HolidayViewHolder) holder;
                Post post1 = filteredPosts.get(position);
                Holiday holiday = new Holiday();

                if(post1!=null){
                    holiday.setHolidayId(post1.getPostId());
                    holiday.setName(post1.getTitle());
                    holiday.setStartDate(post1.getStartTime());
                    holiday.setEndDate(post1.getEndTime());
                }

                long holiStartTime;
                long holiEndTime;
                try {
                    String title = holiday.getName();

                    if (!TextUtils.isEmpty(holiday.getStartDate()) && !TextUtils.isEmpty(holiday.getEndDate())) {
                        holidayViewHolder.holidayTitleText.setText(title);
                        holiStartTime = Long.parseLong(holiday.getStartDate());
                        holiEndTime = Long.parseLong(holiday.getEndDate());
                        // Both ends are formatted in GMT with the weekday. If they match, one line
                        // is shown and the duration is hidden.
                        String eventStartTime = AppUtils.formatGmtTime(holiStartTime, "dd MMM yyyy, EEEE");
                        String eventEndTime = AppUtils.formatGmtTime(holiEndTime, "dd MMM yyyy, EEEE");
                        boolean isEventDuration = true;
                        if (eventStartTime.equalsIgnoreCase(eventEndTime)) {
                            isEventDuration = false;
                            holidayViewHolder.holidayStartTimeText.setText(eventStartTime);
                        } else
                            holidayViewHolder.holidayStartTimeText.setText(eventStartTime + " to " + eventEndTime);
                        if (isEventDuration) {
                            holidayViewHolder.holidayDurationText.setVisibility(View.VISIBLE);

                            // The formatted days are parsed back, and the end is moved to the end
                            // of its day plus one millisecond, so the duration covers the whole
                            // last day.
                            long startTimeMilli = AppUtils.parseGmtDateMillis(eventStartTime, "dd MMM yyyy, EEEE");
                            long endTimeMilli = AppUtils.parseGmtDateMillis(eventEndTime, "dd MMM yyyy, EEEE");
                            Calendar calEndTime = Calendar.getInstance();
                            calEndTime.setTimeInMillis(endTimeMilli);
                            AppUtils.setEndOfDayGmt(calEndTime);
                            long endOfDayMills = calEndTime.getTimeInMillis() + 1;
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("holiStartTime : " + startTimeMilli + ", holiEndTime : " + endOfDayMills);
                            String duration = AppUtils.formatDuration(startTimeMilli, endOfDayMills);
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("Event Duration : " + duration);
                            holidayViewHolder.holidayDurationText.setText(duration);

                        } else
                            holidayViewHolder.holidayDurationText.setVisibility(View.GONE);
                        holidayViewHolder.holidayDateText.setText(AppUtils.formatGmtTime(holiStartTime, "dd"));
                        holidayViewHolder.holidayMonthText.setText(AppUtils.formatGmtTime(holiStartTime, "MMM"));
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }


                break;
            case "3":
                // Exam cards reuse Post fields: time is the duration, view count is the total
                // marks, like count is the minimum marks, status is the result status and comment
                // count is the student's result.
                final ExamViewHolder examViewHolder = (ExamViewHolder) holder;
                Post post2 = filteredPosts.get(position);
                final Exam exam = new Exam();

                if(post2!=null){
                    exam.setExamId(post2.getPostId());
                    exam.setCourseId(post2.getCourseId());
                    exam.setDetails(post2.getDescription());
                    exam.setName(post2.getTitle());
                    exam.setStartTime(post2.getStartTime());
                    exam.setDuration(post2.getTime());
                    exam.setTotalMarks(post2.getViewCount());
                    exam.setMinMarks(post2.getLikeCount());
                    exam.setResultStatus(post2.getStatus());
                    exam.setStudentResult(post2.getCommentCount());
                }

                try {
                    String examName = exam.getName();
                    String courseName=AppUtils.getConfigValue(exam.getCourseId(),PreferenceStore.getUserId());
                    // Everything below needs a start time. Without one the card's texts and menu
                    // items are not changed, and only the click listener at the end is set.
                    if (!TextUtils.isEmpty(exam.getStartTime())) {
                        if (!TextUtils.isEmpty(examName) && examName.length() > 15) {
                            StringBuilder str = new StringBuilder(examName);
                            // The replace runs from index length - (length - 10) = 10 to the end,
                            // so a 20-character name becomes its first 10 characters followed by
                            // "...".
                            str.replace(examName.length() - (examName.length() - 10), examName.length(), "...");
                            examName = str.toString();
                            /* you will get output as 0123456789...*/
                            examViewHolder.eventTitleText.setText(examName);
                        } else
                            examViewHolder.eventTitleText.setText(examName);

                        // The course row is shown in both branches; names over 15 characters get
                        // the same 10-character shortening.
                        if (!TextUtils.isEmpty(courseName) && courseName.length() > 15) {
                            examViewHolder.courseNameLayout.setVisibility(View.VISIBLE);
                            StringBuilder str = new StringBuilder(courseName);
                            str.replace(courseName.length() - (courseName.length() - 10), courseName.length(), "...");
                            /* you will get output as 0123456789...*/
                            examViewHolder.courseNameText.setText(str.toString());
                        } else {
                            examViewHolder.courseNameLayout.setVisibility(View.VISIBLE);
                            examViewHolder.courseNameText.setText(courseName);
                        }

                        final String finalCourseName = courseName;
                        // Opens the course feed in PostMainActivity, building the extras from the
                        // Course that findCourseById returns for the exam's course.
                        examViewHolder.courseNameText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Course course= AppUtils.findCourseById(exam.getCourseId(),PreferenceStore.getUserId());
                                Intent in = new Intent(activity, PostMainActivity.class);
                                in.putExtra("extra_course_object",course );
                                in.putExtra("extra_course_id", course.getCourseId());
                                in.putExtra("extra_course_name", course.getCourseName());
                                in.putExtra("extra_course_image_url", course.getImageUrl());
                                in.putExtra("extra_course_image_name",course.getImageName());
                                in.putExtra("extra_course_role",course.getRole());
                                activity.startActivity(in);
                            }
                        });
                        long examStartTime = Long.parseLong(exam.getStartTime());
                        examViewHolder.totalMarksText.setText(exam.getTotalMarks() + " Marks ( " + AppUtils.formatMinutes(exam.getDuration()) + " )");
                        examViewHolder.eventDateText.setText(AppUtils.formatGmtTime(examStartTime, "dd"));

                        examViewHolder.eventMonthText.setText(AppUtils.formatGmtTime(examStartTime, "MMM"));

                        examViewHolder.startTimeText.setText(AppUtils.formatGmtTime(Long.parseLong(exam.getStartTime()),"hh:mm aaa"));

                        // A published result shows the report item and the declared text to user
                        // role "T", and the plain result text to everyone else; all users get the
                        // student results item.
                        if (!TextUtils.isEmpty(exam.getResultStatus()) && exam.getResultStatus().equalsIgnoreCase("Publish")) {
                            if (PreferenceStore.getUserRole().equals("T")) {
                                examViewHolder.reportItem.setVisible(true);
                                examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result_declared));
                            } else {
                                examViewHolder.reportItem.setVisible(false);
                                examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result));

                            }
                            examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.green_dark));
                            examViewHolder.studentResultsItem.setVisible(true);
                            examViewHolder.editItem.setVisible(false);
                        } else {
                            // Gets today's GMT day bounds, used to sort an unpublished exam into
                            // upcoming, today or pending.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());
                            AppUtils.setStartOfDayGmt(c);
                            long beginDayMills = c.getTimeInMillis();
                            AppUtils.setEndOfDayGmt(c);
                            long endDayMills = c.getTimeInMillis();
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("beginDayMills [" + beginDayMills + "], endDayMills [" + endDayMills + "]");

                            // Edit stays available only while the exam has not started, judged
                            // against the current GMT time.
                            if (examStartTime < AppUtils.currentGmtMillis())
                                examViewHolder.editItem.setVisible(false);
                            else
                                examViewHolder.editItem.setVisible(true);

                            // After today means upcoming with results hidden. Within today's
                            // bounds means today. Anything earlier means its result is pending.
                            if (examStartTime > endDayMills) {
                                examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.upcoming_exam));
                                examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                examViewHolder.studentResultsItem.setVisible(false);
                            } else if (examStartTime >= beginDayMills && examStartTime <= endDayMills) {
                                examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.today));
                                examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.red));
                                examViewHolder.studentResultsItem.setVisible(true);
                            } else {
                                examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result_pending));
                                examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.palette_color_orange));
                                examViewHolder.studentResultsItem.setVisible(true);
                            }
                        }

                        // The student's mark is shown only once results are published. It is red
                        // when below the minimum marks; the comparison parses both as integers.
                        if (!TextUtils.isEmpty(exam.getStudentResult()) && exam.getResultStatus().equalsIgnoreCase("Publish")) {
                            examViewHolder.studentResultText.setVisibility(View.VISIBLE);
                            examViewHolder.studentResultText.setText(exam.getStudentResult() + " Marks");
                            if (!TextUtils.isEmpty(exam.getMinMarks()) && Integer.parseInt(exam.getStudentResult()) < Integer.parseInt(exam.getMinMarks())) {
                                examViewHolder.studentResultText.setTextColor(activity.getResources().getColor(R.color.red));
                            } else
                                examViewHolder.studentResultText.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        } else {
                            examViewHolder.studentResultText.setVisibility(View.GONE);
                        }

                        if (examViewHolder.toolbar != null) {

                            // The role is looked up for each exam here and the adapter's
                            // courseRole is ignored. Only roles 1 and 2 see the toolbar.
                            int role = AppUtils.getCourseRole(PreferenceStore.getUserId(), exam.getCourseId());

                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("Course role [" + role + "]");

                            if (role == 1 || role == 2) {
                                examViewHolder.toolbar.setVisibility(View.VISIBLE);
                            } else {
                                examViewHolder.toolbar.setVisibility(View.GONE);
                            }


                            // Each menu action first checks the network. Edit is started for a
                            // result, while report, student results and details are plain
                            // launches.
                            examViewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    if(!NetworkHelper.isNetworkAvailable(activity))
                                        NetworkHelper.showNoInternetDialog(activity);
                                    else {
                                        switch (menuItem.getItemId()) {
                                            case R.id.exam_card_report:

                                                Intent in = new Intent(activity, ExamReportActivity.class);
                                                in.putExtra("extra_exam_object", exam);
                                                in.putExtra("extra_exam_id", exam.getExamId());
                                                in.putExtra("extra_course_id", exam.getCourseId());
                                                activity.startActivity(in);
                                                break;

                                            case R.id.exam_card_edit:
                                                Intent intent = new Intent(activity, CreateExamActivity.class);
                                                intent.putExtra("extra_exam_object", exam);
                                                intent.putExtra("extra_course_name", finalCourseName);
                                                activity.startActivityForResult(intent, 16);
                                                break;
                                            case R.id.exam_card_student_results:

                                                Intent i = new Intent(activity, ResultViewStudentslistActivity.class);
                                                i.putExtra("extra_exam_object", exam);
                                                i.putExtra("extra_exam_id", exam.getExamId());
                                                i.putExtra("extra_course_id", exam.getCourseId());
                                                activity.startActivity(i);
                                                break;
                                            case R.id.exam_card_delete:
                                                showDeleteExamDialog(exam);
                                                break;
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        // This runs last and replaces the report visibility set above. The item is
                        // hidden only for users whose role is not "T" and who have no result.
                        if (TextUtils.isEmpty(exam.getStudentResult()) && !PreferenceStore.getUserRole().equals("T"))
                            examViewHolder.reportItem.setVisible(false);
                        else
                            examViewHolder.reportItem.setVisible(true);

                    }
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }

                // The whole card opens ExamDetailActivity. exam is always non-null here because it
                // is created before the null check on the post.
                examViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(Logger.isLoggable(Log.INFO))
                            Logger.log("exam : "+String.valueOf(exam));
                        if(exam!=null)
                        {
                            Intent intent = new Intent(activity, ExamDetailActivity.class);
                            intent.putExtra("extra_exam_object", exam);
                            intent.putExtra("extra_exam_id",exam.getExamId());
                            intent.putExtra("extra_course_id",exam.getCourseId());
                            activity.startActivity(intent);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Asks for the opposite of the current liked flag. On success it flips the flag and adjusts
     * the count by one locally, then refreshes this adapter and the posts and calendar adapters
     * reachable through key 1. Example: isLiked "0" with count "4" sends "1" and ends as "1" and
     * "5".
     */
    private void toggleLike(String authId, final String userId, final Post post) {
        if (!NetworkHelper.isNetworkAvailable(activity)) {
            NetworkHelper.showNoInternetDialog(activity);
            return;
        }

        showProgress();
        // The request carries the new state, not a toggle command, so the server gets an explicit
        // "0" or "1".
        String isLiked = (post.getIsLiked().equals("1")) ? "0" : "1";
        Call<PostLikeResponse> call = ApiClient.getService().postLikeResponce(authId, userId, post.getPostId(), post.getCourseId(), isLiked);

        call.enqueue(new Callback<PostLikeResponse>() {

            @Override
            public void onFailure(Call<PostLikeResponse> call, Throwable t) {
                dismissProgress();
                AppUtils.showMessage("", activity.getResources().getString(R.string.alert_something_wrong)
                        + "\n" + activity.getResources().getString(R.string.check_internet_connection), 1,activity);
            }

            @Override
            public void onResponse(Call<PostLikeResponse> call, Response<PostLikeResponse> response) {
                dismissProgress();
                if (response.isSuccessful() && response.body() != null) {
                    if (ResponseStatus.isNotOk("", response.body().getStatus())) {
                        AppUtils.showMessage("", activity.getString(R.string.alert_something_wrong), 1,activity);
                    } else {
                        // The local flip reads the flag as it is when the response arrives; the
                        // request was built from the flag as it was when the tap happened.
                        if (post.getIsLiked().equals("1")) {
                            post.setLikeCount(String.valueOf(Integer.parseInt(post.getLikeCount()) - 1));
                            post.setIsLiked("0");
                        } else {
                            post.setIsLiked("1");
                            post.setLikeCount(String.valueOf(Integer.parseInt(post.getLikeCount()) + 1));
                        }
                        // updatePost replaces the post by id and redraws only its displayed row.
                        updatePost(post);
                        if(AttachConstants.dialogs.containsKey(1)){
                            FeatureTabActivity featureTabActivity=(FeatureTabActivity)AttachConstants.dialogs.get(1);

                            if(featureTabActivity!=null) {
                                if (featureTabActivity.getPostsFragment().adapter != null)
                                    featureTabActivity.getPostsFragment().adapter.updatePost(post);
                                if(featureTabActivity.getCalendarFragment().eventAdapter!=null)
                                    featureTabActivity.getCalendarFragment().eventAdapter.updateEvent(post);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Single handler for the tile children. The counter and overlay open ImageViewActivity with
     * the full list. The download icon starts or resumes an audio or video download. The thumbnail
     * opens downloaded images, plays audio and video directly, and downloads documents first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.postmain_media_counter || v.getId() == R.id.view_semi_transperent) {
            ArrayList<Attachment> mediaArray = (ArrayList<Attachment>) v.getTag(R.id.TAG_ATTACHMENT_ARRAY);

            Intent intent = new Intent(activity, ImageViewActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is set because the viewer is launched as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_attachment_array", mediaArray);
            activity.startActivity(intent);

        } else if (v.getId() == R.id.postmain_media_download) {
            if(!NetworkHelper.isNetworkAvailable(activity))
                NetworkHelper.showNoInternetDialog(activity);
            else {
                Attachment attachment = (Attachment) v.getTag(R.id.TAG_ATTACHMENT_OBJ);

                if (attachment.getFileType() == AttachConstants.FileType.audio && !AppUtils.fileExists(AppUtils.getAudioDir(), attachment.getFileName())) {
                    String audiourl = attachment.getFileUrl();
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("audiourl [" + audiourl + "]");
                    // ensureDownloadTask first adopts a running registry task with this post-time
                    // key. A new task is started only if none is tracked, and the progress dialog
                    // is shown in either case.
                    ensureDownloadTask(attachment.getAttachmentPostTime());
                    if (downloadTask == null) {
                        downloadTask = new DownloadTask(activity, AppUtils.getAudioDir(), attachment.getFileName(), attachment.getAttachmentPostTime(), audiourl, handler,attachment);
                        downloadTask.execute();
                    }
                    showDownloadProgress();
                } else if (attachment.getFileType() == AttachConstants.FileType.video && !AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName())) {
                    String videourl = attachment.getFileUrl();
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("videourl [" + videourl + "]");
                    ensureDownloadTask(attachment.getAttachmentPostTime());
                    if (downloadTask == null) {
                        downloadTask = new DownloadTask(activity, AppUtils.getVideoDir(), attachment.getFileName(), attachment.getAttachmentPostTime(), videourl, handler,attachment);
                        downloadTask.execute();
                    }
                   showDownloadProgress();
                } else
                    AppUtils.showMessage("", activity.getResources().getString(R.string.media_already_downloaded), 1,activity);


            }
        } else if (v.getId() == R.id.postmain_media_image) {
            Attachment attachment = (Attachment) v.getTag(R.id.TAG_ATTACHMENT_OBJ);
            ArrayList<Attachment> mediaArray = (ArrayList<Attachment>) v.getTag(R.id.TAG_ATTACHMENT_ARRAY);

            if (Logger.isLoggable(Log.INFO))
                Logger.log("onClick media attachment : " + attachment + " , Attachment List:" + mediaArray);

            if (attachment.getFileType() == AttachConstants.FileType.image) {
                if (AppUtils.fileExists(AppUtils.getImagesDir(), attachment.getFileName())) {
                    Intent intent = new Intent(activity, ViewImageActivity.class);
                    intent.putExtra("extra_attachment_array", mediaArray);
                    intent.putExtra("extra_attachment_obj", attachment);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else
                    AppUtils.showMessage("", activity.getResources().getString(R.string.image_not_downloaded_yet), 2,activity);
            } else if (attachment.getFileType() == AttachConstants.FileType.audio)
            {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Audio File :"+attachment.getFileName());
                AttachmentUtils.openAudioAttachment(attachment,activity);
            } else if (attachment.getFileType() == AttachConstants.FileType.pdf){
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Pdf File :" + attachment.getFileName());

                // An undownloaded document is fetched first; the handler's success branch then
                // opens it with openDocumentAttachment.
                if(!AppUtils.fileExists(AppUtils.getDocsDir(), attachment.getFileName())){
                    String pdfurl = attachment.getFileUrl();
                    if(Logger.isLoggable(Log.INFO))
                        Logger.log("pdfurl ["+pdfurl+"]");
                    ensureDownloadTask(attachment.getAttachmentPostTime());
                    if(downloadTask==null){
                        downloadTask=new DownloadTask(activity,AppUtils.getDocsDir(),attachment.getFileName(),attachment.getAttachmentPostTime(),pdfurl,handler,attachment);
                        downloadTask.execute();
                    }
                    showDownloadProgress();
                }
                else
                {
                    AttachmentUtils.openDocumentAttachment(activity,attachment);
                }

            } else if (attachment.getFileType() == AttachConstants.FileType.video){
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Video File :"+attachment.getFileName());
                AttachmentUtils.openVideoAttachment(attachment,activity);
            }
        }


    }
    /**
     * The task is asked to cancel. Its failure message carrying DownloadTask.CANCELLED is what
     * stops the handler from showing an error.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.setCancelled(true);
        }
    }
    /**
     * Horizontal progress dialog that back cannot dismiss. It is handed to the tracked task so the
     * task can post progress to it. Any failure to build or show it is only logged.
     */
    public void showDownloadProgress() {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // A null listener is given here, and the real one is set on the button after show,
            // because buttons exist only once the dialog is shown. Replacing the button's own
            // click listener also keeps the dialog open while cancelling.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            progressDialog.show();

            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                    try{
                        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        progressDialog.setMessage(activity.getResources().getString(R.string.cancelling));
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                }
            });
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            // The dialog is attached only when a task is tracked; otherwise it stays at 0 until
            // the handler dismisses it.
            if (downloadTask != null)
                downloadTask.setProgressDialog(progressDialog);
        }
        catch (Exception e)
        {
            if(Logger.isLoggable(Log.INFO))
                Logger.log("DownloadProgressDialog exception : "+e.getMessage());
        }


    }
    /**
     * Case-insensitive substring match on post titles across allPosts. An empty query matches
     * every post. The searching flag is not changed.
     */
    public void filter(String queryString) {
        filteredPosts.clear();
        queryString = queryString.toString().toLowerCase();
        for (Post post : allPosts) {
            if (post.getTitle().toLowerCase().contains(queryString)) {
                filteredPosts.add(post);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps post type "1", "2" and "3" to view types 1, 2 and 3; an empty or unknown type falls
     * back to the post card.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (!TextUtils.isEmpty(getFilteredPost(position).getPostType())) {
            if (getFilteredPost(position).getPostType().equals("1"))
                viewType = Integer.parseInt("1");
            else if (getFilteredPost(position).getPostType().equals("3"))
                viewType = Integer.parseInt("3");
            else if (getFilteredPost(position).getPostType().equals("2"))
                viewType = Integer.parseInt("2");

            else
                viewType = Integer.parseInt("1");
        } else
            viewType = Integer.parseInt("1");

        return viewType;
    }


    /**
     * Replaces the first post with the same id in each list. Only the displayed row is redrawn,
     * and a post absent from a list is simply not added to it.
     */
    public void updatePost(Post p) {
        for (int i = 0; i < filteredPosts.size(); i++) {
            if (filteredPosts.get(i).getPostId().equals(p.getPostId())) {
                filteredPosts.set(i, p);
                notifyItemChanged(i);
                break;
            }
        }
        for (int i = 0; i < allPosts.size(); i++) {
            if (allPosts.get(i).getPostId().equals(p.getPostId())) {
                allPosts.set(i, p);
                break;
            }
        }

    }

    /**
     * Replaces both lists with the given posts without sorting, block filtering or status
     * screening, then returns the new displayed count.
     */
    public int replacePosts(ArrayList<Post> posts) {
        // A copy, so that passing getAllPosts() itself survives the clear below.
        posts = new ArrayList<>(posts);
        if (allPosts != null) {
            allPosts.clear();
            allPosts.addAll(posts);
        }
        if (filteredPosts != null) {
            filteredPosts.clear();
            filteredPosts.addAll(posts);
        }
        notifyDataSetChanged();
        return getItemCount();
    }

    /**
     * Receives taps from the post card rows together with the value PostViewHolder passes as the
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Empties the displayed list without notifying, so the screen shows stale rows until a notify
     * call such as the one in filter.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
        filteredPosts.clear();
    }

    /**
     * Creates a new spinner on each call unless the activity is gone, replacing whatever dialog
     * the field held.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone((AppCompatActivity) activity)) {
            progressDialog = AppUtils.createProgressDialog(activity, "", "", AppUtils.styleBar);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * The field is cleared in finally, so even a failed dismiss leaves no stale reference for the
     * next call.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            Logger.logException(e);
        }finally {
            progressDialog = null;
        }
    }
    /**
     * Adopts a download already running under this key, for example one started before this
     * adapter was created, and points it at this adapter's handler so its result arrives here. It
     * does nothing when a task is already tracked.
     */
    private void ensureDownloadTask(long id)
    {
        if(downloadTask==null)
        {
            if(DownloadRegistry.hasDownload(id))
            {
                downloadTask=DownloadRegistry.getDownload(id);
                if(downloadTask!=null)
                    downloadTask.setHandler(handler);
            }
        }
    }

    /**
     * Reads the full reminder list for the current user from ReminderStore on every call; a null
     * or empty list means no reminder is set.
     */
    private boolean isReminderSet(String remId) {
        ArrayList<Reminder> reminderList = ReminderStore.getInstance().getReminderList(PreferenceStore.getUserId());
        if (reminderList != null && reminderList.size() > 0) {
            for (int i = 0; i < reminderList.size(); i++) {
                if (reminderList.get(i).getReminderId().equals(remId)) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Confirmation for post deletion. The first listener checks the network and calls deletePost;
     * the second only cancels the dialog.
     */
    public void showDeletePostDialog(final Post post) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(activity.getResources().getString(R.string.delete_post)).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(!NetworkHelper.isNetworkAvailable(activity))
                            NetworkHelper.showNoInternetDialog(activity);
                        else {
                            deletePost(post);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Same confirmation flow for exams; the first listener checks the network and calls
     * deleteExam.
     */
    private void showDeleteExamDialog(final Exam exam) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(activity.getResources().getString(R.string.dialog_delete_exam)).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(!NetworkHelper.isNetworkAvailable(activity))
                            NetworkHelper.showNoInternetDialog(activity);
                        else {
                            deleteExam(exam);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Deletes an exam through the API using the user's school id. On an OK response it rebuilds a
     * Post from the exam with ExamListActivity.examToPost and removes it through removePost2,
     * which finds it by id when equals does not match.
     */
    private void deleteExam(final Exam exam) {
        showProgress();
        Call<BaseResponse> call = ApiClient.getService().deleteExamResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), exam.getExamId());

        call.enqueue(new Callback<BaseResponse>() {

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissProgress();
                AppUtils.showMessage("", activity.getResources().getString(R.string.alert_something_wrong)
                        + "\n" + activity.getResources().getString(R.string.check_internet_connection), 1,activity);

            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissProgress();
                if (response.isSuccessful() && response.body() != null) {
                    if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.remove_exam), Toast.LENGTH_SHORT).show();
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("delete post : success id[" + exam.getExamId() + "]");
                         if(exam!=null) {
                             Post post=ExamListActivity.examToPost(exam);
                            removePost2(post);
                            PostStore.getInstance().deleteByPostId(post.getPostId());
                        }
                    }
                }
            }
        });
    }

}
