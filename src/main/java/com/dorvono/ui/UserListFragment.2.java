package com.dorvono.ui;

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
import com.dorvono.protocol.CourseUser;
import com.dorvono.protocol.GetCourseUsersResponse;

import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import app.util.AppUtils;

import com.dorvono.network.ApiClient;

import java.util.ArrayList;

/**
 * Lists course users page by page for message recipient selection, with filters, search and
 * select-all. Selection state lives in static collections on SelectMessageUserActivity, so it
 * outlives this fragment's own list.
 */
public class UserListFragment extends Fragment {
    private ShimmerRecyclerView userRecyclerView;
    private TextView headerTextView;
    CheckBox selectAllCheckBox;
    RelativeLayout noUsersLayout, emptyLayout;
    LinearLayout headerLayout;
    TextView emptyMessageText;
    ImageView emptyImage;
    public SelectMessageUserAdapter adapter;
    ProgressBar loadingProgress = null;
    public int userAction = 1;
    private String courseId = "";
    private ArrayList<CourseUser> users = new ArrayList<>();
    public String userRole = "S";
    private int hasMore = 0;
    private int offset = 0;
    public String searchQuery, filterStandard, filterDivision, filterGender, filterExcludedGroupId, filterIncludeGroupId;

    private String mOldFilterStandard, mOldFilterDivision, mOldFilterGender, mOldFilterExcludedGroupId, mOldFilterIncludeGroupId;
    private int mOldHasMore, mOldOffsetLocal;
    protected boolean shimmerActive = false;
    private boolean scrollLoading = false;

    /**
     * Static, so it is shared by every instance. When true, the next fetchUsers call clears the
     * adapter first, and then resets the flag so later pages append.
     */
    private static boolean reloadPending = false;

    /**
     * Items left before the end that trigger the next page. With 40 items, the first visible at 28
     * and 8 on screen, 28 + 8 = 36 >= 40 - 5 = 35, so a load starts.
     */
    private int LOAD_MORE_THRESHOLD = 5;
    int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * These argument keys must match the ones read in onCreate, sent to FilterActivity in
     * onMenuAction and read back in applyFilterResult.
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
        userListFragment.setArguments(args);
        return userListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userAction = getArguments().getInt("user_action");
            courseId = getArguments().getString("extra_course_id");
            userRole = getArguments().getString("extra_selected_role");
            filterStandard = getArguments().getString("extra_selected_std");
            filterDivision = getArguments().getString("extra_selected_div");
            filterGender = getArguments().getString("extra_selected_gender");
            filterExcludedGroupId = getArguments().getString("extra_selected_ex_groipid");
            filterIncludeGroupId = getArguments().getString("extra_selected_in_groipid");

