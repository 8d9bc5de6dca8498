/*
 * Shows a post's comments in a paged list and lets the user add, edit, delete and hide them, with
 * each change sent to the comment service through Retrofit. onCreate reads the post, course,
 * count, permission and screen name from the arguments that newInstance packs. onCreateView binds
 * the views and the post button. onActivityCreated builds the adapter, loads the first page at
 * offset 0, and attaches a scroll listener that requests further pages of 10. The scroll listener,
 * loadComments and resetPaging share commentOffset, isLoading and hasMore. Every request checks
 * connectivity first and hides the single shared progress dialog in both of its callbacks.
 */
package com.dorvono.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.AddCommentResponse;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Comment;
import com.dorvono.protocol.GetCommentResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import com.dorvono.network.ApiClient;

import java.util.ArrayList;

/**
 * Implements the adapter's row-menu callback, so onMenuItemSelected receives edit, delete, block
 * and report choices once onActivityCreated registers this fragment with setMenuListener.
 */
public class CommentsFragment extends Fragment implements CommentAdapter.OnCommentMenuListener {

    View rootView;
    EditText commentInput;
    RecyclerView commentRecycler;
    ImageView postButton;
    CommentAdapter adapter;
    String commentText;
    LinearLayout commentLayout;
    /**
     * Read from the arguments in onCreate and passed with every comment request.
     */
    String postId, courseId;
    /**
     * Stays true until onCreate reads the argument, and decides in onCreateView whether the input
     * row is shown.
     */
    boolean commentPermission = true;
    /**
     * Set from each page reply; stays 0 until the first page arrives, so scrolling cannot fetch
     * more before that.
     */
    private int hasMore = 0;
    /**
     * Offset of the last page requested, counted in comments: it goes 0, 10, 20 as pages are
     * fetched and steps back by 10 when resetPaging runs.
     */
    private int commentOffset = 0;
    ProgressDialog progressDialog = null;
    /**
     * True from the moment the scroll listener starts a page request until the reply or
     * resetPaging clears it.
     */
    private boolean isLoading = false;
    /**
     * How close, in rows, the last visible row may come to the end of the list before the next
     * page is requested.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Comment count kept as text; it is parsed, raised by one after a post and lowered by one
     * after a delete.
     */
    String commentCount;
    /**
     * Only the value "Comment", case ignored, makes loadComments show the blocking progress
     * dialog.
     */
    private String fragmentName;
    RelativeLayout emptyLayout;
    TextView emptyText;
    ImageView emptyImage;

    /**
     * Posts a new comment. On success it copies the server-assigned id and the user's stored name
     * and thumbnail into the comment before showing it at the top of the list.
     */
    private void postComment(String authId, String userId, String postId, String courseId, final Comment comment) {
        // Returning before showProgressDialog means no dialog is left open when offline.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {

            NetworkHelper.showNoInternetDialog(getActivity());
            return;
        }

        showProgressDialog();

