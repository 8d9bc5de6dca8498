/*
 * Shows a pageable list of course users or admins for a selection screen, and records check marks
 * in static collections held by SelectUsersActivity or SelectMessageUserActivity, depending on the
 * host. Launch arguments are read in onCreate and pick the layout and adapter. onActivityCreated
 * then starts the shimmer and fires the first request for the user action. fetchUsers and
 * fetchAdmins clear the list when reloadPending is set, send one page request, and on success
 * update hasMore, merge new rows into the host's shared list and hand them to the adapter.
 * Scrolling, search (reloadUsers) and filter results (applyFilterResult) all go back through the
 * same fetch methods, with offset and reloadPending as the shared paging state.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.CourseAdmin;
import com.dorvono.protocol.CourseUser;
import com.dorvono.protocol.GetAdminResponse;
import com.dorvono.protocol.GetCourseUsersResponse;

import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.dorvono.network.ApiClient;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

/*
 * Users Fragment to show the list of teachers or students from API based on passed constants
 */

public class UserListFragment extends Fragment {

    /**
     * Its shimmer placeholder is shown by startShimmer and hidden by stopShimmer, and it also
     * takes the real adapter.
     */
    private ShimmerRecyclerView userRecyclerView;
    private TextView headerTextView;
    private SelectUsersActivity activity; // host activity, set by newInstance and on attach
    CheckBox selectAllCheckBox;
    LinearLayout headerLayout;
    RelativeLayout noUsersLayout, emptyLayout;
    TextView emptyMessageText;
    ImageView emptyImage;
    /**
     * Set only when fetchAdmins sees a role of 2; nothing in this class resets it to false.
     */
    boolean isAdminPresent = false;
    /**
     * Written only in the scroll listener and used there for the near-end test.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    /**
     * Used when the host is SelectUsersActivity and left null for the message host, which uses
     * messageAdapter instead.
     */
    public SelectUsersAdapter adapter;
    ProgressBar progressBar = null;
    /**
     * 1 to 3 load users 20 per page and 4 loads admins 50 per page. Action 1 is also the only one
     * that sends the filters and the search text.
     */
    public int userAction = 1;
    /**
     * Filter values sent with each user request. applyFilterResult turns empty values into null,
     * and searchQuery is sent by scrolling and filter results.
     */
    public String searchQuery, filterStandard, filterDivision, filterGender,
            filterExcludedGroupId, filterIncludedGroupId;
    /**
     * Snapshot taken by backupFilterValues before a search starts, so restoreFilterValues can
     * return to the pre-search filters and paging.
     */
    private String oldFilterStandard, oldFilterDivision,
            oldFilterGender, oldFilterExcludedGroupId, oldFilterIncludedGroupId;
    private String courseId = "";
    /**
     * Backing list passed to the adapter in onActivityCreated or setUpMessageUsers.
     */
    private ArrayList<CourseUser> users = new ArrayList<>();
    /**
     * "S" makes the header read students; any other value reads teachers. It is also sent as the
     * role filter in every user request.
     */
    public String userRole = "S";
    /**
     * hasMore is 1 while the server reports more rows. offset is the first row of the most
     * recently requested page, so it moves in steps of 20, or 50 for admins.
     */
    private int hasMore = 0, offset = 0, oldHasMore, oldOffset;
    /**
     * scrollLoading stays true from the moment scrolling fires a request until a response with
     * data arrives or undoPageRequest runs, so only one page request is in flight.
     */
    private boolean shimmerRunning = false, scrollLoading = false;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int scrollThreshold = 5;
    /* Set when the next fetch has to clear the current list before it loads */
    private boolean reloadPending = false;
    /* Set for the message-recipient host (SelectMessageUserActivity, through the newInstance
     * without a host); its adapter and selection state are then used instead of SelectUsersActivity's */
    private boolean forMessage = false;
    /**
     * Null unless forMessage is set; setUpMessageUsers creates it.
     */
    public SelectMessageUserAdapter messageAdapter;

    public UserListFragment() {
        // Required empty public constructor
    }

