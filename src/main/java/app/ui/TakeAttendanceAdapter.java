/*
 * Shows a course's users as rows where a teacher picks one attendance status per user: P, A, H, L
 * or E. The choices live in the activity's static statusByUserId map, keyed by user id. Binding
 * reads the map and checks the matching radio button, and the holder's checked listener writes new
 * choices back to it. allUsers keeps every user ever added, while filteredUsers is the list
 * actually displayed. The filter methods rebuild filteredUsers from allUsers by name and by stored
 * status. Each row's radio group is expanded or collapsed through the user's viewExpanded flag, so
 * that state survives view recycling.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.CourseUser;
import com.dorvono.ui.TakeAttdStudentsListActivity;
import com.dorvono.util.RoundedImageView;
import com.dorvono.util.SchoolApplication;

import java.util.ArrayList;

public class TakeAttendanceAdapter extends RecyclerView.Adapter<TakeAttendanceAdapter.AttendanceViewHolder> {
    /**
     * Displayed subset; getItemCount and onBindViewHolder index into this list only, and each
     * filter call replaces it with a new list.
     */
    private ArrayList<CourseUser> filteredUsers;
    /**
     * Source list that every filter pass walks, so users dropped from the display by a filter can
     * come back in a later pass.
     */
    private ArrayList<CourseUser> allUsers;
    /**
     * Set only by setFiltering and cleared by applyStatusFilter; isFiltered reports it, and
     * nothing in this class branches on it.
     */
    private boolean filterActive;
    /**
     * Supplies resources for status colors and the context for image loading.
     */
    TakeAttdStudentsListActivity activity;


    /**
     * One listener instance serves all five status buttons of its row.
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        protected TextView nameText;
        protected RoundedImageView profileImage;
        protected RadioGroup radioGroup;
        protected ImageView statusIcon;
        protected TextView statusText;
        protected RadioButton presentButton;
        protected RadioButton absentButton;
        protected RadioButton lateButton;
        protected RadioButton halfDayButton;
        protected RadioButton excusedButton;
        protected ImageView expandIcon;
        protected RelativeLayout nameLayout;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            nameLayout = (RelativeLayout) itemView.findViewById(R.id.user_name_layout);
            nameText = itemView.findViewById(R.id.text_student_name_teacher_attandance);
            statusText = itemView.findViewById(R.id.text_attandance_status_teacher_attandance);
            profileImage = itemView.findViewById(R.id.user_image_attend);
            radioGroup = itemView.findViewById(R.id.radio_grp_teacher_attandance_listitem);
            statusIcon = itemView.findViewById(R.id.status);
            presentButton = (RadioButton) itemView.findViewById(R.id.radio_btn_present_teacher_attandance);
            absentButton = (RadioButton) itemView.findViewById(R.id.radio_btn_absent_teacher_attandance);
            lateButton = (RadioButton) itemView.findViewById(R.id.radio_btn_late_teacher_attandance);
            halfDayButton = (RadioButton) itemView.findViewById(R.id.radio_btn_halfday_teacher_attandance);
            excusedButton = (RadioButton) itemView.findViewById(R.id.radio_btn_escussed_teacher_attandance);
            expandIcon = itemView.findViewById(R.id.iview);
            // The radio group unchecks the previous button when another is checked, so every
            // change fires this listener twice: once with false and once with true.
            presentButton.setOnCheckedChangeListener(this);
            absentButton.setOnCheckedChangeListener(this);
            lateButton.setOnCheckedChangeListener(this);
            halfDayButton.setOnCheckedChangeListener(this);
            excusedButton.setOnCheckedChangeListener(this);
        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            RadioButton radioButton = (RadioButton) compoundButton;
            // The radio group carries the user id as its tag
            RadioGroup parentView = (RadioGroup) radioButton.getParent();
            String uiD = (String) parentView.getTag();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onCheckedChanged : uiD [" + uiD + "], isChecked [" + isChecked + "]");
            }
            // Acts only on the newly checked button and ignores the sibling being unchecked. A
            // group whose tag is empty because it was never bound is skipped.
            if (isChecked && !TextUtils.isEmpty(uiD)) {
                if (radioButton.getId() == R.id.radio_btn_present_teacher_attandance) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onCheckedChanged : [ present ]");
                    }
                    TakeAttdStudentsListActivity.statusByUserId.put(uiD, "P");
                } else if (radioButton.getId() == R.id.radio_btn_absent_teacher_attandance) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onCheckedChanged : [ absent ]");
                    }
                    TakeAttdStudentsListActivity.statusByUserId.put(uiD, "A");
                } else if (radioButton.getId() == R.id.radio_btn_halfday_teacher_attandance) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onCheckedChanged : [ halfday ]");
                    }
                    TakeAttdStudentsListActivity.statusByUserId.put(uiD, "H");
                } else if (radioButton.getId() == R.id.radio_btn_escussed_teacher_attandance) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onCheckedChanged : [ escussed ]");
                    }
                    TakeAttdStudentsListActivity.statusByUserId.put(uiD, "E");
                } else if (radioButton.getId() == R.id.radio_btn_late_teacher_attandance) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onCheckedChanged : [ late ]");
                    }
                    TakeAttdStudentsListActivity.statusByUserId.put(uiD, "L");
                }
                // Reads the value back from the map so the icon and label show exactly what was
                // stored for this user.
                applyStatusIcon(statusIcon, TakeAttdStudentsListActivity.statusByUserId.get(uiD));
                applyStatusText(statusText, TakeAttdStudentsListActivity.statusByUserId.get(uiD));
            }
        }
    }

    /**
     * Copies the caller's users into two separate lists, so later changes to the caller's list do
     * not reach this adapter.
     */
    public TakeAttendanceAdapter(final TakeAttdStudentsListActivity takeAttdStudentsListActivity, final ArrayList<CourseUser> users) {
        this.activity = takeAttdStudentsListActivity;
        filteredUsers = new ArrayList<>();
        allUsers = new ArrayList<>();
        filteredUsers.addAll(users);
        allUsers.addAll(users);
    }

    /**
     * Maps a status code to a color resource id, with P and any unknown code falling back to
     * white. For example, "L" gives attandance_late_color. A null status throws when equals is
     * called on it.
     */
    private  int getStatusColor(String status){
        int color = R.color.white;
        if (status.equals("A")) {
            color = R.color.attandance_absent_color;
        } else if (status.equals("E")) {
            color = R.color.attandance_excused_color;
        } else if (status.equals("L")) {
            color = R.color.attandance_late_color;
        } else if (status.equals("H")) {
            color = R.color.attandance_half_day_color;
        }
        return color;
    }

    /**
     * Picks the localized label for a code and upper-cases it, with P and unknown codes shown as
     * the present label. For example, "H" gives the half_day string in capitals.
     */
    private String getStatusLabel(String status){
        String label = SchoolApplication.getInstance().getResources().getString(R.string.present).toUpperCase();
        if (status.equals("A")) {
            label = SchoolApplication.getInstance().getResources().getString(R.string.absent).toUpperCase();
        } else if (status.equals("E")) {
            label = SchoolApplication.getInstance().getResources().getString(R.string.excussed).toUpperCase();
        } else if (status.equals("L")) {
            label = SchoolApplication.getInstance().getResources().getString(R.string.late).toUpperCase();
        } else if (status.equals("H")) {
            label = SchoolApplication.getInstance().getResources().getString(R.string.half_day).toUpperCase();
        }
        return label;
    }


    /**
     * Present is drawn in gray_dark, and every other status in colorPrimaryDark so it stands out.
     */
    private void applyStatusText(View view, String attendanceStatus) {
        TextView textView = (TextView) view;
        textView.setText(getStatusLabel(attendanceStatus));
        if (!attendanceStatus.equals("P")) {
            textView.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.gray_dark));
        }
    }


    /**
     * Hides the icon for present and tints it with the status color otherwise. An "A" row
     * therefore shows the icon filtered with attandance_absent_color.
     */
    private void applyStatusIcon(ImageView imageView, String attendanceStatus) {
        if (!attendanceStatus.equals("P")) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setColorFilter(activity.getResources().getColor(getStatusColor(attendanceStatus)));
        }else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public TakeAttendanceAdapter.AttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.take_attendance_userlist_item, viewGroup, false);
        return new TakeAttendanceAdapter.AttendanceViewHolder(v);
    }

    /**
     * Appends to both lists without checking for duplicates, then redraws everything.
     */
    public void addUsers(ArrayList<CourseUser> users) {
        filteredUsers.addAll(users);
        allUsers.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * The displayed list takes all the given users, but allUsers only adds those it does not
     * already contain, going by CourseUser equality. With allUsers [a, b] and users [b, c], the
     * displayed list gains b and c, and allUsers becomes [a, b, c].
     */
    public void appendUsers(ArrayList<CourseUser> users) {
        filteredUsers.addAll(users);
        for (int i = 0; i < users.size(); i++) {
            if (!allUsers.contains(users.get(i))) {
                allUsers.add(users.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public boolean isFiltered() {
        return filterActive;
    }

    @Override
    public void onBindViewHolder(TakeAttendanceAdapter.AttendanceViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, which can leave the row only partly
        // updated.
        try {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onBindViewHolder position : " + position);
            }
            final CourseUser user = filteredUsers.get(position);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("user : " + user);
            }
            if(user != null){
                // The tag must be set before any button is checked. setChecked fires
                // onCheckedChanged, and that handler reads this tag to know which user to update.
                holder.radioGroup.setTag(user.getId());
                // Users seen for the first time default to present, so every bound user has a map
                // entry before its buttons are set.
                if (!TakeAttdStudentsListActivity.statusByUserId.containsKey(user.getId())) {
                    TakeAttdStudentsListActivity.statusByUserId.put(user.getId(), "P");
                }
                holder.nameText.setText(user.getName());

                //Load Profile Picture using URL
                AppUtils.loadImageFromUrl(user.getImageThumbUrl(), holder.profileImage, 1, activity);

                // Checking the stored status's button also triggers the holder listener, which
                // writes the same value back and refreshes the icon and label.
                if (TakeAttdStudentsListActivity.statusByUserId.get(user.getId()).equals("P")) {
                    holder.presentButton.setChecked(true);
                } else if (TakeAttdStudentsListActivity.statusByUserId.get(user.getId()).equals("A")) {
                    holder.absentButton.setChecked(true);
                } else if (TakeAttdStudentsListActivity.statusByUserId.get(user.getId()).equals("H")) {
                    holder.halfDayButton.setChecked(true);
                } else if (TakeAttdStudentsListActivity.statusByUserId.get(user.getId()).equals("L")) {
                    holder.lateButton.setChecked(true);
                } else if (TakeAttdStudentsListActivity.statusByUserId.get(user.getId()).equals("E")) {
                    holder.excusedButton.setChecked(true);
                }

                applyStatusIcon(holder.statusIcon,TakeAttdStudentsListActivity.statusByUserId.get(user.getId()));
                applyStatusText(holder.statusText,TakeAttdStudentsListActivity.statusByUserId.get(user.getId()));

                // Holders are recycled, so the expanded state is restored from the user object on
                // every bind rather than kept in the view.
                if(user.isViewExpanded()) {
                    holder.radioGroup.setVisibility(View.VISIBLE);
                }else{
                    holder.radioGroup.setVisibility(View.GONE);
                }

                if(!user.isViewExpanded()){
                    holder.expandIcon.setImageDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.ic_arrow_down));
                }else{
                    holder.expandIcon.setImageDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.ic_arrow_up));
                }

                // A new listener is set on each bind and captures this row's user and holder.
                // Toggling the flag on the user keeps the state right when the holder is later
                // reused for someone else.
                holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!user.isViewExpanded()){
                            holder.radioGroup.setVisibility(View.VISIBLE);
                            user.setViewExpanded(true);
                            holder.expandIcon.setImageDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.ic_arrow_up));
                        }else{
                            holder.radioGroup.setVisibility(View.GONE);
                            holder.expandIcon.setImageDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.ic_arrow_down));
                            user.setViewExpanded(false);
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties only the displayed list; allUsers stays intact so a later filter can rebuild the
     * display.
     */
    public void clearDisplayed() {
        filteredUsers.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the display from allUsers, keeping users whose stored status has its flag enabled,
     * and resets filterActive to false. The flags are unboxed, so each must be non-null.
     */
    public void applyStatusFilter(
            final Boolean filterAttendanceStatusPresent,
            final Boolean filterAttendanceStatusAbsent,
            final Boolean filterAttendanceStatusHalfday,
            final Boolean filterAttendanceStatusLate,
            final Boolean filterAttendanceStatusExcused) {
        filterActive = false;
        filteredUsers = new ArrayList<>();

        for (CourseUser courseUser : allUsers) {
            filterUserByStatus(courseUser,filterAttendanceStatusPresent, filterAttendanceStatusAbsent, filterAttendanceStatusHalfday, filterAttendanceStatusLate, filterAttendanceStatusExcused);
        }
        notifyDataSetChanged();
    }

    /**
     * Same rebuild as applyStatusFilter, but it leaves filterActive unchanged.
     */
    public void setFilterStatus(final Boolean filterAttendanceStatusPresent,
                                final Boolean filterAttendanceStatusAbsent,
                                final Boolean filterAttendanceStatusHalfday,
                                final Boolean filterAttendanceStatusLate,
                                final Boolean filterAttendanceStatusExcused) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("setFilterAttendanceStatus : filterPresent [" + filterAttendanceStatusPresent + "]" +
                    ", filterAbsent [" + filterAttendanceStatusAbsent + "]" +
                    ", filterHalfday [" + filterAttendanceStatusHalfday + "]" +
                    ", filterLate [" + filterAttendanceStatusLate + "]" +
                    ", filterExcussed [" + filterAttendanceStatusExcused + "]");
        }
        filteredUsers = new ArrayList<>();
        for (final CourseUser courseUser : allUsers) {
            if(Logger.isLoggable(Log.INFO)){
                Logger.log("setFilterAttendanceStatus : " + TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()));
            }
            filterUserByStatus(courseUser,
                    filterAttendanceStatusPresent,
                    filterAttendanceStatusAbsent,
                    filterAttendanceStatusHalfday,
                    filterAttendanceStatusLate,
                    filterAttendanceStatusExcused);
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("setFilterAttendanceStatus filteredDataset size ["+filteredUsers.size()+"]");
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps users whose lower-cased name contains the lower-cased text and whose status passes the
     * flags. For example, "an" matches both "Anna" and "Ryan", and empty text matches every name.
     */
    public void filterByName(String txt,
                             final Boolean filterAttendanceStatusPresent,
                             final Boolean filterAttendanceStatusAbsent,
                             final Boolean filterAttendanceStatusHalfday,
                             final Boolean filterAttendanceStatusLate,
                             final Boolean filterAttendanceStatusExcused) {
        filteredUsers = new ArrayList<>();
        String lowerCaseTxt = txt.toString().toLowerCase();
        for (final CourseUser todayAttdListData : allUsers) {
            if (todayAttdListData.getName().toLowerCase().contains(lowerCaseTxt)) {
                filterUserByStatus(todayAttdListData,
                        filterAttendanceStatusPresent,
                        filterAttendanceStatusAbsent,
                        filterAttendanceStatusHalfday,
                        filterAttendanceStatusLate,
                        filterAttendanceStatusExcused);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the flag and empties the display without notifying the view, so the screen only changes
     * after a following filter or notify call.
     */
    public void setFiltering(boolean filtering) {
        this.filterActive = filtering;
        filteredUsers = new ArrayList<>();
    }

    // Adds the user to the shown list when its stored status matches an enabled filter
    private void filterUserByStatus(
            final CourseUser courseUser,
            final Boolean filterAttendanceStatusPresent,
            final Boolean filterAttendanceStatusAbsent,
            final Boolean filterAttendanceStatusHalfday,
            final Boolean filterAttendanceStatusLate,
            final Boolean filterAttendanceStatusExcussed){
        // Users with no stored status are skipped. Since only binding adds the default P, a user
        // never bound yet is not matched by any status filter.
        if (TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()) != null) {
            // A status equals at most one code, so each user is added at most once per pass, in
            // the order of allUsers.
            if (filterAttendanceStatusPresent && TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()).equals("P")) {
                filteredUsers.add(courseUser);
            } else if (filterAttendanceStatusAbsent && TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()).equals("A")) {
                filteredUsers.add(courseUser);
            } else if (filterAttendanceStatusHalfday && TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()).equals("H")) {
                filteredUsers.add(courseUser);
            } else if (filterAttendanceStatusLate && TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()).equals("L")) {
                filteredUsers.add(courseUser);
            } else if (filterAttendanceStatusExcussed && TakeAttdStudentsListActivity.statusByUserId.get(courseUser.getId()).equals("E")) {
                filteredUsers.add(courseUser);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

}
