/*
 * Shows the user's courses in a two-column ShimmerRecyclerView, with an empty-state panel and a
 * floating actions menu that slides away on scroll. onCreateView inflates the views and starts the
 * shimmer. onActivityCreated then builds the adapter and hands the stored course response to the
 * CourseMainActivity saved by newInstance, through its showCourses. updateCourses and
 * filterCourses change the adapter's contents, stop the shimmer and refresh the empty state.
 * onResume relies on onActivityCreated having created the adapter first, which the fragment
 * lifecycle guarantees.
 */
package com.dorvono.ui;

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
import app.util.PreferenceStore;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetCoursesResponse;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

public class CourseGridFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and holds whatever the latest newInstance call
     * passed; loadCourses reads it.
     */
    private static CourseMainActivity courseActivity;
    public ShimmerRecyclerView recyclerView;
    RelativeLayout emptyLayout;

    TextView messageText;
    ImageView emptyImage;
    CourseGridAdapter adapter;
    FloatingActionsMenu actionsMenu;
    /**
     * Accumulated vertical scroll in the direction that would toggle the menu, reset to 0 after
     * each toggle.
     */
    private int scrollOffset = 0;
    /**
     * Tracks whether the actions menu is on screen; the scroll listener flips it each time it
     * animates the menu.
     */
    public boolean menuVisible = true;

    public static CourseGridFragment newInstance(CourseMainActivity activity) {

        CourseGridFragment fragment = new CourseGridFragment();
        courseActivity = activity;
        return fragment;
    }

    protected void showEmptyState(String message, int icon) {
        if (getActivity() != null && isAdded()) {
            if (emptyLayout != null) {
                // The empty panel appears only when the adapter is missing or holds no items;
                // otherwise it is hidden and the message is ignored.
                if (adapter != null && adapter.getItemCount() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    messageText.setText(message);
                    emptyImage.setImageResource(icon);
                }
            }
        }
    }

    protected void stopShimmer() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("stopShimmerAnimation [" + recyclerView + "]");
        if (recyclerView != null) {
            recyclerView.hideShimmerAdapter();
        }
    }

    public void setActionsMenu(FloatingActionsMenu actionsMenu) {
        this.actionsMenu = actionsMenu;
    }

    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("startShimmerAnimation [" + recyclerView + "]");
        if (recyclerView != null) {
            recyclerView.showShimmerAdapter();
        }
    }

    private void loadCourses() {
        try {
            // A new adapter with an empty list replaces any earlier one, so the grid starts blank
            // until courses are passed in.
            adapter = new CourseGridAdapter((CourseMainActivity)getActivity(), new ArrayList<Course>());

            adapter.setItemClickListener(new CourseGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clicks on positions without a course are ignored. The course and its fields
                    // travel as extras, and PostMainActivity is started through the host activity
                    // with request code 10, so the result goes to that activity.
                    if (adapter.getCourse(position) != null) {
                        Course course = adapter.getCourse(position);
                        if (Logger.isLoggable(Log.INFO)) Logger.log("Clicked group : " + course);
                        Intent intent = new Intent(getActivity(), PostMainActivity.class);
                        intent.putExtra("extra_course_object", course);
                        intent.putExtra("extra_course_id", course.getCourseId());
                        intent.putExtra("extra_course_name", course.getCourseName());
                        intent.putExtra("extra_course_image_url", course.getImageUrl());
                        intent.putExtra("extra_course_image_name", course.getImageName());
                        intent.putExtra("extra_course_role", course.getRole());
                        getActivity().startActivityForResult(intent, 10);
                    }
                }
            });

            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
                startShimmer();
            }
            // The stored course response for the current user is passed straight to the activity's
            // showCourses.
            GetCoursesResponse coursesResponse = PreferenceStore.getCourseResponse(PreferenceStore.getUserId());
            if (Logger.isLoggable(Log.INFO))
                Logger.log("Show offline course >>>>>>>> coursesResponse : " + coursesResponse);
            courseActivity.showCourses(coursesResponse);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter must already exist here; it is created in onActivityCreated, which runs
        // before onResume.
        adapter.notifyDataSetChanged();
    }

    public void updateCourses(ArrayList<Course> groupList) {
        // The shimmer stops even when groupList is null, so a null update just reveals the current
        // items or the empty state.
        stopShimmer();
        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateGroupList :: custAdapter : " + adapter);
        if (adapter != null) {
            if (groupList != null) {
                adapter.updateCourses(groupList);
            }

            // getResources throws when the fragment is not attached, hence the isAdded check
            // before building the message.
            if (getActivity() != null && isAdded()) {
                showEmptyState(getResources().getString(R.string.empty_group), R.drawable.ic_image_coursegroupempty);
            }
        }
    }

    public void filterCourses(String mText, boolean isShowEmptyState) {

        if (adapter != null) {

            // An empty or null query restores the full list; any other text goes to
            // adapter.filterCourses.
            if (TextUtils.isEmpty(mText)) {
                adapter.resetFilter();
            } else {
                adapter.filterCourses(mText);
            }

            if (getActivity() != null && isAdded()) {
                showEmptyState(getResources().getString(R.string.empty_group), R.drawable.ic_image_courseempty);

            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCourses();
        // Registered after loadCourses, on the recyclerView created in onCreateView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            // Hides the actions menu after scrolling down past a threshold and shows it again when scrolling up
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The threshold is checked before the current dy is added, so the menu toggles on
                // the callback after the total passes 20 pixels. Example: with the menu visible,
                // scrolls of 8, 8 and 8 bring the offset to 24, and the next callback hides it.
                if (scrollOffset > 20 && menuVisible) {

                    int fabBottomMargin = ((CoordinatorLayout.LayoutParams) actionsMenu.getLayoutParams()).bottomMargin;
                    // Moves the menu down by its own height plus its bottom margin, so it ends
                    // fully below its resting position.
                    actionsMenu.animate().translationY(actionsMenu.getHeight() + fabBottomMargin)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();

                    menuVisible = false;
                    scrollOffset = 0;

                } else if (scrollOffset < -20 && !menuVisible) {

                    actionsMenu.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();

                    menuVisible = true;
                    scrollOffset = 0;
                }

                // Only movement that would change the state is counted: downward while the menu is
                // visible, upward while it is hidden. Scrolling the other way leaves the offset
                // unchanged.
                if ((menuVisible && dy > 0) || (!menuVisible && dy < 0)) {
                    scrollOffset += dy;
                }

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_grid_view, container, false);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.postempty);
        recyclerView = (ShimmerRecyclerView) rootView.findViewById(R.id.gridview_course);
        // The shimmer starts as soon as the view exists, before any adapter is set.
        recyclerView.showShimmerAdapter();
        messageText = (TextView) rootView.findViewById(R.id.text_msg);
        emptyImage = (ImageView) rootView.findViewById(R.id.postempty_image);
        // Two columns per row.
        GridLayoutManager materialLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(materialLayoutManager);
        return rootView;

    }


}
