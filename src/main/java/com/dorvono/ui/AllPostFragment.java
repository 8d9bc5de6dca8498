/*
 * Shows the user's posts as a vertical list fetched ten at a time from the posts service. A
 * shimmer placeholder covers the list while the first page loads, and an empty-state panel appears
 * when nothing is shown. onActivityCreated builds the adapter and scroll listener and starts the
 * first load, so the public methods that touch the adapter need that step done first. Paging state
 * lives in offset, hasMore and loading, which the scroll listener, the network callbacks, search
 * and refresh all share; search saves that state and a reset puts it back. Most clicks and card
 * menu items start other screens for a result on the host activity.
 */
package com.dorvono.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetPostsResponse;
import com.dorvono.protocol.Post;
import com.dorvono.util.SchoolApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;
import java.util.TimeZone;

public class AllPostFragment extends Fragment {
    private final String TAG = "AllPostFragment";
    /**
     * Static, so every instance shares it; newInstance sets it, and the refresh listener reads its
     * searchView.
     */
    static FeatureTabActivity featureTabActivity;
    public ShimmerRecyclerView recyclerView;
    public PostAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout emptyLayout;
    TextView emptyMessageText;
    ImageView emptyImage;

    /**
     * How many items from the end of the list a downward scroll must reach before the next page is
     * requested.
     */
    private int visibleThreshold = 5;
    /**
     * Copied from each successful response; only the value 1 lets scrolling or the short-page
     * chain request another page.
     */
    private int hasMore = 0;
    /**
     * Offset of the most recently requested page. It moves in steps of 10, the page size sent with
     * every request.
     */
    private int offset = 0;

    /**
     * Paging state saved when a search starts and written back by restoreFilterValues.
     */
    private int oldOffset;
    private int oldHasMore;

    String searchKeyword = "";
    /**
     * True while a scroll-triggered page request is in flight.
     */
    private boolean loading = false;

    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Sum of scroll deltas in the direction that would toggle the floating menu, reset to zero on
     * each toggle.
     */
    private int scrollAccumulator = 0;
    public boolean toolbarVisible = true;
    /**
     * Post ids to remove from the adapter, and posts to pass to adapter.updatePost;
     * clearAndShowEmpty applies both queues and then empties them.
     */
    public ArrayList<String> pendingIds = new ArrayList<>();
    public ArrayList<Post> pendingRemovePosts = new ArrayList<>();
    public ArrayList<Post> extraPosts = new ArrayList<>();
    /**
     * The last page received from the server, replaced on each successful response.
     */
    ArrayList<Post> posts;

    /**
     * Mirrors whether the shimmer placeholder is up, so showEmptyState does not show the empty
     * panel over it.
     */
    boolean shimmerShowing = false;


    /**
     * Stores the activity in the static field shared by all instances and returns a fragment with
     * no arguments.
     */
    public static AllPostFragment newInstance(FeatureTabActivity featureActivity) {
        AllPostFragment myFragment = new AllPostFragment();
        featureTabActivity = featureActivity;
        return myFragment;
    }