    /**
     * Fills activity when the fragment is created by the framework without newInstance; any other
     * host leaves the field unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectUsersActivity) activity = (SelectUsersActivity) context;
    }

    // lets scrolling ask again for the page at the given offset
    private void undoPageRequest(int failedOffset) {
        // Step-back amount matches the page size added before the request, so the next scroll adds
        // it again and asks for the same page. Example: a users page at offset 40 fails, offset
        // becomes 20, and the next scroll requests 40 again. A failed first page at offset 0
        // leaves offset alone.
        scrollLoading = false;
        if (failedOffset > 0) offset = failedOffset - (userAction == 4 ? 50 : 20);
    }

    /**
     * For a SelectUsersActivity host. The filters travel in the argument bundle, so onCreate
     * restores them when the fragment is recreated.
     */
    public static UserListFragment newInstance(String mCourseId, int mMyUserAction, String mSelectedRole,
                                               String mSelectedStd, String mSelectedDiv, String mSelectedGender,
                                               String mSelectedExGroipId, String mSelectedInGroipId,
                                               SelectUsersActivity mContext) {
        UserListFragment fragment = new UserListFragment();
        // The host activity is held per instance and set again whenever the fragment is attached.
        fragment.activity = mContext;
        Bundle args = new Bundle();
        args.putInt("user_action", mMyUserAction);
        args.putString("extra_course_id", mCourseId);
        args.putString("extra_selected_role", mSelectedRole);
        args.putString("extra_selected_std", mSelectedStd);
        args.putString("extra_selected_div", mSelectedDiv);
        args.putString("extra_selected_gender", mSelectedGender);
        args.putString("extra_selected_ex_groipid", mSelectedExGroipId);
        args.putString("extra_selected_in_groipid", mSelectedInGroipId);
        // Without extra_for_message, onCreate reads forMessage as false, so this instance uses
        // SelectUsersAdapter and SelectUsersActivity's static lists.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For the message-recipient host (SelectMessageUserActivity), whose static selection state
     * and SelectMessageUserAdapter are then used. These argument keys must match the ones read in
     * onCreate, sent to FilterActivity in onFilterMenuClicked and read back in applyFilterResult.
     */
    public static UserListFragment newInstance(String courseId, int userAction, String filterUserRole, String filterStandard, String filterDivision, String filterGender, String filterExcludedGroupId, String filterIncludeGroupId) {
        UserListFragment userListFragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putInt("user_action", userAction);
        args.putString("extra_course_id", courseId);
        args.putString("extra_selected_role", filterUserRole);
        args.putString("extra_selected_std", filterStandard);
        args.putString("extra_selected_div", filterDivision);
        args.putString("extra_selected_gender", filterGender);
        args.putString("extra_selected_ex_groipid", filterExcludedGroupId);
        args.putString("extra_selected_in_groipid", filterIncludeGroupId);
        // The only difference from the other factory; it switches the layout, adapter, shared
        // lists and fetch path to the message versions.
        args.putBoolean("extra_for_message", true);
        userListFragment.setArguments(args);
        return userListFragment;
    }

    // reads the launch arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so forMessage is already known when the layout is chosen.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, and no branch in onActivityCreated handles 0.
            userAction = getArguments().getInt("user_action");
            courseId = getArguments().getString("extra_course_id");
            userRole = getArguments().getString("extra_selected_role");
            filterStandard = getArguments().getString("extra_selected_std");
            filterDivision = getArguments().getString("extra_selected_div");
            filterGender = getArguments().getString("extra_selected_gender");
            filterExcludedGroupId = getArguments().getString("extra_selected_ex_groipid");
            filterIncludedGroupId = getArguments().getString("extra_selected_in_groipid");
            // getBoolean gives false when the key is absent, as it is for the SelectUsersActivity
            // factory.
            forMessage = getArguments().getBoolean("extra_for_message");
            if (Logger.isLoggable(Log.INFO))
                Logger.info("userfragment :: " +
                        "mCourseId [" + courseId + "]" +
                        ", filterExcludedGroupId [" + filterExcludedGroupId + "]" +
                        ", filterIncludeGroupId [" + filterIncludedGroupId + "]");

        }
    }

    /**
     * Both layouts must provide every id looked up below, because later methods use these views
     * without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(forMessage ? R.layout.fragment_message_users : R.layout.tab_select_users, container, false);
        userRecyclerView = view.findViewById(R.id.recycler_view_students);
        headerTextView = view.findViewById(R.id.textViewHeaderStudents);
        selectAllCheckBox = view.findViewById(R.id.checkBoxSelectAllStudents);
        noUsersLayout = view.findViewById(R.id.layout_no_users);
        headerLayout = view.findViewById(R.id.layout_header_students);
        emptyLayout = view.findViewById(R.id.postempty);
        emptyMessageText = view.findViewById(R.id.text_msg);
        emptyImage = view.findViewById(R.id.postempty_image);
        // The small spinner is shown for requests made while the shimmer is not running, such as
        // later pages and reloads.
        progressBar = view.findViewById(R.id.user_progress);
        return view;
    }

    // sets up the list and loads the users for the current user action
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs headerTextView, so it must run after onCreateView.
        updateHeaderTitle();

        // initialize recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Value 1 equals LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        userRecyclerView.setLayoutManager(layoutManager);
        // The listener is attached for both hosts before the forMessage branch, so both get
        // infinite scrolling.
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger a page load.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (Logger.isLoggable(Log.INFO)) Logger.info("hasMore [" + hasMore + "]" +
                            ", scrollLoading [" + scrollLoading + "]");
                    // Loads the next page once the last visible row is within scrollThreshold rows
                    // of the end. For example, with 20 rows loaded, first visible 12 and 4
                    // children on screen, 16 >= 15 fires. scrollLoading blocks a second request
                    // until a response clears it or the request fails, and hasMore must be 1
                    // from the last response.
                    if ((firstVisiblePosition + visibleItemCount >= totalItemCount-scrollThreshold
                            && !scrollLoading
                            && hasMore == 1)) {
                        // Set before the offset changes, so a fast repeat of onScrolled in the
                        // same gesture cannot send a second request.
                        scrollLoading = true;
                        // Paging step of 20 matches the page size sent by fetchUsers, and the
                        // admin list of user action 4 steps by its page size of 50.
                        if (userAction == 4) {
                            offset += 50;
                            fetchAdmins(courseId, offset);
                            // Returns so an admin list never falls through to the user request.
                            return;
                        }
                        offset += 20;
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("OnScroll :: " +
                                    "filterStandard [" + filterStandard + "]" +
                                    ", filterDivision [" + filterDivision + "]" +
                                    ", filterGender [" + filterGender + "]" +
                                    ", filterExcludedGroupId [" + filterExcludedGroupId + "]");
                        }
                        // Sends the field offset just raised; on failure the fetch method calls
                        // undoPageRequest with the same value.
                        fetchUsers(courseId, filterStandard, filterDivision, filterGender,
                                searchQuery, filterExcludedGroupId, offset);
                    }
                }
            }
        });

        // The message host has its own setup, and the rest of this method applies only to
        // SelectUsersActivity.
        if (forMessage) {
            setUpMessageUsers();
            return;
        }

        // adapter
        adapter = new SelectUsersAdapter(requireContext(), users, UserListFragment.this);
        // The adapter is set before startShimmer, which then shows the placeholder over it.
        userRecyclerView.setAdapter(adapter);
        // Start shimmer animation
        startShimmer();

        // Actions 1 to 3 page through users 20 at a time, and action 4 loads admins. Each action
        // resets offset and requests a list clear before its first fetch, and every action starts
        // with nobody selected, unless the fragment is restored with its screen.
        if (userAction == 1) {
            // Action 1 drops courseId so fetchUsers takes the course from filterIncludedGroupId.
            // It sends the current filters and search, and it is the only action that shows the
            // select-all header.
            reloadPending = true;
            offset = 0;
            courseId = null;
            if (savedInstanceState == null) {
                // editFlag 1 with every user unchecked is the no-one-selected state. A restored
                // fragment keeps the selection it had.
                SelectUsersActivity.editFlag = 1;
                setAllUsersChecked(0);
            }
            fetchUsers(courseId, filterStandard, filterDivision, filterGender, searchQuery,
                    filterExcludedGroupId, offset);
            headerLayout.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);

        } else if (userAction == 2) {
            // Actions 2 and 3 run the same steps: courseId is kept and no filter or search is
            // sent.
            if (savedInstanceState == null) {
                SelectUsersActivity.editFlag = 1;
                setAllUsersChecked(0);
            }
            headerLayout.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            reloadPending = true;
            offset = 0;
            fetchUsers(courseId, null, null, null, null,
                    null, 0);

        } else if (userAction == 3) {
            if (savedInstanceState == null) {
                SelectUsersActivity.editFlag = 1;
                setAllUsersChecked(0);
            }
            headerLayout.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            reloadPending = true;
            offset = 0;
            fetchUsers(courseId, null, null, null, null,
                    null, 0);

        } else if (userAction == 4) {
            if (savedInstanceState == null) {
                SelectUsersActivity.editFlag = 1;
                setAllUsersChecked(0);
            }
            headerLayout.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            reloadPending = true;
            offset = 0;
            // Admins page by 50, so later scroll loads advance offset by 50.
            fetchAdmins(courseId, 0);
        }

        // Ticking the box selects every loaded user and sets editFlag 2; unticking clears them and
        // sets editFlag 1.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("setOnClickListener isChecked: " + ((CheckBox) v).isChecked());
                if (((CheckBox) v).isChecked()) {
                    SelectUsersActivity.editFlag = 2;
                    setAllUsersChecked(1);
                } else {
                    SelectUsersActivity.editFlag = 1;
                    setAllUsersChecked(0);
                }
                // Cleared in both cases, so selectedIds holds only picks made after the last
                // select-all change.
                SelectUsersActivity.selectedIds.clear();
            }
        });
    }

    // the message-recipient host's part of onActivityCreated
    private void setUpMessageUsers() {
        // this.users is the same list object used by the SelectUsersAdapter path.
        messageAdapter = new SelectMessageUserAdapter(getActivity(), this.users, UserListFragment.this);
        userRecyclerView.setAdapter(messageAdapter);

        startShimmer();

        // Only action 1 loads anything here. Other actions leave the shimmer running with an empty
        // list.
        if (userAction == 1) {
            reloadPending = true;
            offset = 0;
            // As in the SelectUsersActivity path, the included course comes from
            // filterIncludedGroupId instead.
            courseId = null;
            // selectMode 1 with every buffered user unchecked is the no-one-selected state. Unlike
            // the other host, it is reset even on restore.
            SelectMessageUserActivity.selectMode = 1;
            setAllUsersChecked(0);
            headerLayout.setVisibility(View.GONE);

            selectAllCheckBox.setChecked(false);

            // A non-empty cached list held by SelectMessageUserActivity is shown without a
            // request, and the shimmer is stopped first so it does not cover the rows.
            if (SelectMessageUserActivity.courseUsers != null
                    && SelectMessageUserActivity.courseUsers.size() > 0) {
                if (shimmerRunning) stopShimmer();
                showUsers(SelectMessageUserActivity.courseUsers);
            } else {
                // No request is sent while AppUtils.courseUsersBusy is set.
                if (!AppUtils.courseUsersBusy) {
                    fetchUsers(courseId, filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offset);
                }
            }
        }

        // Same select-all rule as the other host, using selectMode and selectedUserMap through
        // setAllUsersChecked.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("setOnClickListener isChecked: " + ((CheckBox) view).isChecked());

                if (((CheckBox) view).isChecked()) {
                    SelectMessageUserActivity.selectMode = 2;
                    setAllUsersChecked(1);
                } else {
                    SelectMessageUserActivity.selectMode = 1;
                    setAllUsersChecked(0);
                }
                // Individual picks are dropped whenever select-all changes.
                SelectMessageUserActivity.selectedUserIds.clear();
            }
        });
    }


    /**
     * This method is use for backup the filter values
     */
    private void backupFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.info("setFilterValues :: " +
                    "hasMore [" + hasMore + "]" +
                    ", offSet [" + offset + "]" +
                    ", filterStandard [" + filterStandard + "]" +
                    ", filterDivision [" + filterDivision + "]" +
                    ", filterGender [" + filterGender + "]" +
                    ", filterExcludedGroupId [" + filterExcludedGroupId + "]");
        // Only reloadUsers calls this, and only before the first search in a row, so the snapshot
        // is the state from before any search.
        oldFilterStandard = filterStandard;
        oldFilterDivision = filterDivision;
        oldFilterGender = filterGender;
        oldFilterExcludedGroupId = filterExcludedGroupId;
        oldFilterIncludedGroupId = filterIncludedGroupId;
        // hasMore and offset are saved too, so a restore can resume paging where the unsearched
        // list stopped.
        oldHasMore = hasMore;
        oldOffset = offset;
    }

    /**
     * This method is use for get the filter backup value
     */
    public void restoreFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.info("getOldFilterValues :: " +
                    "oldHasMore [" + oldHasMore + "]" +
                    ", oldOffset [" + oldOffset + "]" +
                    ", oldFilterStandard [" + oldFilterStandard + "]" +
                    ", oldFilterDivision [" + oldFilterDivision + "]" +
                    ", oldFilterGender [" + oldFilterGender + "]" +
                    ", oldFilterExcludedGroupId [" + oldFilterExcludedGroupId + "]");

        // Restores fields only. It neither refetches nor resets reloadPending, so the next fetch
        // pages from oldOffset with the old filters.
        filterStandard = oldFilterStandard;
        filterDivision = oldFilterDivision;
        filterGender = oldFilterGender;
        filterExcludedGroupId = oldFilterExcludedGroupId;
        filterIncludedGroupId = oldFilterIncludedGroupId;
        hasMore = oldHasMore;
        offset = oldOffset;
    }

    /**
     * This method is use for start the shimmer animation
     */
    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.info("startShimmerAnimation [" + userRecyclerView + "]");
        // The view can be null before onCreateView, but the flag is still set, so a later
        // stopShimmer hides it.
        if (userRecyclerView != null) userRecyclerView.showShimmerAdapter();
        // Fetch methods read this flag to choose between the shimmer and progressBar and to know
        // whether to stop the shimmer.
        shimmerRunning = true;
    }

    /**
     * This method is use for stop the shimmer animation
     */
    private void stopShimmer() {
        // Also used as a guard: each response handler calls this only when the flag is set.
        if (Logger.isLoggable(Log.INFO)) Logger.info("stopShimmerAnimation [" + userRecyclerView + "]");
        if (userRecyclerView != null) userRecyclerView.hideShimmerAdapter();
        shimmerRunning = false;
    }

    /**
     * This method is use for API call to get the admin list
     */
    public void fetchAdmins(String courseId, int offset) {
        // With no connection, the empty view shows the connection message only if the list is
        // empty, and paging is rolled back so scrolling can retry.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            if (shimmerRunning) stopShimmer();
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null && isAdded())
                showEmptyView(getResources().getString(R.string.no_internet_conn_title_dialog),
                        R.drawable.ic_image_connection);
            // The offset parameter, not the field, is passed: it is the page that was asked for.
            undoPageRequest(offset);
            return;
        }

        // to clear the old list, in case of multiple request fired
        if (adapter != null && reloadPending) {
            // The list is cleared before the request is sent, not when the answer arrives.
            // reloadPending is then reset so later pages append.
            adapter.clearUsers();
            // In search mode allUsers is kept, so it still holds the unsearched users for
            // selection.
            if (!adapter.isFiltered()) SelectUsersActivity.allUsers.clear();
            reloadPending = false;
        }

        if (Logger.isLoggable(Log.INFO)) Logger.info("courseId [" + courseId + "]");
        if (!shimmerRunning) progressBar.setVisibility(View.VISIBLE);
        // Page size 50 here must match the step in undoPageRequest and in the scroll listener.
        ApiClient.getService().getCourseAdmin(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                courseId, offset, 50).enqueue(new Callback<GetAdminResponse>() {
            @Override
            public void onFailure(Call<GetAdminResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Rolled back before the isAdded check, so paging state is repaired even after the
                // fragment is detached.
                undoPageRequest(offset);
                // getResources needs an attached fragment, so detached failures only undo paging.
                if (!isAdded()) return;
                String message = getResources().getString(R.string.alert_something_wrong) + "\n" +
                        getResources().getString(R.string.check_internet_connection);
                AppUtils.showMessage("", message, 1, activity);
                if (shimmerRunning) stopShimmer();
                if (Logger.isLoggable(Log.INFO)) Logger.info("onFailure : " + t.getMessage());
            }

            @Override
            public void onResponse(Call<GetAdminResponse> call, Response<GetAdminResponse> response) {
                progressBar.setVisibility(View.GONE);
                // hasMore and scrollLoading change only when the body carries data; a failed
                // status leaves them as they were.
                if (shimmerRunning) stopShimmer();
                if (response.isSuccessful() && response.body() != null &&
                        !ResponseStatus.isNotOk("", response.body().getStatus())) {
                    if (Logger.isLoggable(Log.INFO) && response.body().getData() != null)
                        Logger.info("CourseAdmin : " + response.body().getData().getAdmins());
                    ArrayList<CourseAdmin> creatorList;
                    ArrayList<CourseUser> adminsList = new ArrayList<>();
                    if (response.body().getData() != null) {
                        hasMore = response.body().getData().getHasMore();
                        scrollLoading = false;
                        // Each admin is turned into a CourseUser, so the same adapter and
                        // selection code serve admins and users.
                        creatorList = (ArrayList<CourseAdmin>) response.body().getData().getAdmins();
                        if (creatorList != null) {
                            for (int i = 0; i < creatorList.size(); i++) {
                                CourseAdmin courseAdmin = creatorList.get(i);
                                if (courseAdmin != null) {
                                    CourseUser user = new CourseUser();
                                    user.setId(courseAdmin.getId());
                                    String name = courseAdmin.getCreatorName();
                                    // An empty role leaves userCourseRole unset and the name
                                    // unmarked. A non-empty role must be numeric for parseInt.
                                    if (!TextUtils.isEmpty(courseAdmin.getRole())) {
                                        int role = Integer.parseInt(courseAdmin.getRole());
                                        user.setUserCourseRole(role);

                                        // Role 1 gets the uppercased creator label and role 2 the
                                        // uppercased admin label after the name. Any other number
                                        // keeps the plain name.
                                        if (user.getUserCourseRole() == 1) {
                                            name = name + " (" + getResources().getString(R.string.creator).toUpperCase() + ")";

                                        } else if (user.getUserCourseRole() == 2) {
                                            name = name + " (" + getResources().getString(R.string.admin).toUpperCase() + ")";
                                            // The host is told each time an admin row is seen, so
                                            // it can update its remove-all control.
                                            isAdminPresent = true;
                                            activity.updateRemoveAllVisibility();
                                        }
                                    }
                                    user.setName(name);
                                    user.setImageThumbUrl(courseAdmin.getImageThumbUrl());
                                    adminsList.add(user);
                                }
                            }

                            // add unique elements from new load to to initial list
                            for (int i = 0; i < adminsList.size(); i++) {
                                // contains relies on CourseUser equality, so a row already in
                                // allUsers from an earlier page is not added twice.
                                if (!SelectUsersActivity.allUsers.contains(adminsList.get(i))) {
                                    SelectUsersActivity.allUsers.add(adminsList.get(i));
                                }
                            }
                        }
                        // Reached even when the admin list is null, so the empty view is refreshed
                        // with an empty page.
                        applyUsers(adminsList);
                    }
                }
            }
        });
    }

    /**
     * This method is use for API call to get the user list based on the filtering condition
     */
    public void fetchUsers(String strCourseId, String filterStandard, String filterDivision,
                           String filterGender, String searchQuery, String filterExcludedGroupId,
                           int offset) {
        // Checked before the forMessage branch, so both hosts get the same offline handling and
        // paging rollback.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            if (getActivity() != null && isAdded())
                showEmptyView(getResources().getString(R.string.no_internet_conn_title_dialog),
                        R.drawable.ic_image_connection);
            if (shimmerRunning) stopShimmer();
            progressBar.setVisibility(View.GONE);
            undoPageRequest(offset);
            return;
        }
        // The message host continues in fetchMessageUsers, which does its own list clear using
        // messageAdapter.
        if (forMessage) {
            fetchMessageUsers(strCourseId, filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offset);
            return;
        }

        // to clear the old list, in case of multiple request fired
        if (adapter != null && reloadPending) {
            // Same clear-before-request rule as fetchAdmins.
            adapter.clearUsers();
            if (!adapter.isFiltered()) SelectUsersActivity.allUsers.clear();
            reloadPending = false;
        }

        // course whose users are included; user action 1 uses the included group filter instead
        String includedCouserId = strCourseId;
        // An empty course id is sent as null. Example: applyFilterResult can pass "" when the
        // result has no course.
        if (TextUtils.isEmpty(includedCouserId)) includedCouserId = null;
        // Reads the field, not a parameter, so callers must set filterIncludedGroupId before
        // calling. applyFilterResult does this.
        if (userAction == 1)
            includedCouserId = filterIncludedGroupId;

        if (Logger.isLoggable(Log.INFO))
            Logger.info("std [" + filterStandard + "]" +
                    ", div [" + filterDivision + "]" +
                    ", gender [" + filterGender + "]" +
                    ", search [" + searchQuery + "]" +
                    ", inCourseId [" + includedCouserId + "]" +
                    ", exCourseId [" + filterExcludedGroupId + "] " +
                    ", Offset : " + offset);

        if (!shimmerRunning) progressBar.setVisibility(View.VISIBLE);
        // Page size 20 matches the step used by scrolling and undoPageRequest. The parameters, not
        // the fields, give the filters, search text and offset.
        ApiClient.getService().getCourseUsers(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(),
                PreferenceStore.getUserId(), includedCouserId, filterExcludedGroupId, filterStandard,
                filterDivision, filterGender, searchQuery, userRole, offset, 20)
                .enqueue(new Callback<GetCourseUsersResponse>() {
                    @Override
                    public void onFailure(Call<GetCourseUsersResponse> call, Throwable t) {
                        if (Logger.isLoggable(Log.INFO)) Logger.info("onFailure : " + t.getMessage());
                        if (shimmerRunning) stopShimmer();
                        progressBar.setVisibility(View.GONE);
                        // Called with the failed page's offset, so a failed first page leaves
                        // offset at 0.
                        undoPageRequest(offset);
                        if (!isAdded()) return;
                        String message = getResources().getString(R.string.alert_something_wrong) + "\n" +
                                getResources().getString(R.string.check_internet_connection);
                        AppUtils.showMessage("", message, 1, activity);
                    }

                    @Override
                    public void onResponse(Call<GetCourseUsersResponse> call, Response<GetCourseUsersResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        if (shimmerRunning) stopShimmer();
                        if (response.isSuccessful() && response.body() != null &&
                                !ResponseStatus.isNotOk("", response.body().getStatus())) {
                            if (Logger.isLoggable(Log.INFO) && response.body().getData() != null)
                                Logger.info("CourseUsers : " + response.body().getData().getUsers());
                            ArrayList<CourseUser> usersList = new ArrayList<>();
                            if (response.body().getData() != null) {
                                // hasMore comes from every successful page, so once the server
                                // sends anything other than 1, scrolling stops asking.
                                hasMore = response.body().getData().getHasMore();
                                scrollLoading = false;
                                if (response.body().getData().getUsers() != null) {
                                    // A null user list leaves usersList empty, and applyUsers
                                    // still runs to refresh the empty view.
                                    usersList = (ArrayList<CourseUser>) response.body().getData().getUsers();
                                    for (int i = 0; i < usersList.size(); i++) {
                                        // allUsers collects rows across pages and is the list the
                                        // select-all methods walk.
                                        if (!SelectUsersActivity.allUsers.contains(usersList.get(i))) {
                                            SelectUsersActivity.allUsers.add(usersList.get(i));
                                        }
                                    }
                                }
                                applyUsers(usersList);
                            }
                        }
                    }
                });
    }

    /**
     * fetchUsers for the message-recipient host. The offset parameter, not the field, is what
     * gets sent. Callers keep the field in step themselves.
     */
    private void fetchMessageUsers(String searchCourseId, String searchStandard,
                           String searchDivision, String searchGender,
                           String searchQuery, String searchExGroupId,
                           int offset) {
        // The same clear-before-request rule. Multi-select here plays the role of filtered mode,
        // and it keeps userBuffer during a search.
        if (messageAdapter != null && reloadPending) {
            messageAdapter.clearUsers();
            if (!messageAdapter.isMultiSelect())
                SelectMessageUserActivity.userBuffer.clear();
            reloadPending = false;
        }

        String localInCourseId;

        // set values
        if (!TextUtils.isEmpty(searchCourseId)) {
            localInCourseId = searchCourseId;
        } else {
            localInCourseId = null;
        }

        // Both tests check action 1: action 1 takes the included course from
        // filterIncludedGroupId.
        if ((userAction == 1) || (userAction == 1)) {
            localInCourseId = filterIncludedGroupId;
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log(
                    "std [" + searchStandard + "]," +
                            " div [" + searchDivision + "]," +
                            " gender [" + searchGender + "]," +
                            " search [" + searchQuery + "]," +
                            " inCourseId [" + localInCourseId + "]," +
                            " exCourseId [" + searchExGroupId + "] , Offset : " + offset);

        if (!shimmerRunning) progressBar.setVisibility(View.VISIBLE);

        // The page size of 20 must match undoPageRequest's step for non-admin actions.
        Call<GetCourseUsersResponse> mCall =
                ApiClient.getService().getCourseUsers(
                        PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(),
                        PreferenceStore.getUserId(), localInCourseId, searchExGroupId,
                        searchStandard, searchDivision, searchGender, searchQuery,
                        userRole, offset, 20);

        mCall.enqueue(new Callback<GetCourseUsersResponse>() {
            @Override
            public void onFailure(Call<GetCourseUsersResponse> call, Throwable t) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("onFailure : " + t.getMessage());
                if (shimmerRunning) stopShimmer();
                progressBar.setVisibility(View.GONE);
                // Uses this method's offset parameter. For a scroll load that equals the raised
                // field value.
                undoPageRequest(offset);
                if (!isAdded()) return;
                AppUtils.showMessage(
                        "", getResources().getString(R.string.alert_something_wrong)
                                + "\n" + getResources().getString(R.string.check_internet_connection),
                        1, getActivity());
            }

            @Override
            public void onResponse(Call<GetCourseUsersResponse> call, Response<GetCourseUsersResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (shimmerRunning) stopShimmer();

                // A non-success or non-OK status only hides the spinner and shimmer, and paging
                // flags stay as they were.
                if (response.isSuccessful() && response.body() != null) {
                    if ((!ResponseStatus.isNotOk("", response.body().getStatus()))) {
                        if (Logger.isLoggable(Log.INFO) && response.body().getData() != null)
                            Logger.log("CourseUsers : " + response.body().getData().getUsers());

                        ArrayList<CourseUser> localUsers = new ArrayList<>();
                        if (response.body().getData() != null) {
                            // Updated only when data is present, like the other fetch paths.
                            hasMore = response.body().getData().getHasMore();
                            scrollLoading = false;
                            if (response.body().getData().getUsers() != null) {
                                localUsers = (ArrayList<CourseUser>) response.body().getData().getUsers();
                                for (int i = 0; i < localUsers.size(); i++) {
                                    // userBuffer is the message host's counterpart of allUsers and
                                    // is walked by select-all and areAllUsersChecked.
                                    if (!SelectMessageUserActivity.userBuffer.contains(localUsers.get(i))) {
                                        SelectMessageUserActivity.userBuffer.add(localUsers.get(i));
                                    }
                                }
                            }
                            // Reached with an empty list when users is null, so the empty view can
                            // appear.
                            showUsers(localUsers);
                        }
                    }
                }
            }
        });
    }

    /**
     * Used for fresh pages and for the message host's cached courseUsers. In search mode rows are
     * appended, otherwise added.
     */
    protected void showUsers(ArrayList<CourseUser> users) {
        if (messageAdapter.isMultiSelect()) {
            messageAdapter.appendUsers(users);
        } else {
            messageAdapter.addUsers(users);
        }
        // Runs after the adapter changes so the empty check sees the new count.
        if (getActivity() != null && isAdded())
            showEmptyView(getResources().getString(R.string.empty_user), R.drawable.ic_empty_user);
    }

    /**
     * This method is use for set the list into the adapter with some filter
     */
    private void applyUsers(final ArrayList<CourseUser> newCourses) {

        // Filtered mode, set by reloadUsers, appends; otherwise addUsers is used.
        if (adapter.isFiltered()) adapter.appendUsers(newCourses);
        else adapter.addUsers(newCourses);

        if (getActivity() != null && isAdded())
            showEmptyView(getResources().getString(R.string.empty_user), R.drawable.ic_empty_user);
    }

    /**
     * An empty list gives true, so updateSelectAllCheckBox ticks the box when nothing is loaded.
     */
    public boolean areAllUsersChecked() {
        if (forMessage) {
            // Stops at the first user whose checked value is 0.
            for (CourseUser message : SelectMessageUserActivity.userBuffer) if (message.getUserChecked() == 0) return false;
            return true;
        }
        // Only 0 counts as unchecked; any other value counts as checked.
        for (CourseUser user : SelectUsersActivity.allUsers) if (user.getUserChecked() == 0) return false;
        return true;
    }

    /**
     * Keeps the header box matching the per-row states after a single row changes.
     */
    public void updateSelectAllCheckBox() {
        if (areAllUsersChecked()) selectAllCheckBox.setChecked(true);
        else selectAllCheckBox.setChecked(false);
    }

    /**
     * flag 1 checks everyone and 0 clears everyone. Only loaded users are affected, because pages
     * not yet fetched are not in the lists.
     */
    public void setAllUsersChecked(int flag) {
        if (forMessage) {
            // Every user in userBuffer is changed, not only the visible rows, and selectedUserMap
            // is true only for 1.
            for (CourseUser message : SelectMessageUserActivity.userBuffer) {
                message.setUserChecked(flag);
                SelectMessageUserActivity.selectedUserMap.put(message.getId(), (flag == 1));
            }
            messageAdapter.notifyDataSetChanged();
            return;
        }
        // Walks allUsers, the merged rows from every page, not just the adapter's current rows.
        for (CourseUser user : SelectUsersActivity.allUsers) {
            if (Logger.isLoggable(Log.INFO)) Logger.info("allItemsSelectUnselect : user" +
                    " id [" + user.getId() + "]" +
                    " - " + user);
            user.setUserChecked(flag);
            // Keyed by user id, so a user that appears twice maps to one entry.
            SelectUsersActivity.checkedUsers.put(user.getId(), (flag == 1));
        }
        // Needed because the row objects were changed in place.
        adapter.notifyDataSetChanged();
    }

    // sets the header text for the selected role
    private void updateHeaderTitle() {
        // Called on first setup and after each filter result, since a filter can change the role.
        if (Logger.isLoggable(Log.INFO)) Logger.info("updateUserHeader :: mUserRole [" + userRole + "]");
        if (userRole.equals("S"))
            headerTextView.setText(getResources().getString(R.string.students_caps));
        else
            headerTextView.setText(getResources().getString(R.string.teachers_caps));
    }

    /**
     * Check if user action is search or filter then reload the list
     */
    public void reloadUsers(String mSearchQuery) {
        // Search mode for the message host: multi-select marks it, and the list restarts from
        // offset 0.
        if (forMessage) {
            // Only the first search in a row saves the snapshot.
            if (!messageAdapter.isMultiSelect()) backupFilterValues();
            // Set after the backup check, so a second search in a row keeps the first snapshot.
            messageAdapter.setMultiSelect(true);
            reloadPending = true;
            offset = 0;
            fetchUsers(courseId, filterStandard, filterDivision, filterGender, mSearchQuery, filterExcludedGroupId, 0);
            return;
        }
        // Only the first search saves a snapshot; later searches keep it because filtered is
        // already true.
        if (!adapter.isFiltered()) backupFilterValues();
        adapter.setFiltered(true);
        // The next fetch clears the shown rows but, since filtered is now true, keeps allUsers.
        reloadPending = true;
        offset = 0;
        // The query goes only to this request. The searchQuery field, which scrolling and filter
        // results send, is not changed here.
        fetchUsers(courseId, filterStandard, filterDivision, filterGender, mSearchQuery,
                filterExcludedGroupId, offset);
    }

    /**
     * Show the given message and image on blank list state
     */
    public void showEmptyView(String emptyMsg, int emptyImg) {
        // Chooses the adapter whose item count decides the empty state for this host.
        RecyclerView.Adapter shownAdapter = forMessage ? messageAdapter : adapter;
        if (getActivity() != null && isAdded() && shownAdapter != null) {
            // A count of 0 shows the empty layout with the given text and image. Any rows hide it
            // again.
            if (shownAdapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessageText.setText(emptyMsg);
                emptyImage.setImageResource(emptyImg);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Other menu ids are ignored.
     */
    public void onFilterMenuClicked(int itemId) {
        if (itemId == R.id.action_filter) {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("menuActionPerformed action_filter_std arrived--->");
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            // The keys sent here are the ones applyFilterResult reads back, so the current filters
            // start as FilterActivity's defaults.
            intent.putExtra("extra_is_from_which_act", "UserFragment");
            intent.putExtra("extra_course_id", courseId);
            intent.putExtra("extra_user_action_perform", userAction);
            intent.putExtra("extra_selected_role", userRole);
            intent.putExtra("extra_selected_std", filterStandard);
            intent.putExtra("extra_selected_div", filterDivision);
            intent.putExtra("extra_selected_gender", filterGender);
            intent.putExtra("extra_selected_ex_groipid", filterExcludedGroupId);
            intent.putExtra("extra_selected_in_groipid", filterIncludedGroupId);
            // Started from the host activity, so the result with request code 11 goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 11);
        }
    }

    /**
     * Apply the selected filter to the user arraylist
     *
     * @param data from filter activity
     */
    public void applyFilterResult(Bundle data) {

        // A null bundle changes nothing and sends no request.
        if (data != null) {
            // keys missing from the result fall back to defaults
            String crsId = "";
            if (data.containsKey("extra_course_id"))
                crsId = data.getString("extra_course_id");
            // A missing action falls back to 1, the filtered user list. A missing role falls back
            // to "", which the header treats as teachers.
            int uAction = 1;
            if (data.containsKey("extra_user_action_perform"))
                uAction = data.getInt("extra_user_action_perform");
            String fRole = "";
            if (data.containsKey("extra_selected_role"))
                fRole = data.getString("extra_selected_role");
            String fStd = "";
            if (data.containsKey("extra_selected_std"))
                fStd = data.getString("extra_selected_std");
            String fDiv = "";
            if (data.containsKey("extra_selected_div"))
                fDiv = data.getString("extra_selected_div");
            String fGen = "";
            if (data.containsKey("extra_selected_gender"))
                fGen = data.getString("extra_selected_gender");
            String fExCrsId = "";
            if (data.containsKey("extra_selected_ex_groipid"))
                fExCrsId = data.getString("extra_selected_ex_groipid");
            String fInCrsId = "";
            if (data.containsKey("extra_selected_in_groipid"))
                fInCrsId = data.getString("extra_selected_in_groipid");
            if (Logger.isLoggable(Log.INFO))
                Logger.info("onActivityResultinFragment :: " +
                        "courseId [" + crsId + "]" +
                        ", userAction [" + uAction + "]" +
                        ", fRole [" + fRole + "]" +
                        ", fStd [" + fStd + "]" +
                        ", fDiv [" + fDiv + "]" +
                        ", fGen " + fGen + "]" +
                        ", fExCrsId [" + fExCrsId + "]" +
                        ", fInCrsId [" + fInCrsId + "]");

            // courseId and role are stored as given, so an empty course id stays "" and fetchUsers
            // turns it into null.
            courseId = crsId;
            userAction = uAction;
            userRole = fRole;
            // Empty filter values are sent as null, so they are left out of the request the same
            // way as unset filters.
            if (TextUtils.isEmpty(fStd)) fStd = null;
            if (TextUtils.isEmpty(fDiv)) fDiv = null;
            if (TextUtils.isEmpty(fGen)) fGen = null;
            if (TextUtils.isEmpty(fExCrsId)) fExCrsId = null;
            if (TextUtils.isEmpty(fInCrsId)) fInCrsId = null;
            // The fields are set before the fetch, because fetchUsers reads filterIncludedGroupId
            // from the field for action 1, and scrolling reuses these fields.
            this.filterStandard = fStd;
            this.filterDivision = fDiv;
            this.filterGender = fGen;
            this.filterExcludedGroupId = fExCrsId;
            this.filterIncludedGroupId = fInCrsId;

            // Restarts paging from offset 0 with a cleared list. This is a users request even if
            // userAction is now 4.
            reloadPending = true;
            offset = 0;
            fetchUsers(courseId, fStd, fDiv, fGen, searchQuery, fExCrsId, 0);
            // Runs after the fetch is sent, so the header matches the role from the result.
            updateHeaderTitle();
        }
    }
}
