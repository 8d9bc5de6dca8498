/*
 * Lets a teacher pick a date and one of their courses that meets on that date, then opens the
 * student list screen for taking attendance. onCreate wires the views and calls setTodayAsDate;
 * that method and the date picker both store the chosen day as GMT midnight millis and call
 * loadCoursesForDate. loadCoursesForDate filters the cached course response down to unexpired
 * role-1 courses with a weekly slot on that weekday, then passes the names and a
 * course-id-to-slots map to the course spinner; picking a course fills the time spinner. The
 * selectedCourseId, selectedDateMillis and selectedCourseTime fields are the shared state that
 * onClick reads when it adds the slot's start time to the date and starts the next screen.
 */
package com.dorvono.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.CourseBasicInfo;
import com.dorvono.protocol.GetCoursesResponse;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TakeAttdSelectCourseActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Used both to show the date and for the day-only GMT parse; onClick appends "-HH:mm" to it to
     * parse a date with a start time.
     */
    private final String dateFormatPattern = "dd-MM-yyyy";
    /**
     * Empty means no course is chosen, and onClick shows the select-course message instead of
     * continuing.
     */
    String selectedCourseId = "";
    String selectedCourseTime = "";
    /**
     * Midnight GMT of the chosen day in epoch millis; 0 means unset, and onClick rejects any value
     * of 0 or less.
     */
    long selectedDateMillis = 0;
    Spinner courseSpinner, courseTimeSpinner;
    Button takeAttendanceButton;
    TextView dateTextView;
    RelativeLayout selectDateLayout;
    LinearLayout courseTimeLayout;

    /**
     * Maps a Calendar DAY_OF_WEEK constant to the lowercase three-letter key used in weekly time
     * entries, e.g. Calendar.WEDNESDAY gives "wed"; any value outside SUNDAY..SATURDAY falls
     * through to "mon".
     */
    public static String toCalendarDayName(int day) {
        switch (day) {
            case Calendar.SUNDAY:
                return "sun";
            case Calendar.MONDAY:
                return "mon";
            case Calendar.TUESDAY:
                return "tue";
            case Calendar.WEDNESDAY:
                return "wed";
            case Calendar.THURSDAY:
                return "thu";
            case Calendar.FRIDAY:
                return "fri";
            case Calendar.SATURDAY:
                return "sat";
        }
        return "mon";
    }

    /**
     * Rebuilds both spinners for the day that holds date, which is expected to be GMT midnight
     * millis; the selected course and time are cleared first so nothing from the previous day
     * stays selected.
     */
    private void loadCoursesForDate(long date) {
        selectedCourseId = "";
        selectedCourseTime = "";
        ArrayList<CourseBasicInfo> courseBasicList = new ArrayList<>();
        HashMap<String, ArrayList<String>> hDayCourseTimeList = new HashMap<String, ArrayList<String>>();
        String uid = PreferenceStore.getUserId();
        GetCoursesResponse crsResponse = PreferenceStore.getCourseResponse(uid);
        // A GMT calendar matches the GMT midnight passed in; a local-zone calendar west of GMT
        // would read that instant as the previous evening and pick the wrong weekday.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(date);
        String currentWeekDay = toCalendarDayName(c.get(Calendar.DAY_OF_WEEK));
        if (Logger.isLoggable(Log.INFO))
            Logger.log("selected day is [" + currentWeekDay + "]");
        // Shows the empty state (placeholder item, hidden time row) before the cached data is
        // scanned, so a null or empty response leaves the screen in that state.
        populateCourseSpinner(courseBasicList,hDayCourseTimeList);
        populateTimeSpinner(new ArrayList<String>());

        if (crsResponse != null && crsResponse.getData() != null && crsResponse.getData().getCourses() != null) {
            for (int i = 0; i < crsResponse.getData().getCourses().size(); i++) {
                Course course = crsResponse.getData().getCourses().get(i);
                if (course != null && !TextUtils.isEmpty(course.getEndDate())) {

                    // endDate is read as an epoch-millis string and courses already past it are
                    // skipped; a non-numeric value throws NumberFormatException.
                    if (Long.parseLong(course.getEndDate()) > AppUtils.currentGmtMillis()) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Course name [" + course.getCourseName() + "] , id [" + course.getCourseId() + "]");

                        // Only courses with role 1 and at least one weekly slot are offered here.
                        if (course.getWeeklyTime() != null && course.getWeeklyTime().size() > 0 && course.getRole() == 1) {
                            ArrayList<String> dayCourseTimeList = new ArrayList<String>();
                            // Weekly time entries have the form "day-start-end"
                            for (int id = 0; id < course.getWeeklyTime().size(); id++) {
                                String strWeekTime = course.getWeeklyTime().get(id);
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("weekTime [" + strWeekTime + "]");
                                String dtArr[] = strWeekTime.split("-");
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("weekTime split [" + dtArr.length + "]");
                                // Entries that don't split into exactly three parts are skipped;
                                // "Mon-09:00-10:00" on a Monday becomes the item "09:00 - 10:00",
                                // since the day check ignores case.
                                if (dtArr != null && dtArr.length == 3) {
                                    String day = dtArr[0];
                                    String startTime = dtArr[1];
                                    String endTime = dtArr[2];
                                    if (day.toLowerCase().equalsIgnoreCase(currentWeekDay)) {
                                        String crsTime = startTime + " - " + endTime;
                                        if (Logger.isLoggable(Log.INFO))
                                            Logger.log("Time :: day [" + day + "], time [" + crsTime + "]");
                                        dayCourseTimeList.add(crsTime);
                                    }
                                }
                            }

                            // Courses with no slot on this weekday go into neither the list nor
                            // the map, so every listed course id has a slot list in the map.
                            if (dayCourseTimeList.size() > 0) {
                                // A repeated course id replaces the earlier map entry but adds a
                                // second spinner item.
                                hDayCourseTimeList.put(course.getCourseId(), dayCourseTimeList);
                                CourseBasicInfo courseBasicInfo = new CourseBasicInfo();
                                courseBasicInfo.setCourseId(course.getCourseId());
                                courseBasicInfo.setCourseName(course.getCourseName());
                                courseBasicList.add(courseBasicInfo);
                            }
                        }
                    }
                }
            }
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log("Attendance :: courseBasicList.size() [" + courseBasicList.size() + "], hDayCourseTimeList [" + hDayCourseTimeList.size() + "]");
        populateCourseSpinner(courseBasicList, hDayCourseTimeList);
    }

    /**
     * courseId comes from courseBasicList, which only holds courses put into the map, so the
     * lookup returns a non-null list.
     */
    private void showTimesForCourse(String courseId, HashMap<String, ArrayList<String>> hDayCourseTimeList) {
        populateTimeSpinner(hDayCourseTimeList.get(courseId));
    }

    /**
     * Opens the picker on the Calendar kept in the view's tag (the last chosen date) or on today.
     */
    private void showDatePicker(final View view) {
        final DateFormat format = new SimpleDateFormat(dateFormatPattern, Locale.US);
        Calendar c = Calendar.getInstance();
        if (view.getTag() != null)
            c = (Calendar) view.getTag();
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int date) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, date);
                // Dates more than one day ahead are rejected
                long millis = AppUtils.currentGmtMillis();
                // 86400000 ms is one day; c keeps the current time of day with the picked date, so
                // the check compares instants and past dates and today pass.
                millis += 86400000L;
                if (c.getTimeInMillis() < millis) {
                    dateTextView.setText(format.format(c.getTime()));
                    // The tag keeps the chosen Calendar so the next picker opens on it.
                    selectDateLayout.setTag(c);

                    // Formatting and reparsing with the day-only pattern drops the time of day and
                    // gives midnight GMT of the picked date, the form loadCoursesForDate and
                    // onClick expect.
                    selectedDateMillis = AppUtils.parseGmtDateMillis(format.format(c.getTime()), dateFormatPattern);
                    loadCoursesForDate(selectedDateMillis);
                } else {
                    AppUtils.showMessage(getResources().getString(R.string.dialog_fill_attendance_selectdate_title),
                            getResources().getString(R.string.dialog_fill_attendance_selectdate_msg),
                            2,
                            TakeAttdSelectCourseActivity.this);
                }
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePicker.setTitle(getResources().getString(R.string.course_start_date));
        datePicker.show();
    }

    /**
     * Same result as a picked date but for today and without the range check; onCreate calls it
     * only after every view field is set.
     */
    private void setTodayAsDate() {
        DateFormat format = new SimpleDateFormat(dateFormatPattern, Locale.US);
        Calendar c = Calendar.getInstance();
        dateTextView.setText(format.format(c.getTime()));
        this.selectDateLayout.setTag(c);
        selectedDateMillis = AppUtils.parseGmtDateMillis(format.format(c.getTime()), dateFormatPattern);
        loadCoursesForDate(selectedDateMillis);
    }


    /**
     * The listener and the preselection loop close over these lists, so spinner positions index
     * courseBasicList. When the list is empty only the placeholder text is shown, and selecting it
     * changes nothing.
     */
    private void populateCourseSpinner(final ArrayList<CourseBasicInfo> courseBasicList, final HashMap<String, ArrayList<String>> hDayCourseTimeList) {
        final ArrayList<String> courseListSpinner = new ArrayList<>();
        if (courseBasicList.size() > 0) {
            for (int i = 0; i < courseBasicList.size(); i++)
                courseListSpinner.add(courseBasicList.get(i).getCourseName());
        } else
            courseListSpinner.add(getResources().getString(R.string.toast_no_course_for_selected_date));
        final ArrayAdapter<String> codeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, courseListSpinner);
        courseSpinner.setAdapter(codeAdapter);

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Guards the placeholder item, whose position 0 is outside an empty
                // courseBasicList.
                if (pos >= 0 && pos < courseBasicList.size()) {
                    CourseBasicInfo cInfo = courseBasicList.get(pos);
                    selectedCourseId = cInfo.getCourseId();

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("Clicked groupName : " + cInfo.getCourseName() + ", selectedCourseId : " + selectedCourseId);

                    showTimesForCourse(selectedCourseId, hDayCourseTimeList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("SelectCourseSpinner onNothingSelected");
            }
        });

        if (Logger.isLoggable(Log.INFO))
            Logger.log("pre selectedCourseId : " + selectedCourseId);
        // Selects the course passed in by the caller if it is found among the spinner items.
        String callerCourseId = getIntent().getStringExtra("extra_course_id");
        // Reads the intent extra and not selectedCourseId, which loadCoursesForDate has already
        // cleared; if the id appears more than once, the last match wins.
        if (!TextUtils.isEmpty(callerCourseId)) {
            int crsPosition = -1;
            for (int i = 0; i < courseBasicList.size(); i++)
                if (callerCourseId.equals(courseBasicList.get(i).getCourseId()))
                    crsPosition = i;
            if (Logger.isLoggable(Log.INFO))
                Logger.log("pre crsPosition : " + crsPosition);
            if (crsPosition >= 0) {
                courseSpinner.setSelection(crsPosition);
            }
        }
    }

    /**
     * The time spinner is shown only when a course has more than one slot; otherwise it is hidden
     * and no slot is selected.
     */
    private void populateTimeSpinner(final ArrayList<String> timesList) {
        // With one slot, selectedCourseTime stays "" and onClick sends the date at midnight GMT
        // without adding a start time.
        if (timesList.size() > 1) {
            this.courseTimeLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<String> codeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, timesList);
            courseTimeSpinner.setAdapter(codeAdapter);
            courseTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    String item = (String) arg0.getAdapter().getItem(pos);
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("Clicked course time : " + item);
                    // pos indexes timesList because the adapter was built from that same list.
                    selectedCourseTime = timesList.get(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("CourseTimeSpinner onNothingSelected");
                }
            });
        } else {
            this.courseTimeLayout.setVisibility(View.GONE);
            selectedCourseTime = "";
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the context only above API 25 (N_MR1); older versions
        // keep newBase unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onClick(View v) {
        // The date row is a RelativeLayout registered in onCreate, so it arrives here like a
        // button.
        if (v.getId() == R.id.btn_select_date_tk_attedns_teacher) {
            showDatePicker(v);
        } else if (v.getId() == R.id.btn_take_attendance_teacher) {

            // The network check comes before validation, so without a connection no missing-field
            // message is shown.
            if (!NetworkHelper.isNetworkAvailable(this)) {
                NetworkHelper.showNoInternetDialog(this);
                return;
            }

            if (Logger.isLoggable(Log.INFO))
                Logger.log("selectedCourseId [" + selectedCourseId + "] , selectedDateMillis [" + selectedDateMillis + "], selectedCourseTime [" + selectedCourseTime + "]");
            if (TextUtils.isEmpty(selectedCourseId)) {
                AppUtils.showMessage("", getResources().getString(R.string.select_course), 2, this);
            } else if (selectedDateMillis <= 0) {
                AppUtils.showMessage("", getResources().getString(R.string.select_date), 2, this);
            } else {
                // Add the start of the chosen course time to the selected date
                if (!TextUtils.isEmpty(selectedCourseTime)) {
                    // A slot string such as "09:00 - 10:00" splits into "09:00 " and " 10:00";
                    // only the start part is used.
                    String timeAr[] = selectedCourseTime.split("-");
                    if (timeAr != null && timeAr.length == 2) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("selectedCourseTime start [" + timeAr[0] + "], end [" + timeAr[1] + "]");
                        String strDate = AppUtils.formatGmtTime(selectedDateMillis, dateFormatPattern);
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("strDate [" + strDate + "]");
                        // This gives a string like "dd-MM-yyyy-09:00 ", which matches the pattern
                        // parsed on the next step.
                        String strDateWithTime = strDate + "-" + timeAr[0];
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("strDateWithTime [" + strDateWithTime + "]");
                        // Overwrites the field; a second tap formats it back to the day and adds
                        // the same start again, so the value stays the same.
                        selectedDateMillis = AppUtils.parseGmtDateMillis(strDateWithTime, dateFormatPattern + "-HH:mm");
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("selectedDateMillis with crs time [" + selectedDateMillis + "]");
                    }
                }
                // The next screen receives the course id and the date (with start time if a slot
                // was chosen) as epoch millis.
                Intent intent = new Intent(this, TakeAttdStudentsListActivity.class);
                intent.putExtra("extra_course_id", selectedCourseId);
                intent.putExtra("extra_time", selectedDateMillis);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_attendance_selectcourse_teacher_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        courseSpinner = (Spinner) findViewById(R.id.spinner_select_course_tk_attedns_teacher);
        courseTimeSpinner = (Spinner) findViewById(R.id.spinner_course_time_tk_attedns_teacher);
        courseTimeLayout = (LinearLayout) findViewById(R.id.course_time_linear_tk_attedns_teacher);
        dateTextView = (TextView) findViewById(R.id.text_select_date_tk_attedns);
        selectDateLayout = (RelativeLayout) findViewById(R.id.btn_select_date_tk_attedns_teacher);
        selectDateLayout.setOnClickListener(this);
        takeAttendanceButton = (Button) findViewById(R.id.btn_take_attendance_teacher);
        takeAttendanceButton.setOnClickListener(this);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This value is soon cleared by loadCoursesForDate; the course is still preselected
            // because populateCourseSpinner reads the same extra.
            selectedCourseId = bundle.getString("extra_course_id");
        }
        setTodayAsDate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