    /**
     * Starts a keyword search from the first page. Paging state is saved only when no search is
     * already running, so a second search in a row keeps the state from before the first one, and
     * a later reset returns to that.
     */
    public void searchPosts(String searchKW)
    {
        if (!adapter.isSearching()) {
            saveFilterValues();
        }
        adapter.setSearching(true);
        searchKeyword = searchKW;
        offset = 0;
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, offset);
    }

    private void saveFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.debug("setFilterValues :: hasMore [" + hasMore + "], mOffSet [" + offset + "]");
        oldHasMore = hasMore;
        oldOffset = offset;
    }

    /**
     * Writes hasMore and offset back from the saved copy. resetAndReload zeroes offset right after
     * calling this, so on that path only hasMore keeps the restored value.
     */
    public void restoreFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.debug("getOldFilterValues :: oldHasMore [" + oldHasMore + "], oldOffset [" + oldOffset + "]");
        hasMore = oldHasMore;
        offset = oldOffset;
    }

    /**
     * Requests one page of up to 10 posts at the given offset. The parameter shadows the offset
     * field, and the callbacks read the parameter, so releasePageRequest works from the offset
     * this call asked for. Successful pages are appended to the adapter and written to the post
     * cache. A short result keeps fetching further pages until the adapter holds more than 5 items
     * or the server reports no more.
     */
    public void loadPosts(String authToken, String userId, String searchString, int offset) {

        if (!NetworkHelper.isNetworkAvailable(SchoolApplication.getInstance())) {
            // When offline, cached posts are shown only for a first-page request. Later pages stop
            // the refresh spinner and return without a request, releasing loading and the offset
            // step so that scrolling can ask again.
            if (offset == 0)
            {
                hideShimmer();
                // Reads cached posts for the current user; the "1" argument matches the one passed
                // when successful pages are stored below.
                ArrayList<Post> posts = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "1","");
                if (adapter != null)
                    adapter.addPosts(posts);
            }

            // showEmptyState shows the no-internet panel only if the adapter is still empty and
            // the shimmer is down; for a later page the shimmer is not touched here.
            if (getActivity() != null && isAdded())
                showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            swipeRefreshLayout.setRefreshing(false);
            releasePageRequest(offset);
            return;
        }

        // Asks for 10 posts starting at offset, the same size as the step used for offset
        // throughout this class.
        Call<GetPostsResponse> postsResponseCall = ApiClient.getService().getPostsResponse(authToken, userId, null, searchString, offset, 10);
        // Captures the adapter that is current at request time, so the response can tell whether
        // the list has been replaced since.
        final PostAdapter requestAdapter = adapter;

        postsResponseCall.enqueue(new Callback<GetPostsResponse>() {
            @Override
            public void onResponse(Call<GetPostsResponse> call, Response<GetPostsResponse> response) {
                // A page asked for by a list that the rebuilt view has since replaced, as after an
                // account switch, is dropped: the new list asks for its own.
                if (requestAdapter != adapter) {
                    loading = false;
                    return;
                }
                // Non-success responses and a null body or data only release the loading flag. The
                // spinner and the shimmer are then left as they were.
                if (response.isSuccessful() && response.body() != null && (response.body().getData() != null)) {

                    if (Logger.isLoggable(Log.INFO))
                        Logger.debug("response.isSuccessful(): " + response.isSuccessful());

                    GetPostsResponse.Data postsResponse = response.body().getData();
                    if (postsResponse != null) {
                        // hasMore is set before the chain decision below, so a server reply of no
                        // more posts ends auto-fetching.
                        hasMore = postsResponse.getHasMore();
                        loading = false;
                        posts = (ArrayList<Post>) postsResponse.getPosts();
                        if (posts != null) {
                            adapter.addPosts(posts);
                            // Caches each page under the current user so the offline path can show
                            // it later.
                            PostStore.getInstance().insertOrUpdatePosts(posts, PreferenceStore.getUserId(), "1");

                        }

                        // Example: the first page returns 3 posts with hasMore 1. A count of 3 is
                        // not above 5, so offset goes from 0 to 10 and the next page is requested
                        // at once. If that brings 4 more, the count of 7 ends the chain and the
                        // spinner and shimmer are hidden.
                        if (adapter.getItemCount() > 5 || hasMore != 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            hideShimmer();
                            // When items are present this call hides the empty panel; the
                            // empty-post message shows only if the adapter is still empty.
                            if (getActivity() != null && isAdded())
                                showEmptyState((getResources().getString(R.string.empty_post)), R.drawable.ic_image_postempty);
                        } else {
                            AllPostFragment.this.offset += 10;
                            loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, AllPostFragment.this.offset);
                        }
                    }
                } else {
                    // Passes the requested offset, so a failed scroll page moves offset back by 10
                    // through releasePageRequest.
                    releasePageRequest(offset);
                }
            }

            @Override
            public void onFailure(Call<GetPostsResponse> call, Throwable t) {
                // Same release as for a bad response, but here the spinner and shimmer are also
                // cleared and a timeout panel may show.
                releasePageRequest(offset);
                swipeRefreshLayout.setRefreshing(false);
                hideShimmer();
                if (getActivity() != null && isAdded())
                    showEmptyState((getResources().getString(R.string.server_time_out)), R.drawable.ic_timeout_100);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and keeps view references; the adapter and layout manager are
        // attached later in onActivityCreated.
        View rootView = inflater.inflate(R.layout.posts_all_list_view, container, false);

        recyclerView = (ShimmerRecyclerView) rootView.findViewById(R.id.post_all_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_allpost_refresh_layout);

        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyMessageText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);

        // Tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only shows a dialog and stops the spinner; the list and
                // paging state stay as they were.
                if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                    NetworkHelper.showNoInternetDialog(getActivity());
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Reset search query if any
                    if (featureTabActivity.searchView != null && !featureTabActivity.searchView.isIconified()) {
                        featureTabActivity.searchView.clearFocus();
                        featureTabActivity.searchView.setIconified(true);
                    }
                    resetAndReload();
                }
            }
        });



        return rootView;
    }

    /**
     * Clears and reloads from the first page with the current keyword. Unlike resetAndReload, it
     * shows no shimmer and does not restore paging state.
     */
    public void reloadPosts() {
        adapter.clearPosts();
        offset = 0;
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, offset);
    }

    /**
     * Undoes the offset step of a page request that brought no page, so that scrolling can ask for
     * it again.
     */
    private void releasePageRequest(int requestedOffset) {
        // Example: scrolling sets loading and moves offset from 20 to 30. If that request fails,
        // offset returns to 20, and the next scroll near the end asks for 30 again. When loading
        // is false, as for first-page loads started by search, reload or reset, offset is left as
        // it is.
        if (loading) {
            loading = false;
            offset = requestedOffset - 10;
        }
    }

    public void resetAndReload() {
        // restoreFilterValues puts back the pre-search paging state when a search was active.
        // Offset is then zeroed, because the list is cleared and reloaded from the first page.
        if (adapter.isSearching()) {
            restoreFilterValues();
        }
        offset = 0;
        adapter.resetFilter();
        searchKeyword = "";
        emptyLayout.setVisibility(View.GONE);
        // The shimmer goes up before the clear, so showEmptyState calls during the reload keep the
        // empty panel hidden until hideShimmer runs.
        showShimmer();
        adapter.clearPosts();
        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, offset);
    }

    /**
     * Shows the panel with the given message and image only when the adapter has no items and the
     * shimmer is down; any other call hides it, so the same method clears a stale panel once items
     * arrive. It does nothing before the adapter exists or while the fragment is detached.
     */
    public void showEmptyState(String emptyMessage, int imageId) {
        if (getActivity() != null && isAdded() && adapter != null) {
            if ((adapter.getItemCount() <= 0) && !shimmerShowing) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessageText.setText(emptyMessage);
                emptyImage.setImageResource(imageId);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both shimmer helpers do nothing before onCreateView sets recyclerView, and they keep
     * shimmerShowing in step with what is drawn.
     */
    private void showShimmer() {
        if (recyclerView != null) {
            shimmerShowing = true;
            recyclerView.showShimmerAdapter();
        }
    }

    private void hideShimmer() {
        if (recyclerView != null) {
            shimmerShowing = false;
            recyclerView.hideShimmerAdapter();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll listener below captures this layout manager to read the item count and the
        // first visible position.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Slides the floating menu from FeatureTabActivity off screen by its height plus
                // bottom margin, or back to 0, once more than 20 pixels have built up in one
                // direction. The check runs before this event's dy is added, so the toggle fires
                // on the event after the threshold is passed. Example: three events of dy 8 while
                // shown build up 8, 16 and 24, and the fourth event hides it.
                if (scrollAccumulator > 20 && toolbarVisible) {
                    int margin = ((CoordinatorLayout.LayoutParams) FeatureTabActivity.fabMenu.getLayoutParams()).bottomMargin;
                    FeatureTabActivity.fabMenu.animate().translationY(FeatureTabActivity.fabMenu.getHeight() + margin).setInterpolator(new AccelerateInterpolator(2)).start();
                    toolbarVisible = false;
                    scrollAccumulator = 0;
                } else if (scrollAccumulator < -20 && !toolbarVisible) {
                    FeatureTabActivity.fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    toolbarVisible = true;
                    scrollAccumulator = 0;
                }
                // Only scrolling toward a toggle is counted; scrolling the other way leaves the
                // sum unchanged rather than lowering it.
                if (toolbarVisible && dy > 0 || !toolbarVisible && dy < 0) {
                    scrollAccumulator += dy;
                }

                // The list pages only when scrolling down.
                if (dy > 0) {

                    visibleItemCount = recyclerView.getChildCount();
                    // This counts all items in the adapter, not only the attached children.
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: with 20 items, first visible position 12 and 4 attached children
                    // give 16, which reaches 20 - 5 = 15, so the next page is requested.
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount) - visibleThreshold) {

                        // The loading flag blocks a second request while one is in flight. It is
                        // cleared when the response or failure arrives.
                        if (!loading && hasMore == 1) {
                            loading = true;
                            // Offset moves before the request, and releasePageRequest moves it
                            // back if no page arrives.
                            offset += 10;
                            loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, offset);
                        }
                    }

                }

            }

        });

        // The adapter starts empty, and the shimmer covers it until the first page or the offline
        // cache arrives.
        adapter = new PostAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        showShimmer();

        adapter.setItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Post post = adapter.getPost(position);
                if (Logger.isLoggable(Log.INFO))
                    Logger.debug("post :" + post);
                if (post != null) {
                    switch (view.getId()) {
                        // The comment area and its count open the same comment screen. The request
                        // codes 6, 10, 9 and 5 used below are started on the activity, not on this
                        // fragment, so their results reach the host activity's onActivityResult.
                        case R.id.postmain_linear_comment:
                        case R.id.postmain_linear_comment_count: {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.debug("onclicked postid :" + post.getPostId() + "onclicked courseid:" + post.getCourseId());
                            Intent intentComment = new Intent(getActivity(), LikeCommentActivity.class);
                            intentComment.putExtra("extra_like_comment_name", "Comment");
                            intentComment.putExtra("extra_post_id", post.getPostId());
                            intentComment.putExtra("extra_course_id", post.getCourseId());
                            intentComment.putExtra("extra_comment_count", post.getCommentCount());
                            // Commenting is allowed only when the permissions string is non-empty
                            // and contains "comment".
                            if (TextUtils.isEmpty(post.getPermissions()) || !post.getPermissions().contains("comment"))
                                intentComment.putExtra("extra_comment_permission", false);
                            else
                                intentComment.putExtra("extra_comment_permission", true);
                            getActivity().startActivityForResult(intentComment, 6);
                        }
                        break;
                        case R.id.postmain_linear_like_count: {

                            Intent intentLike = new Intent(getActivity(), LikeCommentActivity.class);
                            intentLike.putExtra("extra_like_comment_name", "Like");
                            intentLike.putExtra("extra_post_id", post.getPostId());
                            intentLike.putExtra("extra_course_id", post.getCourseId());
                            intentLike.putExtra("extra_comment_count", post.getCommentCount());
                            // The like screen gets the same comment-permission rule and the same
                            // request code 6 as the comment screen.
                            if (TextUtils.isEmpty(post.getPermissions()) || !post.getPermissions().contains("comment"))
                                intentLike.putExtra("extra_comment_permission", false);
                            else
                                intentLike.putExtra("extra_comment_permission", true);
                            getActivity().startActivityForResult(intentLike, 6);
                        }
                        break;
                        case R.id.linear_course_name: {

                            // open in course home page
                            Course course = AppUtils.findCourseById(post.getCourseId(), PreferenceStore.getUserId());
                            // The looked-up course is passed whole and also as separate extras for
                            // its id, name, image and role.
                            Intent courseIntent = new Intent(getActivity(), PostMainActivity.class);
                            courseIntent.putExtra("extra_course_object", course);
                            courseIntent.putExtra("extra_course_id", course.getCourseId());
                            courseIntent.putExtra("extra_course_name", course.getCourseName());
                            courseIntent.putExtra("extra_course_image_url", course.getImageUrl());
                            courseIntent.putExtra("extra_course_image_name", course.getImageName());
                            courseIntent.putExtra("extra_course_role", course.getRole());
                            getActivity().startActivityForResult(courseIntent, 10);

                            break;
                        }
                        case R.id.post_add_reminder_layout:

                            final String BEGIN_TIME = "beginTime";
                            final String END_TIME = "endTime";
                            final String TITLE = "title";
                            final String DESCRIPTION = "description";
                            final String _ID = "_id";
                            final String EVENT_TIME_ZONE = "eventTimezone";

                            String eventName = post.getTitle();
                            String eventDesc = post.getDescription();

                            // Start and end times must be decimal millisecond strings;
                            // Long.parseLong throws NumberFormatException otherwise.
                            long startMillis = Long.parseLong(post.getStartTime());
                            long endMillis = Long.parseLong(post.getEndTime());

                            Logger.info("eventName : " + eventName + "eventDesc : " + eventDesc + "startMillis : " + startMillis + " endMillis : " + endMillis);

                            // Opens the system calendar's insert screen prefilled from the post,
                            // with the time zone given as UTC. This one is started without a
                            // result.
                            Intent intentEvent = new Intent(Intent.ACTION_INSERT)
                                    .setData(CalendarContract.Events.CONTENT_URI)
                                    .putExtra(_ID, AppUtils.currentGmtMillis())
                                    .putExtra(TITLE, eventName)
                                    .putExtra(DESCRIPTION, eventDesc)
                                    .putExtra(EVENT_TIME_ZONE, TimeZone.getTimeZone("UTC").getID())
                                    .putExtra(BEGIN_TIME, startMillis)
                                    .putExtra(END_TIME, endMillis);
                            startActivity(intentEvent);
                            break;
                        default:
                            // Any other view, including the card itself, opens the full post with
                            // its list position, request code 9.
                            Intent intent = new Intent(getActivity(), PostViewActivity.class);
                            intent.putExtra("extra_post_id", post.getPostId());
                            intent.putExtra("extra_course_id", post.getCourseId());
                            intent.putExtra("extra_position", position);
                            intent.putExtra("extra_post_object", post);
                            getActivity().startActivityForResult(intent, 9);
                            break;
                    }
                }

            }
        });

        // Menu listener for post actions (delete, edit, report, block)
        adapter.setMenuListener(new PostAdapter.OnPostMenuListener() {
            @Override
            public void onMenuClick(MenuItem item, Post post) {
                switch (item.getItemId()) {
                    case R.id.post_card_edit:
                        // Editing passes the post and the adapter's course name, request code 5.
                        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                        intent.putExtra("extra_post_object", post);
                        intent.putExtra("extra_course_name", adapter.getCourseName());
                        getActivity().startActivityForResult(intent, 5);
                        break;

                    case R.id.post_card_delete:
                        adapter.showDeletePostDialog(post);
                        break;

                    case R.id.post_card_flag_report:
                        AppUtils.reportInappropriate(getActivity());
                        break;

                    case R.id.menu_block:
                        showBlockUserDialog(post);
                        break;
                }
            }
        });

        loadPosts(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), searchKeyword, offset);
    }

    /**
     * Applies both pending queues to the adapter, then refreshes the empty panel from the new item
     * count.
     */
    public void clearAndShowEmpty(){
        removePendingPosts();
        removePendingIds();

        if (getActivity() != null && isAdded())
            showEmptyState(getResources().getString(R.string.empty_post), R.drawable.ic_image_postempty);

    }



    /**
     * Passes each queued post to adapter.updatePost, then empties the queue so a second call does
     * nothing.
     */
    private void removePendingPosts() {
        for (int aa = 0; aa < pendingRemovePosts.size(); aa++) {
            Post pendingObj = pendingRemovePosts.get(aa);
            adapter.updatePost(pendingObj);
        }
        pendingRemovePosts.clear();
    }

    /**
     * Removes each queued id from the adapter, then empties the queue.
     */
    private void removePendingIds() {
        for (int aa = 0; aa < pendingIds.size(); aa++) {
            String eventIdObj = pendingIds.get(aa);
            adapter.removePostById(eventIdObj);
        }
        pendingIds.clear();
    }

    /**
     * Asks for confirmation before blocking; the dialog can be cancelled with back or an outside
     * tap.
     */
    private void showBlockUserDialog(final Post post) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.block_user));
        builder.setMessage(getActivity().getResources().getString(R.string.msg_confirm_block)).setCancelable(true);
        builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // On confirmation, stores the creator id as blocked, reloads from the first page,
                // and sets the host activity's result to OK with a blocked flag, so the screen
                // that started that activity can learn a user was blocked.
                PreferenceStore.addBlockedUser(post.getCreatorId());

                resetAndReload();
                Intent data = new Intent();
                data.putExtra("extra_is_user_blocked", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                AppUtils.showMessage("", getActivity().getResources().getString(R.string.user_blocked), Toast.LENGTH_LONG, getActivity());
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

}