            if (Logger.isLoggable(Log.INFO)) Logger.log(
                    "userfragment :: mCourseId [" + courseId
                            + "], filterExcludedGroupId [" + filterExcludedGroupId
                            + "], filterIncludeGroupId [" + filterIncludeGroupId + "]");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_users, container, false);
        userRecyclerView = rootView.findViewById(R.id.recycler_view_students);
        headerTextView = rootView.findViewById(R.id.textViewHeaderStudents);
        selectAllCheckBox = rootView.findViewById(R.id.checkBoxSelectAllStudents);
        noUsersLayout = rootView.findViewById(R.id.layout_no_users);
        headerLayout = rootView.findViewById(R.id.layout_header_students);
        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyMessageText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);
        loadingProgress = rootView.findViewById(R.id.user_progress);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateUserHeader();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        userRecyclerView.setLayoutManager(linearLayoutManager);
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can request another page.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("hasMore [" + hasMore + "], scrollLoading [" + scrollLoading + "]");

                    // Load the next page once the list is scrolled close to its end
                    if (((firstVisibleItem + visibleItemCount) >= (totalItemCount - LOAD_MORE_THRESHOLD))
                            && (!scrollLoading)) {

                        // hasMore comes from the last successful response; any other value than 1
                        // stops paging.
                        if (hasMore == 1) {
                            // Set before the request so further scroll events don't send the same
                            // page twice. It is cleared only when a response carrying data
                            // arrives.
                            scrollLoading = true;
                            // Steps by 20 to match the page size passed to getCourseUsers in
                            // fetchUsers.
                            offset += 20;

                            if (Logger.isLoggable(Log.INFO))
                                Logger.log(
                                        "OnScroll :: filterStandard [" + filterStandard
                                                + "], filterDivision [" + filterDivision
                                                + "], filterGender [" + filterGender
                                                + "], filterExcludedGroupId [" + filterExcludedGroupId + "]");

                            fetchUsers(courseId, filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offset);
                        }
                    }
                }
            }
        });

        adapter = new SelectMessageUserAdapter(getActivity(), this.users, UserListFragment.this);
        userRecyclerView.setAdapter(adapter);

        startShimmerAnimation();

        // With userAction 1, paging restarts from offset 0 and the first fetch clears the list.
        // All selections are reset as well.
        if (userAction == 1) {
            reloadPending = true;
            offset = 0;
            courseId = null;
            SelectMessageUserActivity.selectMode = 1;
            setAllUsersChecked(0);
            headerLayout.setVisibility(View.GONE);

            selectAllCheckBox.setChecked(false);

            // Users already held by the activity are shown without a network call.
            if (SelectMessageUserActivity.courseUsers != null
                    && SelectMessageUserActivity.courseUsers.size() > 0) {
                if (shimmerActive) stopShimmerAnimation();
                showUsers(SelectMessageUserActivity.courseUsers);
            } else {
                // No request is sent while AppUtils.courseUsersBusy is set.
                if (!AppUtils.courseUsersBusy) {
                    fetchUsers(courseId, filterStandard, filterDivision, filterGender, searchQuery, filterExcludedGroupId, offset);
                }
            }
        }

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
                // Toggling select-all drops any individually picked ids. Selection then follows
                // selectMode and selectedUserMap.
                SelectMessageUserActivity.selectedUserIds.clear();
            }
        });
    }

    /**
     * Snapshot taken before a search starts, so restoreFilterValues can bring back the filters and
     * paging position.
     */
    private void saveFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("setFilterValues :: hasMore [" + hasMore
                    + "], offSet [" + offset
                    + "], filterStandard [" + filterStandard
                    + "], filterDivision [" + filterDivision
                    + "], filterGender [" + filterGender
                    + "], filterExcludedGroupId [" + filterExcludedGroupId + "]");

        mOldFilterStandard = filterStandard;
        mOldFilterDivision = filterDivision;
        mOldFilterGender = filterGender;
        mOldFilterExcludedGroupId = filterExcludedGroupId;
        mOldFilterIncludeGroupId = filterIncludeGroupId;
        mOldHasMore = hasMore;
        mOldOffsetLocal = offset;
    }

    private void startShimmerAnimation() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("startShimmerAnimation [" + userRecyclerView + "]");

        if (userRecyclerView != null) {
            userRecyclerView.showShimmerAdapter();
        }
        shimmerActive = true;
    }

    private void updateUserHeader() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateUserHeader :: mUserRole [" + userRole + "]");

        if (userRole.equals("S")) {
            headerTextView.setText(getResources().getString(R.string.students_caps));
        } else {
            headerTextView.setText(getResources().getString(R.string.teachers_caps));
        }
    }

    /**
     * 1 checks and 0 unchecks. Every user in userBuffer is changed, not only the visible rows, and
     * selectedUserMap is true only for 1.
     */
    public void setAllUsersChecked(int allChecked) {
        for (CourseUser message : SelectMessageUserActivity.userBuffer) {
            if (Logger.isLoggable(Log.INFO))
                Logger.log("allItemsSelectUnselect : user id [" + message.getId() + "] - " + message);
            message.setUserChecked(allChecked);
            SelectMessageUserActivity.selectedUserMap.put(message.getId(), (allChecked == 1));
        }
        adapter.notifyDataSetChanged();
    }

    public void searchUsers(String query) {
        // Only the first search in a row saves the snapshot. Later searches would otherwise
        // overwrite it with search-time state.
        if (!adapter.isSearching()) saveFilterValues();
        adapter.setSearching(true);
        reloadPending = true;
        offset = 0;
        // Each new query starts from the first page.
        fetchUsers(courseId, filterStandard, filterDivision, filterGender, query, filterExcludedGroupId, 0);
    }

    /**
     * The offset parameter, not the field, is what gets sent. Callers keep the field in step
     * themselves.
     */
    public void fetchUsers(String searchCourseId, String searchStandard,
                           String searchDivision, String searchGender,
                           String searchQuery, String searchExGroupId,
                           int offset) {
        // With no network, the empty state is shown only if the list is empty, and no request is
        // made.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            if (getActivity() != null && isAdded()) {
                showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog),
                        R.drawable.ic_image_connection);
            }
            if (shimmerActive) stopShimmerAnimation();
            loadingProgress.setVisibility(View.GONE);
            return;
        }

        // During a search userBuffer is kept. Users loaded before the search, and their check
        // state, stay available to select-all and areAllUsersChecked.
        if (adapter != null && reloadPending) {
            adapter.clearUsers();
            if (!adapter.isSearching())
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

        if ((userAction == 1) || (userAction == 1)) {
            // For userAction 1 the include-group filter replaces the course id in the request.
            localInCourseId = filterIncludeGroupId;
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log(
                    "std [" + searchStandard + "]," +
                            " div [" + searchDivision + "]," +
                            " gender [" + searchGender + "]," +
                            " search [" + searchQuery + "]," +
                            " inCourseId [" + localInCourseId + "]," +
                            " exCourseId [" + searchExGroupId + "] , Offset : " + offset);

        // The progress bar is shown only when the shimmer placeholder is not already showing.
        if (!shimmerActive) loadingProgress.setVisibility(View.VISIBLE);

        ma.b_2<GetCourseUsersResponse> mCall =
                ApiClient.getService().getCourseUsers(
                        PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(),
                        PreferenceStore.getUserId(), localInCourseId, searchExGroupId,
                        searchStandard, searchDivision, searchGender, searchQuery,
                        userRole, offset, 20);

        mCall.n(new ma.d_2<GetCourseUsersResponse>() {
            @Override
            public void a(ma.b_2<GetCourseUsersResponse> call, Throwable t) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("onFailure : " + t.getMessage());
                if (shimmerActive) stopShimmerAnimation();
                loadingProgress.setVisibility(View.GONE);
                AppUtils.showMessage(
                        "", getResources().getString(R.string.alert_something_wrong)
                                + "\n" + getResources().getString(R.string.check_internet_connection),
                        1, getActivity());
            }

            @Override
            public void b(ma.b_2<GetCourseUsersResponse> call, ma.b0_2<GetCourseUsersResponse> response) {
                loadingProgress.setVisibility(View.GONE);
                if (shimmerActive) stopShimmerAnimation();

                if (response.d() && response.a() != null) {
                    // Nothing is changed unless the body's status passes ResponseStatus, so
                    // hasMore and scrollLoading keep their old values.
                    if ((!ResponseStatus.isNotOk("", response.a().getStatus()))) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("CourseUsers : " + response.a().getData().getUsers());

                        ArrayList<CourseUser> localUsers = new ArrayList<>();
                        if (response.a().getData() != null) {
                            hasMore = response.a().getData().getHasMore();
                            scrollLoading = false;
                            if (response.a().getData().getUsers() != null) {
                                localUsers = (ArrayList<CourseUser>) response.a().getData().getUsers();
                                for (int i = 0; i < localUsers.size(); i++) {
                                    // Avoids duplicates in userBuffer across pages. This depends
                                    // on how CourseUser defines equals.
                                    if (!SelectMessageUserActivity.userBuffer.contains(localUsers.get(i))) {
                                        SelectMessageUserActivity.userBuffer.add(localUsers.get(i));
                                    }
                                }
                            }
                            // Called even for an empty page, so the empty state gets re-evaluated.
                            showUsers(localUsers);
                        }
                    }
                }
            }
        });
    }

    /**
     * Undoes a search by restoring the values from saveFilterValues. Before any save, all of these
     * are null or 0.
     */
    public void restoreFilterValues() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log(
                    "getOldFilterValues :: oldHasMore [" + mOldHasMore
                            + "], oldOffset [" + mOldOffsetLocal
                            + "], oldFilterStandard [" + mOldFilterStandard
                            + "], oldFilterDivision [" + mOldFilterDivision
                            + "], oldFilterGender [" + mOldFilterGender
                            + "], oldFilterExcludedGroupId [" + mOldFilterExcludedGroupId + "]");

        filterStandard = mOldFilterStandard;
        filterDivision = mOldFilterDivision;
        filterGender = mOldFilterGender;
        filterExcludedGroupId = mOldFilterExcludedGroupId;
        filterIncludeGroupId = mOldFilterIncludeGroupId;
        hasMore = mOldHasMore;
        offset = mOldOffsetLocal;
    }

    /**
     * Returns true when userBuffer is empty.
     */
    public boolean areAllUsersChecked() {
        for (CourseUser message : SelectMessageUserActivity.userBuffer) {
            if (message.getUserChecked() == 0) {
                return false;
            }
        }
        return true;
    }

    public void onMenuAction(int id) {
        if (id == R.id.action_filter) {
            if (Logger.isLoggable(Log.INFO))
                Logger.log("menuActionPerformed action_filter_std arrived--->");
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("extra_is_from_which_act", "UserFragment");
            intent.putExtra("extra_course_id", courseId);
            intent.putExtra("extra_user_action_perform", userAction);
            intent.putExtra("extra_selected_role", userRole);
            intent.putExtra("extra_selected_std", filterStandard);
            intent.putExtra("extra_selected_div", filterDivision);
            intent.putExtra("extra_selected_gender", filterGender);
            intent.putExtra("extra_selected_ex_groipid", filterExcludedGroupId);
            intent.putExtra("extra_selected_in_groipid", filterIncludeGroupId);
            // The result for request code 11 is expected to come back through applyFilterResult.
            getActivity().startActivityForResult(intent, 11);
        }
    }

    /**
     * A missing key falls back to "" (userAction to 1). Empty strings are turned into null below,
     * so unset filters are sent as absent rather than as "".
     */
    public void applyFilterResult(Bundle data) {
        if (data != null) {
            String localCourseId = "";
            int localUserAction = 1;
            String rRole = "", fStd = "", fDiv = "", fGen = "", fExCrsId = "", fInCrsId = "";

            if (data.containsKey("extra_course_id")) {
                localCourseId = data.getString("extra_course_id");
            }

            if (data.containsKey("extra_user_action_perform")) {
                localUserAction = data.getInt("extra_user_action_perform");
            }

            if (data.containsKey("extra_selected_role")) {
                rRole = data.getString("extra_selected_role");
            }

            if (data.containsKey("extra_selected_std")) {
                fStd = data.getString("extra_selected_std");
            }

            if (data.containsKey("extra_selected_div")) {
                fDiv = data.getString("extra_selected_div");
            }

            if (data.containsKey("extra_selected_gender")) {
                fGen = data.getString("extra_selected_gender");
            }

            if (data.containsKey("extra_selected_ex_groipid")) {
                fExCrsId = data.getString("extra_selected_ex_groipid");
            }

            if (data.containsKey("extra_selected_in_groipid")) {
                fInCrsId = data.getString("extra_selected_in_groipid");
            }

            if (Logger.isLoggable(Log.INFO))
                Logger.log("onActivityResultinFragment :: courseId [" + localCourseId
                        + "], userAction [" + localUserAction
                        + "], fRole [" + rRole
                        + "], fStd [" + fStd
                        + "], fDiv [" + fDiv
                        + "], fGen " + fGen
                        + "], fExCrsId [" + fExCrsId
                        + "], fInCrsId [" + fInCrsId + "]");

            courseId = localCourseId;
            userAction = localUserAction;
            userRole = rRole;

            if (TextUtils.isEmpty(fStd)) {
                fStd = null;
            }

            if (TextUtils.isEmpty(fDiv)) {
                fDiv = null;
            }

            if (TextUtils.isEmpty(fGen)) {
                fGen = null;
            }

            if (TextUtils.isEmpty(fExCrsId)) {
                fExCrsId = null;
            }

            if (TextUtils.isEmpty(fInCrsId)) {
                fInCrsId = null;
            }

            filterStandard = fStd;
            filterDivision = fDiv;
            filterGender = fGen;
            filterExcludedGroupId = fExCrsId;
            filterIncludeGroupId = fInCrsId;

            // A new filter always reloads from the first page. The search query in effect is kept.
            reloadPending = true;
            offset = 0;
            fetchUsers(localCourseId, fStd, fDiv, fGen, searchQuery, fExCrsId, 0);
            updateUserHeader();
        }
    }

    public void updateSelectAllCheckBox() {
        if (areAllUsersChecked())
            selectAllCheckBox.setChecked(true);
        else
            selectAllCheckBox.setChecked(false);
    }

    /**
     * The empty layout appears only when the adapter has no items, and it is hidden again once
     * items exist. Nothing happens before the adapter is created or while the fragment is
     * detached.
     */
    public void showEmptyState(String message, int imageResId) {
        if (getActivity() != null && isAdded()) {
            if (adapter != null) {
                if (adapter.getItemCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessageText.setText(message);
                    emptyImage.setImageResource(imageResId);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void stopShimmerAnimation() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("stopShimmerAnimation [" + userRecyclerView + "]");
        if (userRecyclerView != null) {
            userRecyclerView.hideShimmerAdapter();
        }
        shimmerActive = false;
    }

    /**
     * While searching, results go through the adapter's search path instead of the normal list.
     */
    protected void showUsers(ArrayList<CourseUser> users) {
        if (adapter.isSearching()) {
            adapter.addSearchResults(users);
        } else {
            adapter.addUsers(users);
        }
        if (getActivity() != null && isAdded())
            showEmptyState(getResources().getString(R.string.empty_user), R.drawable.ic_empty_user);
    }
}