        ApiClient.getService().addCommentResponce(authId, userId, postId, courseId, comment).enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onFailure(Call<AddCommentResponse> call, Throwable t) {

                hideProgressDialog();

                // isAdded guards getResources and requireContext, which throw once the fragment is
                // detached.
                if (isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, requireContext());
                }
            }

            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> resp) {

                hideProgressDialog();

                if (resp.isSuccessful() && resp.body() != null) {
                    // The status inside the body is checked even when HTTP succeeded. Status 413
                    // shows the server's own message with type 2; any other failure shows a
                    // generic one.
                    if (ResponseStatus.isNotOk("", resp.body().getStatus())) {

                        if (resp.body().getStatus() == 413) {

                            AppUtils.showMessage("", resp.body().getMessage(), 2, getActivity());
                        } else {

                            AppUtils.showMessage("", getString(R.string.alert_something_wrong), 1, getActivity());
                        }
                    } else {

                        if (Logger.isLoggable(Log.INFO)) {

                            Logger.log("Data: " + resp.body());
                        }

                        AddCommentResponse res = resp.body();

                        resp.body().getData().getShowComment();
                        comment.setCommentId(resp.body().getData().getCommentId());
                        comment.setUserName(PreferenceStore.getStringDefault("user_name"));
                        comment.setImage_url(PreferenceStore.getStringDefault("user_pic_thumb_url"));
                        // The comment is inserted at position 0 and the list scrolled there, so
                        // the newest comment is visible. The input is cleared only here, so the
                        // text survives a failed post.
                        adapter.insertComment(comment, 0);
                        commentInput.setText("");
                        commentRecycler.scrollToPosition(0);
                        if ((getActivity() != null) && isAdded()) {
                            AppUtils.showMessage("", getActivity().getResources().getString(R.string.comment_added), 1, getActivity());
                            // The list now has at least one row, so this hides the empty panel.
                            updateEmptyState(getResources().getString(R.string.empty_comment), R.drawable.ic_image_commentempty);
                        }
                        // For example, "4" becomes "5".
                        commentCount = String.valueOf(Integer.parseInt(commentCount) + 1);
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog prefilled with the comment's text. On Update with non-empty text, it sets the
     * comment's text and time to now, then sends the same object through updateComment.
     */
    private void showEditDialog(Comment comment) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.update);
        dialog.setContentView(R.layout.dialog_update);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_edit);
        Button update = (Button) dialog.findViewById(R.id.btn_update);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        editText.setText(comment.getCommentText().toString());
        dialog.show();
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open and shows the add-comment prompt instead.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    comment.setCommentText(editText.getText().toString());
                    comment.setCommentTime(AppUtils.currentGmtMillis() + "");
                    updateComment(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, comment);
                    dialog.dismiss();
                } else {
                    AppUtils.showMessage("", getActivity().getResources().getString(R.string.add_comment), 1, getActivity());
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests 10 comments starting at offset and appends the reply to the adapter. When offline,
     * it shows the no-connection panel (visible only if the list has no rows) and undoes any
     * offset advance.
     */
    private void loadComments(String authId, String userId, String postId, String courseId, int offset) {
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {

            if ((getActivity() != null) && isAdded()) {
                updateEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            }
            resetPaging();
            return;
        }
        // Other screens load without a dialog; the callbacks still call hideProgressDialog, which
        // checks for null.
        if (fragmentName.equalsIgnoreCase("Comment")) {
            showProgressDialog();
        }
        ApiClient.getService().getCommentResponce(authId, userId, postId, courseId, offset, 10).enqueue(new Callback<GetCommentResponse>() {
            @Override
            public void onFailure(Call<GetCommentResponse> call, Throwable t) {

                hideProgressDialog();
                resetPaging();
                if (isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, requireContext());
                }
            }

            @Override
            public void onResponse(Call<GetCommentResponse> call, Response<GetCommentResponse> resp) {

                hideProgressDialog();

                // body() is checked before getData() is read, so a successful reply with an empty
                // body is treated as a failed load.
                if (resp.isSuccessful() && resp.body() != null && resp.body().getData() != null) {

                    if (Logger.isLoggable(Log.INFO)) {

                        Logger.log("Data: " + resp.body().getData());
                    }

                    GetCommentResponse.GetCommentData data = resp.body().getData();
                    if (data != null) {

                        // This decides whether later scrolling may ask for another page. isLoading
                        // is cleared only here and in resetPaging.
                        hasMore = data.getHasMore();
                        isLoading = false;

                        ArrayList<Comment> list = (ArrayList) data.getComments();
                        // New pages are appended after the rows already shown.
                        adapter.addComments(list);
                        if (getActivity() != null && isAdded()) {
                            updateEmptyState(getResources().getString(R.string.empty_comment), R.drawable.ic_image_commentempty);
                        }
                    }
                } else {
                    resetPaging();
                }
            }
        });

    }

    /**
     * Undoes the offset advance of a paging request that did not deliver a page.
     */
    private void resetPaging() {
        // Acts only while a scroll-triggered request is pending. The first load at offset 0 never
        // sets isLoading, so its failure leaves the offset unchanged. For example, a failed page
        // at offset 20 puts the offset back to 10 so the same page is asked for again.
        if (isLoading) {
            commentOffset = commentOffset - 10;
            isLoading = false;
        }
    }

    /**
     * Packs the arguments under the keys onCreate reads; fragment arguments are kept when Android
     * re-creates the fragment.
     */
    public static CommentsFragment newInstance(String postId, String courseId, String commentCount, Boolean permission, String fragmentName) {

        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_post_id", postId);
        bundle.putString("extra_course_id", courseId);
        bundle.putString("extra_comment_count", commentCount);
        bundle.putString("fragment_name", fragmentName);
        bundle.putBoolean("extra_comment_permission", permission);
        commentsFragment.setArguments(bundle);
        return commentsFragment;

    }

    /**
     * Runs after onCreateView, so commentRecycler is already bound here.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        commentRecycler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentRecycler.setLayoutManager(layoutManager);

        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls check whether the next page is needed.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Example: 3 rows visible from position 2 with 10 items gives 2 + 3 = 5 >= 10
                    // - 5 = 5, so a page is requested.
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold)) {

                        // isLoading blocks a second request while one is in flight, and hasMore
                        // must equal 1 for another page to exist. A failed load clears isLoading,
                        // so scrolling fetches the same page again.
                        if (!isLoading && hasMore == 1) {

                            isLoading = true;
                            // The offset is advanced before the request is made, and it is
                            // rolled back on failure. Page size 10 must match the limit passed in
                            // loadComments.
                            commentOffset = commentOffset + 10;
                            loadComments(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, commentOffset);
                        }
                    }
                }
            }
        });

        // The offset is reset and a new empty adapter built, so a re-created view starts from the
        // first page rather than appending to old rows.
        commentOffset = 0;
        adapter = new CommentAdapter(getActivity(), new ArrayList<Comment>());
        commentRecycler.setAdapter(adapter);
        // The first page is loaded without setting isLoading, so resetPaging leaves it alone.
        loadComments(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, commentOffset);

        adapter.setMenuListener(this);

        adapter.setItemClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final Comment comment = adapter.getComment(position);

                // Only the author's own rows open the update or delete dialog; clicks on anyone
                // else's row do nothing. Yes deletes and No dismisses.
                if ((PreferenceStore.getUserId().equals(comment.getCommentUserId()))) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
                    dialogBuilder.setMessage(getActivity().getResources().getString(R.string.dilog_delete_update_comment));
                    dialogBuilder.setNeutralButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showEditDialog(comment);
                        }
                    });
                    dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteComment(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, comment);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default, and commentPermission stays true.
        if (getArguments() != null) {
            postId = getArguments().getString("extra_post_id");
            courseId = getArguments().getString("extra_course_id");
            commentCount = getArguments().getString("extra_comment_count");
            commentPermission = getArguments().getBoolean("extra_comment_permission");
            fragmentName = getArguments().getString("fragment_name");
        }
    }

    /**
     * Deletes the comment on the server by its id. Only after success is it removed from the
     * adapter and the count lowered.
     */
    private void deleteComment(String authId, String userId, String postId, String courseId, final Comment comment) {
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {

            NetworkHelper.showNoInternetDialog(getActivity());
            return;
        }

        showProgressDialog();

        ApiClient.getService().removeCommentResponce(authId, userId, postId, courseId, comment.getCommentId()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

                hideProgressDialog();

                if (isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, requireContext());
                }
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> resp) {

                hideProgressDialog();

                // Both HTTP success and the body's status are checked before the comment is
                // removed locally.
                if (resp.isSuccessful() && resp.body() != null && !ResponseStatus.isNotOk("", resp.body().getStatus())) {

                    if (Logger.isLoggable(Log.INFO)) {

                        Logger.log("Data: " + resp.body());
                    }

                    BaseResponse res = resp.body();
                    adapter.removeComment(comment);
                    // For example, "5" becomes "4".
                    commentCount = String.valueOf(Integer.parseInt(commentCount) - 1);
                    if ((getActivity() != null) && isAdded()) {
                        AppUtils.showMessage("", getActivity().getResources().getString(R.string.comment_removed), 1, getActivity());
                        updateEmptyState(getResources().getString(R.string.empty_comment), R.drawable.ic_image_commentempty);
                    }
                }
            }
        });
    }

    /**
     * Shows the panel with the given message and image only when the adapter has no rows, and
     * hides it otherwise. Before onActivityCreated creates the adapter, it does nothing.
     */
    private void updateEmptyState(String msg, int image) {
        if ((getActivity() != null) && isAdded()) {
            if ((getActivity() != null) && isAdded()) {
                if (adapter != null) {

                    if (adapter.getItemCount() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(msg);
                        emptyImage.setImageResource(image);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * On OK, stores the commenter's id in the blocked list and has the adapter drop that user's
     * comments. Nothing is sent to the server, and the empty state is refreshed if no rows remain.
     */
    private void showBlockUserDialog(final Comment comment) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.block_user))
                .setMessage(getActivity().getResources().getString(R.string.msg_confirm_block))
                .setCancelable(true)
                .setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Logger.isLoggable(Log.DEBUG)) {

                            Logger.log("Block user: " + comment.getCommentUserId());
                        }

                        PreferenceStore.addBlockedUser(comment.getCommentUserId());
                        adapter.blockUserComments(comment);

                        if (adapter.getItemCount() <= 0) {

                            updateEmptyState(getResources().getString(R.string.empty_comment), R.drawable.ic_image_commentempty);
                        }

                        AppUtils.showMessage("", getResources().getString(R.string.user_blocked), 1, getActivity());
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Skipped when the activity is gone. A new dialog is created only when none is showing, so
     * overlapping requests share one dialog.
     */
    private void showProgressDialog() {

        if (!AppUtils.isActivityGone((AppCompatActivity) requireContext())) {

            if (progressDialog == null
                    || !progressDialog.isShowing()) {

                progressDialog = AppUtils.createProgressDialog(requireContext(), "", "", AppUtils.styleBar);

                if (progressDialog != null) {

                    progressDialog.show();
                }
            }
        }
    }

    /**
     * The field is nulled in finally even if dismiss throws, so the next showProgressDialog builds
     * a new dialog. One hide closes the dialog for every overlapping request.
     */
    private void hideProgressDialog() {

        try {

            if (progressDialog != null
                    && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        } catch (Exception e) {

            Logger.logException(e);
        } finally {

            progressDialog = null;
        }
    }

    /**
     * Sends the edited comment, using the same 413 and generic-error handling as postComment. On
     * success it sets the stored user name and replaces the row through adapter.updateComment.
     */
    private void updateComment(String authId, String userId, String postId, String courseId, final Comment comment) {
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {

            NetworkHelper.showNoInternetDialog(getActivity());
            return;
        }

        showProgressDialog();

        ApiClient.getService().updateCommentResponce(authId, userId, postId, courseId, comment).enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onFailure(Call<AddCommentResponse> call, Throwable t) {

                hideProgressDialog();

                if (isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, requireContext());
                }
            }

            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> resp) {

                hideProgressDialog();

                if (resp.isSuccessful() && resp.body() != null) {
                    if (ResponseStatus.isNotOk("", resp.body().getStatus())) {

                        if (resp.body().getStatus() == 413) {

                            AppUtils.showMessage("", resp.body().getMessage(), 2, getActivity());
                        } else {

                            AppUtils.showMessage("", getString(R.string.alert_something_wrong), 1, getActivity());
                        }
                    } else {

                        if (Logger.isLoggable(Log.INFO)) {

                            Logger.log("Data: " + resp.body());
                        }

                        AddCommentResponse res = resp.body();
                        comment.setUserName(PreferenceStore.getStringDefault("user_name"));
                        adapter.updateComment(comment);
                        if ((getActivity() != null) && isAdded()) {
                            AppUtils.showMessage("", getActivity().getResources().getString(R.string.comment_updated), 1, getActivity());
                        }
                    }
                }
            }
        });
    }

    /**
     * Connectivity is checked before any item is handled, even block, which sends nothing. It
     * returns true for every item, including unknown ids that match no case.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item, Comment comment) {

        if (Logger.isLoggable(Log.DEBUG)) {

            Logger.log("Item : " + item.getTitle());
        }

        if (!NetworkHelper.isNetworkAvailable(requireContext())) {

            NetworkHelper.showNoInternetDialog(requireContext());
            return true;
        }

        switch (item.getItemId()) {
            case R.id.edit:
                showEditDialog(comment);
                break;
            case R.id.delete:
                deleteComment(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, comment);
                break;
            case R.id.menu_block:
                showBlockUserDialog(comment);
                break;

            case R.id.flag_or_report:
                AppUtils.reportInappropriate(getActivity());
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        commentRecycler = rootView.findViewById(R.id.comment_recycler);
        commentLayout = rootView.findViewById(R.id.linear_comment);
        // commentPermission was read in onCreate, which runs before this method.
        if (commentPermission) {

            commentLayout.setVisibility(View.VISIBLE);
        } else {

            commentLayout.setVisibility(View.GONE);
        }

        commentInput = rootView.findViewById(R.id.edit_comment);
        postButton = rootView.findViewById(R.id.comment_postimage);
        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commentText = commentInput.getText().toString();
                // Only an exactly empty string is rejected here.
                if (commentText.equals("")) {

                    commentInput.setError(getActivity().getResources().getString(R.string.add_comment));
                } else {

                    Comment comment = new Comment();
                    comment.setCommentText(commentText);
                    comment.setCommentUserId(PreferenceStore.getUserId());
                    // The time is stored as the text of the current GMT milliseconds.
                    comment.setCommentTime(AppUtils.currentGmtMillis() + "");

                    postComment(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, comment);
                }
            }
        });

        return rootView;
    }
}
