/*
 * Adapter for a course's user list; each row shows a name, a thumbnail and a toolbar menu that
 * opens either a report screen or an attendance calendar for that user. The calendar is a
 * CaldroidFragment kept in calendarDialog. showAttendanceDialog stores the user id in the dialog's
 * extra data, and each month change calls loadAttendance, which reads that id back and requests
 * the month's attendance. The response is split into present days and not-attended days, which go
 * back into the dialog's extra data before it is refreshed. Tapping a date passes the cell's tag
 * list to the day-details screen, but only for dates up to today.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.AttandanceStudentData;
import com.dorvono.protocol.CourseUser;
import com.dorvono.protocol.GetAttdStudentResponse;
import com.dorvono.ui.AttendanceDayDetailsActivity;
import com.dorvono.ui.StudentReportsActivity;
import com.dorvono.util.RoundedImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentViewHolder> {

    /**
     * Not read by any method here.
     */
    final int thumbSizePx = 150;
    /**
     * Written by each row's touch listener on ACTION_DOWN and ACTION_UP; shared by all rows, so
     * they hold the latest touch on any row.
     */
    float lastTouchUpX;
    String currentUserId = "";
    String courseId = "";
    float touchDownX = 0.0f;
    /**
     * users is what the list shows; allUsers only grows, through the constructor and addUsers.
     */
    private ArrayList<CourseUser> allUsers;
    private ArrayList<CourseUser> users;
    private Context context;
    private boolean loading;
    /**
     * The dialog most recently opened by showAttendanceDialog; loadAttendance and the month check
     * depend on it.
     */
    private CaldroidFragment calendarDialog;

    public StudentListAdapter(Context context, ArrayList<CourseUser> users, String courseId) {
        this.context = context;
        this.courseId = courseId;
        this.users = new ArrayList<>();
        allUsers = new ArrayList<>();
        this.users.addAll(users);
        allUsers.addAll(users);
    }

    /**
     * Each call replaces calendarDialog. The user id goes into the extra data so that
     * loadAttendance can find it when the calendar reports its month. The context must be an
     * AppCompatActivity for the fragment manager lookup.
     */
    private void showAttendanceDialog(String mUserId) {
        calendarDialog = new AttendanceCalendarDialog();
        calendarDialog.setCaldroidListener(calendarListener);

        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("extra_userid", mUserId);

        calendarDialog.setExtraData(extraData);

        Bundle args = new Bundle();
        args.putString("dialogTitle", context.getResources().getString(R.string.attandance));
        calendarDialog.setArguments(args);
        calendarDialog.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Adds to both the shown and the full list, unlike appendUsers.
     */
    public void addUsers(ArrayList<CourseUser> course_users) {
        users.addAll(course_users);
        allUsers.addAll(course_users);
        notifyDataSetChanged();
    }

    /**
     * Adds only to the shown list; allUsers is left unchanged.
     */
    public void appendUsers(ArrayList<CourseUser> course_users) {
        users.addAll(course_users);
        notifyDataSetChanged();
    }

    /**
     * Listener attached to every calendar opened by showAttendanceDialog; it loads attendance on
     * month changes and handles date taps.
     */
    final CaldroidListener calendarListener = new CaldroidListener() {

        @Override
        public void onCaldroidViewCreated() {}

        @Override
        public void onChangeMonth(int month, int year) {
            // The month from this callback is treated as one-based by loadAttendance.
            loadAttendance(year, month);
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            final DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Toast.makeText(context, "Long click " + formatter.format(date),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSelectDate(Date date, View view) {
            // Only a date cell that carries a tag reacts; the tag is cast to the list of student
            // attendance for that cell.
            if (view.getTag() != null) {
                ArrayList<AttandanceStudentData> stuAttendList = (ArrayList<AttandanceStudentData>) view.getTag();

                // Both the tapped date and today are formatted as day strings in local time and
                // then parsed back as GMT midnight, so the comparison is by calendar day and
                // ignores the time of day.
                String daySelected = AppUtils.formatLocalTime(date.getTime(), "dd/MM/yyyy");
                String dayToday = AppUtils.formatLocalTime(AppUtils.currentGmtMillis(), "dd/MM/yyyy");

                long daySelectedDate = AppUtils.parseGmtDateMillis(daySelected, "dd/MM/yyyy");
                long dayTodayDate = AppUtils.parseGmtDateMillis(dayToday, "dd/MM/yyyy");

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("stuAttendList : " + stuAttendList + ", daySelected [" + daySelected + "] , dayToday [" + dayToday + "]");
                }

                // Today and earlier days open the details screen; a later day shows a dialog
                // message instead.
                if (daySelectedDate <= dayTodayDate) {
                    Intent attendanceIntent = new Intent(context, AttendanceDayDetailsActivity.class);
                    attendanceIntent.putExtra("extra_attendance_student_list", stuAttendList);
                    attendanceIntent.putExtra("extra_date_millis", date.getTime());
                    context.startActivity(attendanceIntent);
                } else {
                    AppUtils.showMessage("",
                            context.getResources().getString(R.string.dialog_select_valid_date),
                            2,
                            context);
                }
            }
        }
    };

    /**
     * Returns without a request when no dialog exists or its extra data lacks a user id. month is
     * one-based: a value of 2 sets Calendar.MONTH to 1. The range then runs from the start of the
     * first day to the end of the last day of that month, so it ends on day 28 or 29.
     */
    public void loadAttendance(final Integer year, final Integer month) {
        String userid = "";
        if (calendarDialog != null) {
            HashMap<String, Object> userListData = (HashMap<String, Object>) calendarDialog.getExtraData();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("USERLIST MAP : " + userListData);
            }
            if (userListData != null && userListData.containsKey("extra_userid")) {
                userid = (String) userListData.get("extra_userid");
            }
        }

        if (TextUtils.isEmpty(userid)) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("EMPTY USERID");
            }
            return;
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Attendance selected year [" + year + "] and month [" + month + "]");
        }

        Calendar calendar = Calendar.getInstance();

        // year
        calendar.set(Calendar.YEAR, year);
        // month
        calendar.set(Calendar.MONTH, month - 1);
        // getActualMinimum and getActualMaximum read the year and month set just above, so those
        // two set calls must come first.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        AppUtils.setStartOfDayGmt(calendar);
        long startDateMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        AppUtils.setEndOfDayGmt(calendar);
        long endDateMillis = calendar.getTimeInMillis();

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("request for year [" + year + "] and month [" + (month - 1) + "] , => startDateMillis [" + startDateMillis + "], endDateMillis [" + endDateMillis + "]");
        }

        // Copied into a final local so the callback can put the same id back into the new extra
        // data.
        final String mUserId = userid;

        ApiClient.getService().getAttandanceStudent(PreferenceStore.getAuthId(), userid, String.valueOf(startDateMillis), String.valueOf(endDateMillis))
            .enqueue(new Callback<GetAttdStudentResponse>() {
            @Override
            public void onFailure(Call<GetAttdStudentResponse> call, Throwable e) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + e.getMessage());
                }
                AppUtils.showMessage("",
                        context.getResources().getString(R.string.alert_something_wrong) + "\n" + context.getResources().getString(R.string.check_internet_connection),
                        1,
                        context);
            }

            @Override
            public void onResponse(Call<GetAttdStudentResponse> call, Response<GetAttdStudentResponse> response) {
                // Responses that fail, have no body, have a not-OK status, have no data or are for
                // a month no longer shown change nothing and show nothing.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // An empty string is passed as the first argument to
                        // ResponseStatus.isNotOk.
                        boolean isNotOk = ResponseStatus.isNotOk("", response.body().getStatus());
                        if (!isNotOk) {
                            if (response.body().getData() == null || response.body().getData().getAttendance() == null) {
                                return;
                            }
                            // A reply for a month the user has already scrolled away from is
                            // dropped, so a slow response cannot overwrite the month now shown.
                            if (calendarDialog.getMonth() != month || calendarDialog.getYear() != year) {
                                return;
                            }
                            ArrayList<Integer> totalAttendFillDates = (ArrayList<Integer>) response.body().getData().getAttendanceDays();
                            ArrayList<AttandanceStudentData> stuAttendList = (ArrayList<AttandanceStudentData>) response.body().getData().getAttendance();
                            if (Logger.isLoggable(Log.INFO)) {
                                // The attendance list is not null here.
                                Logger.log("stuAttendList size [" + stuAttendList.size() + "], stuAttendList : " + stuAttendList);
                            }
                            // notAttendDates collects the union of half, excused, absent and late
                            // days across all entries, and the contains checks keep each day
                            // number only once.
                            ArrayList<Integer> notAttendDates = new ArrayList<>();
                            ArrayList<Integer> presentAttendDates = new ArrayList<>();
                            for (int inx = 0; inx < stuAttendList.size(); inx++) {
                                AttandanceStudentData dayAttendData = stuAttendList.get(inx);
                                if (dayAttendData != null) {
                                    ArrayList<Integer> halfDays = (ArrayList<Integer>) dayAttendData.getHalfDays();
                                    if (halfDays != null) {
                                        for (int i = 0; i < halfDays.size(); i++) {
                                            if (!notAttendDates.contains(halfDays.get(i))) {
                                                notAttendDates.add(halfDays.get(i));
                                            }
                                        }
                                    }

                                    ArrayList<Integer> escussedDays = (ArrayList<Integer>) dayAttendData.getEscussedDays();
                                    if (escussedDays != null) {
                                        for (int i = 0; i < escussedDays.size(); i++) {
                                            if (!notAttendDates.contains(escussedDays.get(i))) {
                                                notAttendDates.add(escussedDays.get(i));
                                            }
                                        }
                                    }

                                    ArrayList<Integer> absentDays = (ArrayList<Integer>) dayAttendData.getAbsentDays();
                                    if (absentDays != null) {
                                        for (int i = 0; i < absentDays.size(); i++) {
                                            if (!notAttendDates.contains(absentDays.get(i))) {
                                                notAttendDates.add(absentDays.get(i));
                                            }
                                        }
                                    }

                                    ArrayList<Integer> lateDays = (ArrayList<Integer>) dayAttendData.getLateDays();
                                    if (lateDays != null) {
                                        for (int i = 0; i < lateDays.size(); i++) {
                                            if (!notAttendDates.contains(lateDays.get(i))) {
                                                notAttendDates.add(lateDays.get(i));
                                            }
                                        }
                                    }
                                }
                            }

                            // present days are all filled days except half, excused, absent and late days
                            if (totalAttendFillDates != null) {
                                // Starts from every filled day and then removes each not-attended
                                // day.
                                presentAttendDates.addAll(totalAttendFillDates);
                            }
                            for (int j = 0; j < notAttendDates.size(); j++) {
                                // notAttendDates holds Integer objects, so this calls
                                // remove(Object), which removes the first matching day number and
                                // not an index. For example, filled days [1, 2, 3, 4] with half
                                // day [2] and absent days [4, 2] give notAttendDates [2, 4] and
                                // presentAttendDates [1, 3]. A day listed twice among the filled
                                // days would keep one copy.
                                presentAttendDates.remove(notAttendDates.get(j));
                            }
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("totalAttendFillDates : " + totalAttendFillDates + ", notAttendDates : " + notAttendDates + ", presentAttendDates : " + presentAttendDates);
                            }

                            // Always passed to the dialog as an empty list.
                            ArrayList<Integer> holidayWithSunDays = new ArrayList<>();

                            // The whole extra data map is replaced, so the user id is stored
                            // again; without it the next month change would find no user and stop.
                            HashMap<String, Object> extraData = new HashMap<>();
                            extraData.put("extra_userid", mUserId);
                            extraData.put("extra_year", year);
                            extraData.put("extra_month", month);
                            extraData.put("extra_present_dates", presentAttendDates);
                            extraData.put("extra_not_attend_dates", notAttendDates);
                            extraData.put("extra_holi_with_sun_dates", holidayWithSunDays);
                            extraData.put("extra_attendance_student_list", stuAttendList);

                            calendarDialog.setExtraData(extraData);
                            // Redraws the calendar with the new extra data.
                            calendarDialog.refreshView();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the loading flag, which no method here sets.
     */
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onBindViewHolder(StudentViewHolder genericViewHolder, int i) {
        currentUserId = PreferenceStore.getUserRole();
        try {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onBindViewHolder position : " + i);
            }

            // Any exception in binding, including a bad position, is printed and the row is left
            // as it was.
            final CourseUser user = users.get(i);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("user : " + user);
            }

            if (user != null) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("contains userid : [" + user.getId() + "] ");
                }

                genericViewHolder.nameView.setText(user.getName());

                AppUtils.loadImageFromUrl(user.getImageThumbUrl(), genericViewHolder.avatarView,
                        1, context);

                // The listener returns true, so it consumes every touch on the row layout; the
                // layout's own touch handling does not run.
                genericViewHolder.itemLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                touchDownX = event.getX();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                lastTouchUpX = event.getX();
                                break;
                            }
                        }
                        return true;
                    }
                });

                // Set again on every bind and captures this row's user, so a recycled holder acts
                // on the user it now shows.
                genericViewHolder.menuToolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.view_report:
                                Intent reportIntent = new Intent(context, StudentReportsActivity.class);
                                reportIntent.putExtra("extra_userid", user.getId());
                                reportIntent.putExtra("extra_course_id", courseId);
                                context.startActivity(reportIntent);
                                break;

                            case R.id.view_attendance:
                                // Opens a new calendar dialog for this user; its first month load
                                // comes through the listener's onChangeMonth.
                                showAttendanceDialog(user.getId());
                                break;
                        }
                        return true;
                    }
                });
            }
        } catch (Exception esie) {
            esie.printStackTrace();
        }
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_userlist, viewGroup, false);
        return new StudentViewHolder(itemView);
    }

    /**
     * Clears only the shown list; allUsers keeps its entries.
     */
    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        protected RoundedImageView avatarView;
        protected TextView nameView;
        protected RelativeLayout itemLayout;
        private Toolbar menuToolbar;

        public StudentViewHolder(View v) {
            super(v);
            avatarView = (RoundedImageView) v.findViewById(R.id.imageViewUser);
            nameView = (TextView) v.findViewById(R.id.textViewUserName);
            menuToolbar = (Toolbar) v.findViewById(R.id.userlist_toolbar);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            // The menu is inflated once per holder, here; the click handling for its items is set
            // in onBindViewHolder.
            menuToolbar.inflateMenu(R.menu.userlist_toolbar);
        }
    }
}
