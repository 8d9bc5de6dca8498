/*
 * Shows course and group cards in a RecyclerView, backed by two lists: allCourses is the master
 * set and filteredCourses is what is on screen. filterCourses and resetFilter rebuild the
 * on-screen list from the master list. updateCourses, updateCourse, addCourse and the two remove
 * methods edit both lists and notify the adapter only for changes to the on-screen list. Each
 * bound card gets a toolbar menu whose items depend on the course role and end date. Menu actions
 * start other screens, open the nested role-picker dialog, or run a confirm, progress, delete
 * request and local cleanup sequence.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Course;
import com.dorvono.util.SchoolApplication;
import com.dorvono.util.SelectableRoundedImageView;

import app.storage.AlertDao;
import app.storage.PostStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.dorvono.network.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class CourseGridAdapter extends RecyclerView.Adapter<CourseGridAdapter.CourseViewHolder> {
    /**
     * Tag kept for logging; the methods below log through Logger without using it.
     */
    private final String TAG = "CourseGridAdapter";
    /**
     * Rows actually displayed; getItemCount, getCourse and every notify call use positions in this
     * list, never in allCourses.
     */
    private ArrayList<Course> filteredCourses = new ArrayList();
    private OnItemClickListener itemClickListener;
    /**
     * Only written, by resetFilter.
     */
    private boolean isFiltering;
    /**
     * Master list that filterCourses searches and resetFilter copies back; positions here do not
     * match adapter positions once a filter or sort has run.
     */
    private ArrayList<Course> allCourses = new ArrayList();
    private CourseMainActivity activity;
    /**
     * Shared by showProgressDialog and dismissProgressDialog; null means no dialog is live, and
     * dismissProgressDialog always resets it to null.
     */
    ProgressDialog progressDialog = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * Holds the views of one card; the card's menu listener and menu visibility are set per bind
     * in onBindViewHolder, because holders are recycled across courses.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        final CardView cardView;
        final TextView courseNameView;
        final TextView roleView;
        final SelectableRoundedImageView imageView;
        final TextView unreadCountView;
        final Toolbar toolbar;

        public CourseViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.course_cardview);
            this.courseNameView = (TextView) view.findViewById(R.id.course_name_item);
            this.roleView = (TextView) view.findViewById(R.id.course_role_item);
            this.imageView = (SelectableRoundedImageView) view.findViewById(R.id.course_image_item);
            // Below API 21 the image corners are set by hand, first two radii 4 and last two 0.
            if (Build.VERSION.SDK_INT < 21) {
                this.imageView.setCornerRadii(4.0f, 4.0f, 0.0f, 0.0f);
            }
            this.unreadCountView = (TextView) view.findViewById(R.id.course_unreadcount_item);
            this.toolbar = (Toolbar) view.findViewById(R.id.course_toolbar);
            // The menu is inflated once per holder; updateCourseMenu later only retitles and shows
            // or hides its items.
            this.toolbar.inflateMenu(R.menu.course_card_toolbar);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 while the list is changing; the value is passed on
            // unchanged, and getCourse returns null for it.
            if (CourseGridAdapter.this.itemClickListener != null) {
                CourseGridAdapter.this.itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        /**
         * Returns false, meaning the event is not handled; the constructor never registers the
         * holder with its toolbar, so the listener set in onBindViewHolder is the one that runs.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return false;
        }
    }

    public interface CourseMenuCallback {
    }

    /**
     * Dialog where the user picks a student or teacher role, then opens SelectUsersActivity for
     * the course and the action number given to newInstance.
     */
    public static class FilterUsersDialogFragment extends DialogFragment {
        private Course course;
        private int userAction;
        LinearLayout studentRoleLayout;
        LinearLayout teacherRoleLayout;
        Button submitButton;
        /**
         * Starts as "S", so student is highlighted when the dialog opens and used if the user
         * never taps a role.
         */
        String selectedRole = "S";
        String selectedStandard = "";
        String selectedDivision = "";
        String selectedGender = "";
        String selectedExcludeGroupId = "";
        String selectedIncludeGroupId = "";

        View.OnClickListener studentRoleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click records the role first, then restyles the row so only the tapped
                // option looks selected.
                FilterUsersDialogFragment.this.selectedRole = "S";
                FilterUsersDialogFragment.this.selectRoleView(view);
            }
        };
        View.OnClickListener teacherRoleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterUsersDialogFragment.this.selectedRole = "T";
                FilterUsersDialogFragment.this.selectRoleView(view);
            }
        };
        View.OnClickListener submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against an empty role by falling back to student.
                if (TextUtils.isEmpty(FilterUsersDialogFragment.this.selectedRole)) {
                    FilterUsersDialogFragment.this.selectedRole = "S";
                }
                // The optional filter fields are set to null here, so the extras added below for
                // userAction 1 carry null values.
                FilterUsersDialogFragment.this.selectedStandard = null;
                FilterUsersDialogFragment.this.selectedDivision = null;
                FilterUsersDialogFragment.this.selectedGender = null;
                FilterUsersDialogFragment.this.selectedExcludeGroupId = null;
                FilterUsersDialogFragment.this.selectedIncludeGroupId = null;
                Intent intent = new Intent(FilterUsersDialogFragment.this.getActivity(), SelectUsersActivity.class);
                intent.putExtra("extra_course_id", FilterUsersDialogFragment.this.course.getCourseId());
                intent.putExtra("extra_user_action_perform", FilterUsersDialogFragment.this.userAction);
                intent.putExtra("extra_selected_role", FilterUsersDialogFragment.this.selectedRole);
                // Only action 1 gets the filter extras; the remove-users menu opens this dialog
                // with action 2, which sends only course, action and role.
                if (FilterUsersDialogFragment.this.userAction == 1) {
                    intent.putExtra("extra_selected_std", FilterUsersDialogFragment.this.selectedStandard);
                    intent.putExtra("extra_selected_div", FilterUsersDialogFragment.this.selectedDivision);
                    intent.putExtra("extra_selected_gender", FilterUsersDialogFragment.this.selectedGender);
                    intent.putExtra("extra_selected_ex_groipid", FilterUsersDialogFragment.this.selectedExcludeGroupId);
                    intent.putExtra("extra_selected_in_groipid", FilterUsersDialogFragment.this.selectedIncludeGroupId);
                }
                FilterUsersDialogFragment.this.getActivity().startActivity(intent);
                // The dialog closes once the next screen is started.
                FilterUsersDialogFragment.this.dismiss();
            }
        };

        /**
         * Arguments go in a Bundle so the platform can rebuild the fragment with the same course
         * and action after it is recreated; Course must be Serializable for putSerializable.
         */
        public static FilterUsersDialogFragment newInstance(Course course, int userAction) {
            FilterUsersDialogFragment fragment = new FilterUsersDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("course", course);
            args.putInt("userAction", userAction);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments course stays null and userAction stays 0.
            if (getArguments() != null) {
                this.course = (Course) getArguments().getSerializable("course");
                this.userAction = getArguments().getInt("userAction");
            }
        }

        /**
         * Highlights the tapped option and un-highlights its siblings by comparing view ids among
         * the children of its parent, so each option in that row needs its own id. The parent must
         * be a LinearLayout because of the cast.
         */
        private void selectRoleView(View view) {
            ViewGroup parentLayout = (LinearLayout) view.getParent();
            if (parentLayout != null) {
                int childCount = parentLayout.getChildCount();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("childCount [" + childCount + "]");
                }
                // Every direct child of the row is restyled, so exactly the one with the matching
                // id ends up selected.
                for (int i = 0; i < childCount; i++) {
                    View currentChild = parentLayout.getChildAt(i);
                    if (currentChild != null) {
                        if (currentChild.getId() == view.getId()) {
                            highlightRoleView(currentChild, true);
                        } else {
                            highlightRoleView(currentChild, false);
                        }
                    }
                }
            }
        }

        /**
         * Selected options get the primary color background with white icons and text; others get
         * off_white with gray icons and dark gray text.
         */
        private void highlightRoleView(View child, boolean isSelect) {
            if (isSelect) {
                child.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                child.setBackgroundColor(getResources().getColor(R.color.off_white));
            }
            if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                if (linearLayout != null && linearLayout.getChildCount() > 0) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("c count : " + linearLayout.getChildCount());
                    }

                    // Only direct ImageView and TextView children are tinted; deeper nested views
                    // keep their colors.
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View currentChild = linearLayout.getChildAt(i);
                        if (currentChild != null && (currentChild instanceof ImageView)) {
                            ImageView imgView = (ImageView) currentChild;
                            if (isSelect) {
                                imgView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                            } else {
                                imgView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
                            }
                        } else if (currentChild != null && (currentChild instanceof TextView)) {
                            TextView textView = (TextView) currentChild;
                            if (isSelect) {
                                textView.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.gray_dark));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs after onCreateView, so both role layouts exist when the starting selection is
         * drawn.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (this.selectedRole == "S") {
                selectRoleView(this.studentRoleLayout);
            } else {
                selectRoleView(this.teacherRoleLayout);
            }
        }

        /**
         * Feature id 1 is Window.FEATURE_NO_TITLE; it removes the dialog title bar and has to be
         * requested before the content view is added.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().requestWindowFeature(1);
            View view = inflater.inflate(R.layout.filter_standard_div_copy, container, false);
            this.studentRoleLayout = (LinearLayout) view.findViewById(R.id.filter_role_student_act);
            this.teacherRoleLayout = (LinearLayout) view.findViewById(R.id.filter_role_teacher_act);
            // The two role rows and the submit button are wired here; the listeners are fields, so
            // each instance gets its own.
            this.studentRoleLayout.setOnClickListener(this.studentRoleClickListener);
            this.teacherRoleLayout.setOnClickListener(this.teacherRoleClickListener);
            this.submitButton = (Button) view.findViewById(R.id.btn_submit_filter);
            this.submitButton.setOnClickListener(this.submitClickListener);
            return view;
        }
    }

    /**
     * Copies the caller's items into both lists, so later changes to the caller's ArrayList do not
     * reach the adapter.
     */
    public CourseGridAdapter(CourseMainActivity activity, ArrayList<Course> dataset) {
        this.filteredCourses.addAll(dataset);
        this.allCourses.addAll(dataset);
        this.activity = activity;
    }

    /**
     * Asks the server to remove the course for the stored auth and user ids. The progress dialog
     * is closed in every outcome, success, server error or network failure.
     */
    private void removeCourse2(final Course course) {
        ApiClient.getService().removeCourse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), course.getCourseId()).enqueue(new retrofit2.Callback<BaseResponse>() {

            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> apiResponse) {
                // Success needs an HTTP 2xx, a body, and a message and status that ResponseStatus
                // does not flag as not OK; anything else takes the error branch.
                if (apiResponse.isSuccessful() && apiResponse.body() != null && !ResponseStatus.isNotOk(apiResponse.body().getMessage(), apiResponse.body().getStatus())) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("delete Course : success id[" + course.getCourseId() + "]");
                    }
                    // The list is updated before the empty states are refreshed, so the fragments
                    // see the list without this course.
                    CourseGridAdapter.this.removeCourseFromLists(course);
                    CourseGridAdapter.this.dismissProgressDialog();
                    if (CourseGridAdapter.this.activity != null) {
                        // The empty-state views of both fragments are refreshed after every
                        // successful removal, whatever kind of item was removed.
                        CourseGridAdapter.this.activity.getGroupFragment().showEmptyState(CourseGridAdapter.this.activity.getResources().getString(R.string.empty_group), R.drawable.ic_image_coursegroupempty);
                        CourseGridAdapter.this.activity.getCourseFragment().showEmptyState(CourseGridAdapter.this.activity.getResources().getString(R.string.empty_course), R.drawable.ic_image_courseempty);
                    }
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(CourseGridAdapter.this.activity, CourseGridAdapter.this.activity.getResources().getString(R.string.remove_successfully), 0).show();
                    // Local posts and alerts stored for the course are removed too, so nothing
                    // from the deleted course remains cached.
                    PostStore.getInstance().deleteByCourse(course.getCourseId());
                    AlertDao.getInstance().deleteByCourseId(course.getCourseId());
                    // If a FeatureTabActivity is registered under key 1 in the shared map, its
                    // posts list is reloaded so the removed course's posts disappear.
                    HashMap<Integer, AppCompatActivity> tabs = AttachConstants.dialogs;
                    if (tabs.containsKey(Integer.valueOf(1))) {
                        FeatureTabActivity featureTabActivity = (FeatureTabActivity) tabs.get(Integer.valueOf(1));
                        if (featureTabActivity != null) {
                            featureTabActivity.getPostsFragment().reloadPosts();
                        }
                    }
                } else {
                    CourseGridAdapter.this.dismissProgressDialog();
                    AppUtils.showMessage("", CourseGridAdapter.this.activity.getResources().getString(R.string.alert_something_wrong) + "\n" + CourseGridAdapter.this.activity.getResources().getString(R.string.dialog_course_not_remove_successfully), 2, CourseGridAdapter.this.activity);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                CourseGridAdapter.this.dismissProgressDialog();
                // Network failures show the same message as a server refusal, with an added line
                // asking the user to check the connection.
                AppUtils.showMessage("", CourseGridAdapter.this.activity.getResources().getString(R.string.alert_something_wrong) + "\n" + CourseGridAdapter.this.activity.getResources().getString(R.string.dialog_course_not_remove_successfully) + "\n" + CourseGridAdapter.this.activity.getResources().getString(R.string.check_internet_connection), 2, CourseGridAdapter.this.activity);
            }
        });
    }

    /**
     * Confirms before removing. The text differs for courses and groups, and the dialog cannot be
     * dismissed by back or outside taps, so the user must pick a button.
     */
    private void showDeleteDialog(final Course course) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle);
        this.activity.getResources().getString(R.string.dialog_course_delete);
        builder.setMessage(course.isCourse() ? this.activity.getResources().getString(R.string.dialog_course_delete) : this.activity.getResources().getString(R.string.dialog_group_delete)).setCancelable(false).setPositiveButton(this.activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The progress dialog is shown before the request starts; removeCourse2's
                // callbacks close it.
                CourseGridAdapter.this.showProgressDialog();
                CourseGridAdapter.this.removeCourse2(course);
            }
        }).setNegativeButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Skipped when the activity is gone. No second dialog is made while one is showing, so
     * repeated calls keep the current one.
     */
    private void showProgressDialog() {
        if (!AppUtils.isActivityGone(this.activity)) {
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = AppUtils.createProgressDialog(this.activity, "", "", AppUtils.styleBar);
                // createProgressDialog's result is checked for null before show.
                if (this.progressDialog != null) {
                    this.progressDialog.show();
                }
            }
        }
    }

    /**
     * Dismiss can throw, for example once the dialog's window is gone; the error is logged, and
     * finally always clears the field so the next show creates a fresh dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        } finally {
            this.progressDialog = null;
        }
    }

    /**
     * Retitles the card menu for a course or a group and sets item visibility by role: 3 shows
     * only details, 2 adds edit and remove users, 1 shows everything. Other role values change the
     * titles but leave visibility as the recycled holder last had it.
     */
    private void updateCourseMenu(Menu menu, Course course) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("updateCourseMenu :: course : " + course);
        }
        MenuItem editItem = menu.findItem(R.id.course_card_edit);
        MenuItem listItem = menu.findItem(R.id.course_card_users_list);
        MenuItem addItem = menu.findItem(R.id.course_card_users_add);
        MenuItem removeItem = menu.findItem(R.id.course_card_users_remove);
        MenuItem selectAdminItem = menu.findItem(R.id.course_admin_select);
        MenuItem removeAdminItem = menu.findItem(R.id.course_admin_remove);
        MenuItem deleteItem = menu.findItem(R.id.course_card_delete);
        MenuItem detailItem = menu.findItem(R.id.course_card_info);

        if (course != null) {
            if (course.isCourse()) {
                editItem.setTitle(this.activity.getResources().getString(R.string.edit_course));
                deleteItem.setTitle(this.activity.getResources().getString(R.string.remove_course));
                detailItem.setTitle(this.activity.getResources().getString(R.string.detail_course));
            } else {
                editItem.setTitle(this.activity.getResources().getString(R.string.edit_group));
                deleteItem.setTitle(this.activity.getResources().getString(R.string.remove_group));
                detailItem.setTitle(this.activity.getResources().getString(R.string.detail_group));
            }
            // Role 3 can only view details.
            if (course.getRole() == 3) {
                editItem.setVisible(false);
                listItem.setVisible(false);
                addItem.setVisible(false);
                removeItem.setVisible(false);
                selectAdminItem.setVisible(false);
                removeAdminItem.setVisible(false);
                deleteItem.setVisible(false);
                detailItem.setVisible(true);
            } else if (course.getRole() == 2) {
                editItem.setVisible(true);
                // An empty end date counts as open. Otherwise the end date is read as epoch
                // milliseconds, and add users appears only while it is at or after the current GMT
                // time; an end date of 1000 against a current time of 2000 hides it.
                if (TextUtils.isEmpty(course.getEndDate()) || Long.parseLong(course.getEndDate()) >= AppUtils.currentGmtMillis()) {
                    addItem.setVisible(true);
                } else {
                    addItem.setVisible(false);
                }
                removeItem.setVisible(true);
                detailItem.setVisible(true);
                selectAdminItem.setVisible(false);
                removeAdminItem.setVisible(false);
                deleteItem.setVisible(false);
                listItem.setVisible(false);
            } else if (course.getRole() == 1) {
                if (TextUtils.isEmpty(course.getEndDate()) || Long.parseLong(course.getEndDate()) >= AppUtils.currentGmtMillis()) {
                    addItem.setVisible(true);
                    selectAdminItem.setVisible(true);
                } else {
                    addItem.setVisible(false);
                    selectAdminItem.setVisible(false);
                }
                listItem.setVisible(true);
                editItem.setVisible(true);
                removeItem.setVisible(true);
                removeAdminItem.setVisible(true);
                deleteItem.setVisible(true);
                detailItem.setVisible(true);
            }
        } else {
            editItem.setVisible(false);
            listItem.setVisible(false);
            addItem.setVisible(false);
            removeItem.setVisible(false);
            selectAdminItem.setVisible(false);
            removeAdminItem.setVisible(false);
            deleteItem.setVisible(false);
            detailItem.setVisible(false);
        }
    }

    /**
     * Inserts at the same index in both lists, so the position must be valid for each list; the
     * adapter is notified only for a non-negative position.
     */
    public void addCourse(Course course, int position) {
        this.filteredCourses.add(position, course);
        this.allCourses.add(position, course);
        if (position > -1) {
            notifyItemInserted(position);
        }
    }

    /**
     * Returns null instead of throwing for any position outside the on-screen list, including the
     * -1 a holder may report.
     */
    public Course getCourse(int position) {
        if (position < 0 || position >= this.filteredCourses.size()) {
            return null;
        }
        return this.filteredCourses.get(position);
    }

    /**
     * Merges courses by id. A match replaces the on-screen entry and notifies that row. A course
     * without a match is inserted at its index in the incoming list, in both lists. Then the
     * on-screen list is re-sorted and fully refreshed.
     */
    public void updateCourses(ArrayList<Course> courses) {
        boolean isUpdated;
        boolean isAllDataUpdate;
        Course course;
        // Example: incoming [A new, B already at 3]. A is inserted at 0, which moves B to 4, where
        // the id scan still finds and replaces it.
        for (int i = 0; i < courses.size(); i++) {
            course = courses.get(i);
            isUpdated = true;
            int j = 0;
            while (j < this.filteredCourses.size()) {
                if (course.getCourseId().equals(this.filteredCourses.get(j).getCourseId())) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("filteredDataset index : " + j);
                    }
                    this.filteredCourses.set(j, course);
                    notifyItemChanged(j);
                    isUpdated = false;
                    break;
                } else {
                    j++;
                }
            }
            // A false flag means a match was replaced; still true means the course is new to this
            // list.
            if (isUpdated) {
                this.filteredCourses.add(i, course);
            }
            // The master list is merged the same way without notifications, since it is never
            // displayed directly.
            isAllDataUpdate = true;
            for (int dataIndex = 0; dataIndex < this.allCourses.size(); dataIndex++) {
                if (course.getCourseId().equals(this.allCourses.get(dataIndex).getCourseId())) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("mDataset index : " + dataIndex);
                    }
                    this.allCourses.set(dataIndex, course);
                    isAllDataUpdate = false;
                    break;
                }
            }
            if (isAllDataUpdate) {
                this.allCourses.add(i, course);
            }
        }
        // Newest last post first: times 5 and 9 give 9 then 5. Equal times return 0, and
        // Collections.sort is stable, so ties keep their order. The master list is not sorted.
        Collections.sort(this.filteredCourses, new Comparator<Course>() {
            @Override
            public int compare(Course course1, Course course2) {
                if (course1.getLastPostTime() < course2.getLastPostTime()) {
                    return 1;
                }
                if (course1.getLastPostTime() > course2.getLastPostTime()) {
                    return -1;
                }
                return 0;
            }
        });
        // A full refresh is needed because sorting can move any row; the earlier per-row
        // notifications are superseded.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder courseViewHolder, int position) {
        try {
            if (position < this.filteredCourses.size()) {
                final Course course = this.filteredCourses.get(position);
                if (course != null) {
                    courseViewHolder.courseNameView.setText(course.getCourseName());
                    // Same end-date rule as the menu: ended courses are drawn at 30% opacity, open
                    // ones fully opaque.
                    if (TextUtils.isEmpty(course.getEndDate()) || Long.parseLong(course.getEndDate()) >= AppUtils.currentGmtMillis()) {
                        courseViewHolder.cardView.setAlpha(1);
                    } else {
                        courseViewHolder.cardView.setAlpha(0.3f);
                    }
                    // Role 1 shows the creator label and role 2 the admin label; other roles hide
                    // the label so a recycled holder does not keep an old one.
                    if (course.getRole() == 1) {
                        courseViewHolder.roleView.setVisibility(View.VISIBLE);
                        courseViewHolder.roleView.setText(SchoolApplication.getInstance().getResources().getString(R.string.creator));
                    } else if (course.getRole() == 2) {
                        courseViewHolder.roleView.setVisibility(View.VISIBLE);
                        courseViewHolder.roleView.setText(SchoolApplication.getInstance().getResources().getString(R.string.admin));
                    } else {
                        courseViewHolder.roleView.setVisibility(View.GONE);
                    }
                    // The badge counts unread post entries stored for this user and course; null
                    // counts as none.
                    ArrayList unreads = PreferenceStore.getUnreadPosts(PreferenceStore.getUserId(), course.getCourseId());
                    int newUnreadCount = 0;
                    CharSequence test = "0";
                    if (unreads != null) {
                        newUnreadCount = unreads.size();
                        // Counts over 99 show "99+": 150 gives "99+", 7 gives "7", and 0 hides the
                        // badge.
                        if (newUnreadCount > 99) {
                            test = "99+";
                        } else {
                            test = newUnreadCount + "";
                        }
                    }
                    if (newUnreadCount > 0) {
                        courseViewHolder.unreadCountView.setVisibility(View.VISIBLE);
                        courseViewHolder.unreadCountView.setText("" + test);
                    } else {
                        courseViewHolder.unreadCountView.setVisibility(View.GONE);
                    }
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("course image url [" + course.getImageUrl() + "] for course [" + course.getCourseName() + "]");
                    }
                    // Image source order: a local file in the course image directory if it exists,
                    // then the remote URL through the Glide helper, which also gets the image
                    // name, else the default placeholder.
                    if (!TextUtils.isEmpty(course.getImageName()) && new File(AppUtils.getCourseImageDir(), course.getImageName()).exists()) {
                        courseViewHolder.imageView.setImageBitmap(AttachmentUtils.loadSampledBitmap(AppUtils.getCourseImageDir(), course.getImageName()));
                    } else if (!TextUtils.isEmpty(course.getImageUrl())) {
                        AppUtils.loadImageGlide(course.getImageUrl(), courseViewHolder.imageView, 2, course.getImageName(), this.activity);
                    } else {
                        courseViewHolder.imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.course_default_placeholder));
                    }
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("toolbar [" + courseViewHolder.toolbar + "] for course [" + course.getCourseName() + "]");
                    }
                    if (courseViewHolder.toolbar != null) {
                        // A new listener on each bind captures this row's course, so menu actions
                        // always use the course now shown, even in a recycled holder.
                        courseViewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                Intent sIntent;
                                FragmentManager fragmentManager;
                                // Every action needs a network connection; offline, only the
                                // no-internet dialog appears.
                                if (!NetworkHelper.isNetworkAvailable(CourseGridAdapter.this.activity)) {
                                    NetworkHelper.showNoInternetDialog(CourseGridAdapter.this.activity);
                                } else {
                                    switch (menuItem.getItemId()) {
                                        case R.id.course_card_delete:
                                            CourseGridAdapter.this.showDeleteDialog(course);
                                            break;
                                        case R.id.course_card_edit:
                                            if (Logger.isLoggable(Log.INFO)) {
                                                Logger.log("Edit course [" + course.getCourseId() + "]");
                                            }
                                            // The create screen is reused for editing; value 1
                                            // marks a course and 2 a group, and request code 3
                                            // brings the result back to the activity.
                                            sIntent = new Intent(CourseGridAdapter.this.activity, CreateCourseActivity.class);
                                            sIntent.putExtra("extra_course_object", course);
                                            if (course.isCourse()) {
                                                sIntent.putExtra("extra_course_or_group", 1);
                                            } else {
                                                sIntent.putExtra("extra_course_or_group", 2);
                                            }
                                            CourseGridAdapter.this.activity.startActivityForResult(sIntent, 3);
                                            break;
                                        case R.id.course_card_info:
                                            sIntent = new Intent(CourseGridAdapter.this.activity, CourseItemDetailActivity.class);
                                            sIntent.putExtra("extra_course_object", course);
                                            sIntent.putExtra("extra_course_id", course.getCourseId());
                                            CourseGridAdapter.this.activity.startActivity(sIntent);
                                            break;
                                        case R.id.course_card_users_add:
                                            sIntent = new Intent(CourseGridAdapter.this.activity, FilterActivity.class);
                                            sIntent.putExtra("extra_course_id", course.getCourseId());
                                            sIntent.putExtra("extra_user_action_perform", 1);
                                            CourseGridAdapter.this.activity.startActivity(sIntent);
                                            break;
                                        case R.id.course_card_users_list:
                                            sIntent = new Intent(CourseGridAdapter.this.activity, UserListActivity.class);
                                            sIntent.putExtra("extra_course_id", course.getCourseId());
                                            sIntent.putExtra("extra_course_role", 1);
                                            CourseGridAdapter.this.activity.startActivity(sIntent);
                                            break;
                                        // Removing users first goes through the role picker with
                                        // action 2.
                                        case R.id.course_card_users_remove:
                                            fragmentManager = CourseGridAdapter.this.activity.getSupportFragmentManager();
                                            FilterUsersDialogFragment dialogFragment = FilterUsersDialogFragment.newInstance(course, 2);
                                            dialogFragment.show(fragmentManager, "");
                                            break;
                                        // Admin selection goes straight to the user picker with
                                        // action 3 and the teacher role preset.
                                        case R.id.course_admin_select:
                                            sIntent = new Intent(CourseGridAdapter.this.activity, SelectUsersActivity.class);
                                            sIntent.putExtra("extra_course_id", course.getCourseId());
                                            sIntent.putExtra("extra_user_action_perform", 3);
                                            sIntent.putExtra("extra_selected_role", "T");
                                            CourseGridAdapter.this.activity.startActivity(sIntent);
                                            break;
                                        // Admin removal uses action 4 and sends no role.
                                        case R.id.course_admin_remove:
                                            sIntent = new Intent(CourseGridAdapter.this.activity, SelectUsersActivity.class);
                                            sIntent.putExtra("extra_course_id", course.getCourseId());
                                            sIntent.putExtra("extra_user_action_perform", 4);
                                            CourseGridAdapter.this.activity.startActivity(sIntent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Returns true for every item, including unmatched ids and the
                                // offline case, so the click counts as handled.
                                return true;
                            }
                        });
                        // The menu is refreshed after the listener is set so the visible items
                        // match this course's role and end date.
                        updateCourseMenu(courseViewHolder.toolbar.getMenu(), course);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Each card is inflated from card_course_new without attaching to the parent, as
        // RecyclerView requires.
        return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_course_new, parent, false));
    }

    /**
     * Finds the course with indexOf, which relies on Course.equals, unlike removeCourseLocally,
     * which matches by course id. Only the on-screen removal notifies the adapter.
     */
    public void removeCourseFromLists(Course course) {
        int position = this.filteredCourses.indexOf(course);
        if (position > -1) {
            this.filteredCourses.remove(position);
            notifyItemRemoved(position);
        }
        position = this.allCourses.indexOf(course);
        if (position > -1) {
            this.allCourses.remove(position);
        }
    }

    /**
     * Removes by course id from both lists, so a different Course object with the same id still
     * matches. A course missing from either list is skipped there.
     */
    public void removeCourseLocally(Course course) {
        int position = -1;
        for (int i = 0; i < this.filteredCourses.size(); i++) {
            if (this.filteredCourses.get(i).getCourseId().equals(course.getCourseId())) {
                position = i;
                break;
            }
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Remover Course position :" + position);
        }
        if (position > -1) {
            this.filteredCourses.remove(position);
            notifyItemRemoved(position);
        }
        int dataPosition = -1;
        for (int i = 0; i < this.allCourses.size(); i++) {
            if (this.allCourses.get(i).getCourseId().equals(course.getCourseId())) {
                dataPosition = i;
                break;
            }
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Remover Course dataPosition :" + dataPosition);
        }
        if (dataPosition > -1) {
            this.allCourses.remove(dataPosition);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the on-screen list, so a filter shrinks it.
        return this.filteredCourses.size();
    }

    /**
     * Restores all courses in master-list order, which can differ from the last-post order
     * updateCourses gives the on-screen list.
     */
    public void resetFilter() {
        isFiltering = false;
        this.filteredCourses.clear();
        this.filteredCourses.addAll(this.allCourses);
        notifyDataSetChanged();
    }

    /**
     * Keeps courses whose name contains the query, ignoring case. An empty query matches every
     * course, since any string contains the empty string. The master list is left unchanged.
     */
    public void filterCourses(String query) {
        this.filteredCourses.clear();
        query = query.toString().toLowerCase();
        Iterator it = this.allCourses.iterator();
        while (it.hasNext()) {
            Course course = (Course) it.next();
            if (course.getCourseName().toLowerCase().contains(query)) {
                this.filteredCourses.add(course);
            }
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces by id in both lists and notifies only the on-screen row; unlike updateCourses, a
     * course missing from a list is not added.
     */
    public void updateCourse(Course course) {
        int position = -1;
        int i = 0;
        while (i < this.filteredCourses.size()) {
            if (this.filteredCourses.get(i).getCourseId().equals(course.getCourseId())) {
                position = i;
                break;
            }
            i++;
        }
        if (position > -1) {
            this.filteredCourses.set(position, course);
            notifyItemChanged(position);
        }
        int dataPosition = -1;
        for (int dataIndex = 0; dataIndex < this.allCourses.size(); dataIndex++) {
            if (this.allCourses.get(dataIndex).getCourseId().equals(course.getCourseId())) {
                dataPosition = dataIndex;
                break;
            }
        }
        if (dataPosition > -1) {
            this.allCourses.set(dataPosition, course);
        }
    }
}
