/*
 * Lists the users of one course, fetched from the server page by page. onCreate reads the course
 * id, shows a shimmer placeholder and calls loadUsers with offset 0. A scroll listener asks for
 * the next page of 20 once the visible rows come within visibleThreshold of the end and the server
 * has reported more. Each response updates hasMore and isLoadingMore and passes the rows to
 * showUsers, which adds or appends them and recomputes the empty view. isShimmerShowing decides
 * whether the shimmer or the progress bar acts as the loading indicator.
 */
package com.dorvono.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.StudentListAdapter;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.CourseUser;
import com.dorvono.protocol.GetCourseUsersResponse;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.network.ApiClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;

public class UserListActivity extends AppCompatActivity
{
    ShimmerRecyclerView userRecyclerView;
    RelativeLayout emptyLayout;
    TextView emptyMessageView;
    ImageView emptyImageView;
    StudentListAdapter userAdapter;
    public String searchQuery;
    ProgressBar progressBar = null;

    /**
     * When this is set, the next loadUsers clears the adapter before it fetches and then resets
     * the flag. It is static, so it is shared by every instance.
     */
    private static boolean needsAdapterReset = false;
    /**
     * Set when a next-page request starts and cleared when that request ends; while it is set,
     * further page requests are blocked.
     */
    private boolean isLoadingMore = false;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private String courseId = "";
    /**
     * Role filter sent with every user request.
     */
    public String userRole = "S";
    /**
     * The server's hasMore value; only 1 allows another page to be requested. The first load does
     * not check it.
     */
    private int hasMore = 0;
    /**
     * Start of the page that was last requested; it grows by the page size of 20, giving 0, 20, 40
     * and so on.
     */
    private int offset = 0;
    private boolean isShimmerShowing = false;

    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("startShimmerAnimation ["+userRecyclerView+"]");
        }
        if(userRecyclerView!=null){
            userRecyclerView.showShimmerAdapter();
        }
        // The flag is set even if the view is null, so loadUsers still leaves the progress bar
        // hidden.
        isShimmerShowing = true;
    }

    private void stopShimmer() {
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("stopShimmerAnimation ["+userRecyclerView+"]");
        }
        if(userRecyclerView!=null){
            userRecyclerView.hideShimmerAdapter();
        }
        isShimmerShowing = false;
    }

    private void cancelPageLoad(int failedOffset)
    {
        if (isLoadingMore)
        {
            isLoadingMore = false;
            offset = failedOffset - 20;
        }
    }

    private void showUsers(ArrayList<CourseUser> fetchedUserList)
    {
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("USERLIST : " + fetchedUserList);
        }
        // The adapter's own isLoading state decides whether the rows are appended after the
        // existing ones or added through addUsers.
        if (userAdapter.isLoading())
        {
            userAdapter.appendUsers(fetchedUserList);
        }
        else
        {
            userAdapter.addUsers(fetchedUserList);
        }
        showEmptyState(getResources().getString(R.string.empty_user), R.drawable.ic_empty_user);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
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
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            // If the key is missing, courseId becomes null and is sent to the server that way.
            courseId = b.getString("extra_course_id");
            if (Logger.isLoggable(Log.INFO))
            {
                Logger.log("UserListActivity :: mCourseId [" + courseId + "]" + "UserListActivity :: mUserRole [" + userRole + "]");
            }
        }
        userRecyclerView = findViewById(R.id.recycler_view_user_list);
        progressBar = findViewById(R.id.userlist_progressbar);
        emptyLayout = findViewById(R.id.postempty);
        emptyMessageView = findViewById(R.id.text_msg);
        emptyImageView = findViewById(R.id.postempty_image);
        userRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        userRecyclerView.setLayoutManager(manager);
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = manager.getItemCount();
                    firstVisibleItem = manager.findFirstVisibleItemPosition();
                    if (Logger.isLoggable(Log.INFO))
                    {
                        Logger.log("hasMore [" + hasMore + "], scrollLoading [" + isLoadingMore + "]");
                    }
                    // Load the next page when the end of the list comes near
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold) && !isLoadingMore && hasMore == 1)
                    {
                        isLoadingMore = true;
                        // The offset moves forward before the request is made, matching the page
                        // size of 20 passed to getCourseUsers.
                        offset = offset + 20;
                        loadUsers(courseId, searchQuery, offset);
                    }
                }
            }
        });
        userAdapter = new StudentListAdapter(this, new ArrayList<CourseUser>(),courseId);
        userRecyclerView.setAdapter(userAdapter);
        // offset is always 0 when onCreate runs, so the first load uses the shimmer instead of the
        // progress bar.
        if (offset == 0)
		{
			startShimmer();
		}
        loadUsers(courseId, searchQuery, offset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The offset parameter hides the field of the same name; the request uses the value passed in.
     */
    public void loadUsers(String inCourseId, final String search, final int offset)
    {
        if(!isShimmerShowing){
			progressBar.setVisibility(View.VISIBLE);
		}
        // With no network the no-connection empty state is shown (only if the list is still
        // empty), both indicators are hidden and no request is sent.
        if (!NetworkHelper.isNetworkAvailable(this))
        {
            showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            if (isShimmerShowing)
            {
                stopShimmer();
            }
			progressBar.setVisibility(View.GONE);
            cancelPageLoad(offset);
            return;
        }
        if (userAdapter != null && needsAdapterReset)
        {
            userAdapter.clearUsers();
            needsAdapterReset = false;
        }
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.log("search [" + search + "], inCourseId [" + inCourseId + "] , Offset : " + offset);
        }
        if(!isShimmerShowing){
			progressBar.setVisibility(View.VISIBLE);
		}
        // The auth id, school id and user id come from PreferenceStore; the four nulls leave those
        // filters unset, and the last two arguments are the offset and a page size of 20.
        ApiClient.getService().getCourseUsers(PreferenceStore.getAuthId(),
                PreferenceStore.getUserSchoolId(),
                PreferenceStore.getUserId(),
                inCourseId,
                null,
                null,
                null,
                null,
                search,
                userRole,
                offset,
                20).enqueue(new Callback<GetCourseUsersResponse>()
        {
            @Override
            public void onFailure(Call<GetCourseUsersResponse> call, Throwable t)
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.log("onFailure : " + t.getMessage());
                }
                if (isShimmerShowing)
                {
                    stopShimmer();
                }
                progressBar.setVisibility(View.GONE);
                // On failure a generic error message is shown and the list is left as it was.
                String message = getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection);
                AppUtils.showMessage("", message, 1, UserListActivity.this);
                cancelPageLoad(offset);
            }
            @Override
            public void onResponse(Call<GetCourseUsersResponse> call, Response<GetCourseUsersResponse> response)
            {
                progressBar.setVisibility(View.GONE);
                if (isShimmerShowing)
                {
                    stopShimmer();
                }
                // Rows are used only when the call succeeded, the body is present and
                // ResponseStatus accepts its status; in every other case only the indicators are
                // hidden.
                if (response.isSuccessful()&& response.body()!=null && !ResponseStatus.isNotOk("",response.body().getStatus()))
                {
                    if (Logger.isLoggable(Log.INFO))
                    {
                        Logger.log("CourseUsers UserList : " + (response.body().getData() != null ? response.body().getData().getUsers() : null));
                    }
                    ArrayList<CourseUser> fetchedUserList = new ArrayList<>();
                    if (response.body().getData() != null)
                    {
                        // hasMore is updated only when the response carries data; a page
                        // request that ends without data is undone by cancelPageLoad below.
                        hasMore = response.body().getData().getHasMore();
                        isLoadingMore = false;
                        if (response.body().getData().getUsers() != null)
                        {
                            // The server's list is cast to ArrayList; if it is null, an empty list
                            // is passed on so the empty state can still appear.
                            fetchedUserList = (ArrayList<CourseUser>) response.body().getData().getUsers();
                        }
                        showUsers(fetchedUserList);
                    }
                }
                cancelPageLoad(offset);
            }
        });
    }
    /**
     * Recomputed after every load; when the adapter is null, nothing changes.
     */
    public void showEmptyState(String message, int imageSource)
    {
        if(userAdapter!=null)
        {
            if (userAdapter.getItemCount() <= 0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessageView.setText(message);
                emptyImageView.setImageResource(imageSource);
            }
            else
            {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
