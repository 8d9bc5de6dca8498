/*
 * Builds and shows one day's attendance, one row per course. onCreate reads serialized attendance
 * records and a time in milliseconds from the launching intent. It formats that time to get the
 * date text, the day of the month and the weekday. getCoursesForDay then builds rows from the
 * stored course timetable for that weekday. onCreate adds rows for courses that carry an
 * attendance mark on that day but have no timetable row, sets each row's status letter from the
 * records, and passes the list to CourseAttendanceAdapter, which turns each letter into an icon, a
 * label and a colour.
 */
package com.dorvono.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.AttandanceStudentData;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetCoursesResponse;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class AttendanceDayDetailsActivity extends AppCompatActivity {

    TextView attendanceDateView;
    RecyclerView courseRecyclerView;
    CourseAttendanceAdapter courseAdapter;

    /**
     * Filled from the formatted intent date in onCreate; both stay empty if the formatted text
     * does not split into exactly two parts on the dash.
     */
    String dateStr = "";
    String dayOfWeek = "";
    /**
     * Day of the month looked up in each record's day lists; left at -1 when the date part does
     * not split into three pieces, so no list matches unless it holds -1.
     */
    int dayInt = -1;
    /**
     * The dash separates the date from the weekday, so onCreate can split on it: a result shaped
     * like "07/mm/yyyy-Thu" yields date "07/mm/yyyy", weekday "Thu" and dayInt 7.
     */
    private String dateFormatPattern = "dd/MM/yyyy-EEE";

    ArrayList<AttandanceStudentData> studentList;

    /**
     * One display row: course id, course name, time text, a start time in milliseconds used only
     * for ordering, and a one-letter status. The status stays "P" unless onCreate finds a mark for
     * the day.
     */
    public class CourseAttendInfo {
        String status = "P";
        String courseId;
        String courseName;
        String time;
        long startMillis = 0;

        public String getStatus() {
            return status;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public long getStartMillis() {
            return startMillis;
        }

        public String getTime() {
            return time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setStartMillis(long startMillis) {
            this.startMillis = startMillis;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Returns a new list with one row per timetable slot whose day matches selectedDay, ignoring
     * case. Returns an empty list when the stored response, its data or its course list is null,
     * or when selectedDay is empty. A course with two slots on the same day gives two rows.
     */
    private ArrayList<CourseAttendInfo> getCoursesForDay(String selectedDay) {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("selected day is [" + selectedDay + "]");
        }

        ArrayList<CourseAttendInfo> crsAttendInfoList = new ArrayList<>();
        // Timetable data comes from the response stored for the current user id, not from the
        // intent.
        GetCoursesResponse coursesResponse = PreferenceStore.getCourseResponse(PreferenceStore.getUserId());
        if (coursesResponse != null && coursesResponse.getData() != null && coursesResponse.getData().getCourses() != null) {
            if (!TextUtils.isEmpty(selectedDay)) {
                for (int i = 0; i < coursesResponse.getData().getCourses().size(); i++) {
                    Course course = coursesResponse.getData().getCourses().get(i);
                    if (course != null) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("Course name [" + course.getCourseName() + "] , id [" + course.getCourseId() + "]");
                        }
                        if (course.getWeeklyTime() != null && course.getWeeklyTime().size() > 0) {
                            for (int timeCount = 0; timeCount < course.getWeeklyTime().size(); timeCount++) {
                                String timeTable = course.getWeeklyTime().get(timeCount);
                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.info("weekTime [" + timeTable + "]");
                                }
                                // A slot must split into exactly three parts on "-", day then
                                // start then end; any other shape is skipped without a row.
                                String[] timeTableSplit = timeTable.split("-");
                                String dayStr;
                                String startStr;
                                String endStr;
                                String timeStr;
                                if (timeTableSplit != null && timeTableSplit.length == 3) {
                                    dayStr = timeTableSplit[0];
                                    startStr = timeTableSplit[1];
                                    endStr = timeTableSplit[2];
                                    timeStr = startStr+" to "+endStr;

                                    long hrMinMillis = 0;
                                    // The weekday text from the formatted date must equal the
                                    // slot's day text, apart from case, for the slot to be used.
                                    if (dayStr.equalsIgnoreCase(selectedDay)) {
                                        if (Logger.isLoggable(Log.INFO)) {
                                            Logger.info("TimeTable :: day [" + dayStr + "], time [" + timeStr + "]");
                                        }
                                        String[] startTimeStr = startStr.split(":");
                                        /* Start time of the day in millis, used for sorting */
                                        if (startTimeStr != null && startTimeStr.length == 2) {
                                            long hrMillis = TimeUnit.HOURS.toMillis(Long.parseLong(startTimeStr[0]));
                                            long minMillis = TimeUnit.MINUTES.toMillis(Long.parseLong(startTimeStr[1]));
                                            hrMinMillis = hrMillis + minMillis;
                                            if (Logger.isLoggable(Log.INFO)) {
                                                Logger.info("startStr [" + startStr + "] -> hrMinMillis [" + hrMinMillis + "]");
                                            }
                                        }
                                        CourseAttendInfo cAInfo = new CourseAttendInfo();
                                        cAInfo.setCourseId(course.getCourseId());
                                        cAInfo.setCourseName(course.getCourseName());
                                        cAInfo.setTime(timeStr);
                                        cAInfo.setStartMillis(hrMinMillis);
                                        crsAttendInfoList.add(cAInfo);
                                    }
                                }
                            }
                            // Runs after each course that has slots, so the whole list built so
                            // far is re-sorted each time. The last sort leaves every row in
                            // ascending start order. Collections.sort is stable, so equal starts
                            // keep the order they were added in.
                            Collections.sort(crsAttendInfoList, new Comparator<CourseAttendInfo>() {
                                @Override
                                public int compare(CourseAttendInfo lhs, CourseAttendInfo rhs) {
                                    if (lhs.getStartMillis() > rhs.getStartMillis()) {
                                        return 1;
                                    } else if (lhs.getStartMillis() < rhs.getStartMillis()) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        return crsAttendInfoList;
    }
    @Override
    protected void attachBaseContext(Context base) {
        // On API levels above 25, wraps the context in the locale saved under
        // "key_language_support" before the activity uses it. Older levels use the base context
        // unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            String lang = PreferenceStore.getString2("key_language_support", "");
            super.attachBaseContext(LocaleUtils.setLocale(base, lang));
        } else {
            super.attachBaseContext(base);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_day_details);
        // Lets the toolbar's up arrow raise android.R.id.home, which onOptionsItemSelected turns
        // into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        attendanceDateView = (TextView) findViewById(R.id.attendance_selected_date);
        courseRecyclerView = (RecyclerView) findViewById(R.id.couselist_attendance);
        LinearLayoutManager coLayoutManager = new LinearLayoutManager(this);
        coLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseRecyclerView.setLayoutManager(coLayoutManager);
        if (getIntent() != null) {
             // The record list is a serializable extra; if it is absent, studentList stays null,
             // no rows are built and no adapter is set, so only the date line shows.
             studentList = (ArrayList<AttandanceStudentData>) getIntent().getSerializableExtra("extra_attendance_student_list");
            // Defaults to 0 ms when the extra is missing, which still formats to a date.
            long timeMillis = getIntent().getLongExtra("extra_date_millis", 0);
            String dateDay = AppUtils.formatLocalTime(timeMillis, dateFormatPattern);
            String[] dateSplit = dateDay.split("-");
            if (dateSplit.length == 2) {
                dateStr = dateSplit[0];
                String[] dateSplit1 = dateStr.split("/");
                if(dateSplit1 != null && dateSplit1.length == 3){
                    dayInt = Integer.parseInt(dateSplit1[0]);
                }
                dayOfWeek = dateSplit[1];
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("mStuAttendList : " + studentList + ", timeMillis : " + timeMillis + " , dateStr : " + dateStr + " , dayOfWeek : " + dayOfWeek + ", dayInt : " +dayInt);
            }
            attendanceDateView.setText(dateStr + " (" + dayOfWeek + ")");
        }

        // The row list is built in four steps in this order: timetable rows, a fallback when none
        // exist, extra marked courses, then statuses. Statuses come last so that every added row
        // gets one.
        if(studentList != null) {
            ArrayList<CourseAttendInfo> crsAttendInfoList = getCoursesForDay(dayOfWeek);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("crsAttendInfoList : " + crsAttendInfoList + ", size [" + crsAttendInfoList.size() + "]");
            }

            // With no timetable row and no records, there is nothing to show: a toast explains
            // this and the activity closes. The return stops the rest of onCreate from running
            // after finish.
            if(crsAttendInfoList.size() <=0 && studentList.size() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.toast_no_course_for_selected_date), Toast.LENGTH_SHORT).show();
                finish();
                return ;
            }
            // Only when the timetable gave no row for the weekday does this loop add a row for
            // each non-null record marked absent, excused, half day or late on dayInt. Two records
            // with the same course id give two rows here.
            if(crsAttendInfoList.size() <=0){
                /*
                The course assigned to them may be removed or the course assigned may be two different time session
                 for the same course.
                * */
                for(int count = 0; count < studentList.size(); count++){
                    AttandanceStudentData asdt = studentList.get(count);
                    if(asdt == null)
                        continue;
                    if((asdt.getAbsentDays() != null && asdt.getAbsentDays().contains(dayInt)) ||
                            (asdt.getEscussedDays() != null && asdt.getEscussedDays().contains(dayInt))||
                            (asdt.getHalfDays() != null && asdt.getHalfDays().contains(dayInt))||
                            (asdt.getLateDays() != null && asdt.getLateDays().contains(dayInt))) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("asdt Courseid : " + asdt.getCourseId() + " , asdt [" + asdt + "]");
                        }
                        CourseAttendInfo cAInfo = new CourseAttendInfo();
                        cAInfo.setCourseId(asdt.getCourseId());
                        // The name is looked up by course id for the current user. If it is found,
                        // the time text says the schedule changed. If it is empty, the name
                        // becomes "Unknown" and the time text says the course was removed.
                        String courseName = AppUtils.getConfigValue(asdt.getCourseId(), PreferenceStore.getUserId());
                        String courseTime = "";
                        if(!TextUtils.isEmpty(courseName)) {
                            courseTime = getResources().getString(R.string.course_time_change_attendance);
                        } else {
                            courseName = "Unknown";
                            courseTime = getResources().getString(R.string.course_removed_attendance);
                        }
                        cAInfo.setCourseName(courseName);
                        cAInfo.setTime(courseTime);
                        crsAttendInfoList.add(cAInfo);
                    }
                }
            }

            // Adds marked courses that have no row yet, matching by course id with a linear scan.
            // It covers records whose course has no slot on this weekday even when timetable rows
            // exist. After the fallback loop above, it adds nothing new, because those rows
            // already carry the same ids.
            for(int count = 0; count < studentList.size(); count++){
                AttandanceStudentData asdt = studentList.get(count);
                boolean isAlraadyAdded = false;
                int aListCount = 0;
                for(aListCount = 0; aListCount < crsAttendInfoList.size(); aListCount++){
                    CourseAttendInfo cAInfo = crsAttendInfoList.get(aListCount);
                    if(cAInfo == null)
                        continue;
                    if(cAInfo.getCourseId().equals(asdt.getCourseId())){
                        isAlraadyAdded = true;
                        break;
                    }
                }
                // The same four-list check as the fallback decides whether a missing course gets a
                // row; unmarked records never add one.
                if(isAlraadyAdded == false && ((asdt.getAbsentDays() != null && asdt.getAbsentDays().contains(dayInt)) ||
                        (asdt.getEscussedDays() != null && asdt.getEscussedDays().contains(dayInt))||
                        (asdt.getHalfDays() != null && asdt.getHalfDays().contains(dayInt))||
                        (asdt.getLateDays() != null && asdt.getLateDays().contains(dayInt)))) {
                    CourseAttendInfo cAInfo = new CourseAttendInfo();
                    cAInfo.setCourseId(asdt.getCourseId());
                    String courseName = AppUtils.getConfigValue(asdt.getCourseId(), PreferenceStore.getUserId());
                    String courseTime = "";
                    if(!TextUtils.isEmpty(courseName)) {
                        courseTime = getResources().getString(R.string.course_time_change_attendance);
                    } else {
                        courseName = "Unknown";
                        courseTime = getResources().getString(R.string.course_removed_attendance);
                    }
                    cAInfo.setCourseName(courseName);
                    cAInfo.setTime(courseTime);
                    crsAttendInfoList.add(cAInfo);
                }
            }

            // Sets each row's status from every record with the same course id. Within one record,
            // absent wins over half day, then excused, then late: a day in both half days and late
            // days gives "H". When several records share the id, the last one with a mark decides;
            // a record without a mark leaves the status as it was.
            for (int i = 0; i < crsAttendInfoList.size(); i++) {
                CourseAttendInfo aInfo = crsAttendInfoList.get(i);
                if (aInfo == null) {
                    continue;
                }

                String aCourseId = aInfo.getCourseId();
                for (int j = 0; j < studentList.size(); j++) {
                    AttandanceStudentData asdt = studentList.get(j);
                    if (asdt.getCourseId().equals(aCourseId)) {
                        if (asdt.getAbsentDays() != null && asdt.getAbsentDays().contains(dayInt)) {
                            aInfo.setStatus("A");
                        } else if (asdt.getHalfDays() != null && asdt.getHalfDays().contains(dayInt)) {
                            aInfo.setStatus("H");
                        } else if (asdt.getEscussedDays() != null && asdt.getEscussedDays().contains(dayInt)) {
                            aInfo.setStatus("E");
                        } else if (asdt.getLateDays() != null && asdt.getLateDays().contains(dayInt)) {
                            aInfo.setStatus("L");
                        }
                    }
                }
            }

            // The adapter keeps this list object itself, so later changes to it show only after
            // the adapter is notified.
            courseAdapter = new CourseAttendanceAdapter(AttendanceDayDetailsActivity.this, crsAttendInfoList);
            courseRecyclerView.setAdapter(courseAdapter);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow as a back press, then still passes the item to the superclass and
        // returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one course row per list entry. It reads names, times and status straight from
     * CourseAttendInfo and holds no other state.
     */
    public class CourseAttendanceAdapter extends RecyclerView.Adapter<CourseAttendanceAdapter.CourseAttendViewHolder> {

        ArrayList<CourseAttendInfo> courseAttendInfoList;
        Context context;

        @Override
        public CourseAttendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to itself.
            View notifyView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.course_attendance_info_item, parent, false);
            return new CourseAttendViewHolder(notifyView);
        }

        public CourseAttendanceAdapter(Context ctx, ArrayList<CourseAttendInfo> aMapList) {
            this.courseAttendInfoList = aMapList;
            this.context = ctx;
        }

        @Override
        public int getItemCount() {
            // Row count is the list size at the time of the call, so every row added in onCreate
            // before the adapter was set is shown.
            return courseAttendInfoList.size();
        }

        @Override
        public void onBindViewHolder(final CourseAttendViewHolder holder, int position) {
            // Any exception while binding is caught and logged, so one bad row does not stop the
            // list from drawing.
            try {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("courseAttendInfoList.size() : " + courseAttendInfoList.size() + ", position : " + position);
                }
                // Positions at or past the list size bind nothing, and the holder keeps whatever
                // it showed before.
                if (position < courseAttendInfoList.size()) {
                    final CourseAttendInfo aInfo = courseAttendInfoList.get(position);

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("courseAttendInfoList.size() : " + courseAttendInfoList.size() + ", position : " + position + ", aInfo : " + aInfo.status);
                    }

                    if (aInfo != null) {
                        holder.courseNameView.setText(aInfo.getCourseName());
                        holder.courseTimeView.setText(aInfo.getTime());

                        // Letters are compared ignoring case. "A", "E", "H" and "L" each pick
                        // their own icon, label and colour. Any other letter, including the
                        // default "P", shows as present in dark green.
                        if (aInfo.getStatus().equalsIgnoreCase("A")) {
                            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attend_absent));
                            holder.statusTextView.setText(getResources().getString(R.string.absent));
                            holder.statusTextView.setTextColor(getResources().getColor(R.color.absent));
                        } else if (aInfo.getStatus().equalsIgnoreCase("E")) {
                            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attend_escussed));
                            holder.statusTextView.setText(getResources().getString(R.string.excussed));
                            holder.statusTextView.setTextColor(getResources().getColor(R.color.excussed));
                        } else if (aInfo.getStatus().equalsIgnoreCase("H")) {
                            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attend_halfday));
                            holder.statusTextView.setText(getResources().getString(R.string.half_day));
                            holder.statusTextView.setTextColor(getResources().getColor(R.color.half_day));
                        } else if (aInfo.getStatus().equalsIgnoreCase("L")) {
                            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attend_late));
                            holder.statusTextView.setText(getResources().getString(R.string.late));
                            holder.statusTextView.setTextColor(getResources().getColor(R.color.late));
                        } else {
                            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attend_present));
                            holder.statusTextView.setText(getResources().getString(R.string.present));
                            holder.statusTextView.setTextColor(getResources().getColor(R.color.green_dark));
                        }
                    }

                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Looks up the four row views once per inflated row, so binding does not search the view
         * tree again for each position.
         */
        public class CourseAttendViewHolder extends RecyclerView.ViewHolder {
            final TextView courseNameView;
            final TextView courseTimeView;
            final TextView statusTextView;
            final ImageView statusIconView;

            public CourseAttendViewHolder(View view) {
                super(view);
                courseNameView = (TextView) view.findViewById(R.id.course_name_attend_info);
                courseTimeView = (TextView) view.findViewById(R.id.course_time_attend_info);
                statusTextView = (TextView) view.findViewById(R.id.course_attend_status_text);
                statusIconView = (ImageView) view.findViewById(R.id.attend_status_attend_info);
            }
        }
    }
}
