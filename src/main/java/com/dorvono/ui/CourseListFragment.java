/*
 * Shows the user's courses in a two-column grid, with a shimmer placeholder until updateCourseList
 * delivers data, then an empty-state panel shown or hidden by the adapter's item count.
 * onCreateView inflates the layout and binds the views, and onActivityCreated then builds the
 * adapter and attaches a scroll listener, so recyclerView exists before initAdapter runs. Tapping
 * a course opens PostMainActivity with the course and its fields as extras. Scrolling down slides
 * the menu given to setFabMenu off screen, and scrolling up brings it back, with scrollOffset and
 * menuVisible tracking the state.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

public class CourseListFragment extends Fragment {


    public ShimmerRecyclerView recyclerView;
    ProgressDialog progressDialog = null;
    CourseGridAdapter adapter;
    private static CourseMainActivity activity = null;
    RelativeLayout emptyLayout;
    TextView messageText;
    ImageView emptyImage;
    FloatingActionsMenu fabMenu;
    // Accumulated vertical scroll since the FAB menu last changed visibility
    private int scrollOffset = 0;
    /**
     * Whether the floating menu is on screen; it decides which scroll direction adds to
     * scrollOffset.
     */
    public boolean menuVisible = true;


    /**
     * The adapter starts with an empty list, so the grid has no real items until updateCourseList
     * runs. Shimmer starts only when the view is already bound. An exception is printed and may
     * leave adapter unset.
     */
    private void initAdapter() {
        try {
            adapter = new CourseGridAdapter((CourseMainActivity)getActivity(), new ArrayList<Course>());
            adapter.setItemClickListener(new CourseGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Positions for which getCourse returns null are ignored.
                    if (CourseListFragment.this.adapter.getCourse(position) != null) {
                        Course course = CourseListFragment.this.adapter.getCourse(position);
                        if (Logger.isLoggable(Log.INFO)) Logger.info("Clicked course : "+course);
                        Intent intent = new Intent(getActivity(), PostMainActivity.class);
                        intent.putExtra("extra_course_object", course);
                        intent.putExtra("extra_course_id", course.getCourseId());
                        intent.putExtra("extra_course_name", course.getCourseName());
                        intent.putExtra("extra_course_image_url", course.getImageUrl());
                        intent.putExtra("extra_course_image_name", course.getImageName());
                        intent.putExtra("extra_course_role", course.getRole());
                        // Started from the host activity with request code 10, so the result goes
                        // to that activity's onActivityResult, not to this fragment.
                        getActivity().startActivityForResult(intent, 10);
                    }
                }
            });
            if(null != recyclerView) {
                recyclerView.setAdapter(adapter);
                startShimmer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The activity is stored in a static field shared by every instance, and the fragment gets no
     * arguments bundle.
     */
    public static CourseListFragment newInstance(final CourseMainActivity mainActivity) {
        CourseListFragment fragment = new CourseListFragment();
        activity = mainActivity;
        return fragment;
    }




    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows each time the fragment returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    /**
     * Null or empty text clears the filter, and any other text filters the adapter. The empty
     * state is then recomputed from the filtered item count.
     */
    public void filterCourses(final String searchText, boolean bResultFound) {
        if (adapter != null) {
            if (TextUtils.isEmpty(searchText)) {
                adapter.resetFilter();
            } else {
                adapter.filterCourses(searchText);
            }

            // Resource lookup needs an attached fragment, so a detached fragment stops after
            // filtering.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            showEmptyState(getResources().getString(R.string.empty_course), R.drawable.ic_image_courseempty);



        }
    }

    public void showEmptyState(String s, int drawable) {
        if (Logger.isLoggable(Log.INFO)) Logger.info("getActivity() : "+getActivity()+" , isAdded : "+isAdded());
        // Also returns before onCreateView has bound emptyLayout.
        if (getActivity() == null || !isAdded() || emptyLayout == null) {
            return;
        }

        // Any item hides the panel. Zero items shows it with the given message and image.
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            messageText.setText(s);
            emptyImage.setImageResource(drawable);
        }
    }

    public void setFabMenu(FloatingActionsMenu fabMenu) {
        this.fabMenu = fabMenu;

    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
           Logger.logException(e);
        } finally {
            // Cleared in finally, so even if dismiss throws, later calls do not touch the same
            // dialog.
            progressDialog = null;
        }
    }

    public void stopShimmer() {
        if(null != recyclerView)
            recyclerView.hideShimmerAdapter();
    }

    private void startShimmer() {
        if (null != recyclerView)
            recyclerView.showShimmerAdapter();
    }

    public void updateCourseList(ArrayList<Course> courses){
        // Shimmer is hidden first, even for a null list, so loading always ends. A null list keeps
        // the current data, and the empty state is still re-evaluated.
        stopShimmer();
        if (Logger.isLoggable(Log.INFO)) Logger.info("updateCourseList :: custAdapter : "+adapter);
        if(null != adapter){
            if (null != courses)
                adapter.updateCourses(courses);
            if (getActivity() == null || !isAdded()) {
                return;
            }
            showEmptyState(getResources().getString(R.string.empty_course), R.drawable.ic_image_courseempty);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();

        // Hide the FAB menu when scrolling down and show it again when scrolling up
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Checked before this call's dy is added. For example, with the menu visible, downward dy
        // of 8, 8 and 8 adds up to 24, and the next callback hides the menu and resets the offset.
        if (scrollOffset > 20 && menuVisible) {
            // The menu's layout params must be CoordinatorLayout.LayoutParams, or this cast
            // throws. Adding the bottom margin to the height moves the menu fully past the screen
            // edge.
            final int fabBottomMargin = ((CoordinatorLayout.LayoutParams) fabMenu.getLayoutParams()).bottomMargin;
            fabMenu.animate().translationY(fabMenu.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            menuVisible = false;
            scrollOffset = 0;
        } else if (scrollOffset < -20 && !menuVisible) {
            fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            menuVisible = true;
            scrollOffset = 0;
        }

        // Only movement toward the opposite state counts. Scrolling back does not reduce the
        // offset.
        if ((menuVisible && dy > 0) || (!menuVisible && dy < 0)) {
            scrollOffset += dy;
        }
    }
});
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.course_grid_view, container, false);
    emptyLayout = (RelativeLayout) view.findViewById(R.id.postempty);
    messageText = (TextView) view.findViewById(R.id.text_msg);
    emptyImage = (ImageView) view.findViewById(R.id.postempty_image);
    // Two columns per row.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    recyclerView = view.findViewById(R.id.gridview_course);
    recyclerView.setLayoutManager(layoutManager);


    return view;
}

}
