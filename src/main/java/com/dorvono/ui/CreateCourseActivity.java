package com.dorvono.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.AddCourseResponse;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.DivisionsResponse;
import com.dorvono.protocol.StandardsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Creates or edits a course ("extra_course_or_group" 1) or a group (2); "extra_course_object" is
 * the one to edit. A course has start and end dates and weekly time slots ("day-HH:mm-HH:mm"), a
 * group has neither. The saved course goes back as result 3 in "extra_course_object".
 */
public class CreateCourseActivity extends AppCompatActivity implements View.OnClickListener {

    EditText nameInput, descriptionInput, locationInput, startDateInput, endDateInput, slotStartInput, slotEndInput;
    Spinner standardSpinner, divisionSpinner, daySpinner;
    TextView weeklyTimeText;
    int courseOrGroup = 1;
    Course course;
    /**
     * Dates as GMT milliseconds: the start of the first day and the end of the last day; 0 = unset.
     */
    long startDateMillis = 0, endDateMillis = 0;
    ArrayList<String> weeklyTimes = new ArrayList<>();
    ArrayList<String> standards = new ArrayList<>();
    ArrayList<String> divisions = new ArrayList<>();
    /**
     * Day keys of the weekly slots, as the timetable reads them.
     */
    final String[] dayKeys = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    ProgressDialog progressDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseOrGroup = extras.getInt("extra_course_or_group", 1);
            course = (Course) extras.getSerializable("extra_course_object");
        }
        if (course != null)
            setTitle(courseOrGroup == 1 ? R.string.edit_course : R.string.edit_group);
        else
            setTitle(courseOrGroup == 1 ? R.string.create_course_title : R.string.create_group_title);

        nameInput = (EditText) findViewById(R.id.create_course_name);
        descriptionInput = (EditText) findViewById(R.id.create_course_description);
        locationInput = (EditText) findViewById(R.id.create_course_location);
        standardSpinner = (Spinner) findViewById(R.id.create_course_standard_spinner);
        divisionSpinner = (Spinner) findViewById(R.id.create_course_division_spinner);
        startDateInput = (EditText) findViewById(R.id.create_course_start_date);
        endDateInput = (EditText) findViewById(R.id.create_course_end_date);
        daySpinner = (Spinner) findViewById(R.id.create_course_day_spinner);
        slotStartInput = (EditText) findViewById(R.id.create_course_slot_start);
        slotEndInput = (EditText) findViewById(R.id.create_course_slot_end);
        weeklyTimeText = (TextView) findViewById(R.id.create_course_weekly_time);

        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        slotStartInput.setOnClickListener(this);
        slotEndInput.setOnClickListener(this);
        findViewById(R.id.create_course_add_slot).setOnClickListener(this);
        findViewById(R.id.create_course_clear_slots).setOnClickListener(this);
        // Groups have no dates and no weekly time.
        findViewById(R.id.create_course_schedule_layout).setVisibility(courseOrGroup == 1 ? View.VISIBLE : View.GONE);

        ArrayList<String> dayNames = new ArrayList<>();
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
            dayNames.add(shortWeekdays[day]);
        daySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dayNames));

        String selectedStandard = null;
        if (course != null) {
            nameInput.setText(course.getCourseName());
            descriptionInput.setText(course.getDescription());
            locationInput.setText(course.getLocation());
            selectedStandard = course.getStandard();
            if (!TextUtils.isEmpty(course.getStartDate())) {
                startDateMillis = Long.parseLong(course.getStartDate());
                startDateInput.setText(AppUtils.formatGmtTime(startDateMillis, "dd-MM-yyyy"));
            }
            if (!TextUtils.isEmpty(course.getEndDate())) {
                endDateMillis = Long.parseLong(course.getEndDate());
                endDateInput.setText(AppUtils.formatGmtTime(endDateMillis, "dd-MM-yyyy"));
            }
            if (course.getWeeklyTime() != null)
                weeklyTimes.addAll(course.getWeeklyTime());
        }
        showWeeklyTimes();
        setSpinnerValues(standardSpinner, standards, new ArrayList<String>(), selectedStandard);
        setSpinnerValues(divisionSpinner, divisions, new ArrayList<String>(), course != null ? course.getDivision() : null);
        standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String standard = standards.get(position);
                if (TextUtils.isEmpty(standard))
                    setSpinnerValues(divisionSpinner, divisions, new ArrayList<String>(), null);
                else
                    loadDivisions(standard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (NetworkHelper.isNetworkAvailable(this))
            loadStandards(selectedStandard);
    }

    /**
     * Row 0 is empty (no standard or division); selected is chosen when it is among the rows, and
     * an edited course's own value is kept as a row even when the school no longer lists it.
     */
    private void setSpinnerValues(Spinner spinner, ArrayList<String> values, List<String> rows, String selected) {
        values.clear();
        values.add("");
        values.addAll(rows);
        if (!TextUtils.isEmpty(selected) && !values.contains(selected))
            values.add(selected);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(values)));
        if (!TextUtils.isEmpty(selected))
            spinner.setSelection(values.indexOf(selected));
    }

    private void loadStandards(final String selected) {
        ApiClient.getService().getStandards(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserId())
                .enqueue(new Callback<StandardsResponse>() {
                    @Override
                    public void onResponse(Call<StandardsResponse> call, Response<StandardsResponse> response) {
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null && response.body().getData().getStandards() != null) {
                            setSpinnerValues(standardSpinner, standards, response.body().getData().getStandards(), selected);
                        }
                    }

                    @Override
                    public void onFailure(Call<StandardsResponse> call, Throwable t) {
                        Logger.log("getStandards onFailure : " + t.getMessage());
                    }
                });
    }

    private void loadDivisions(final String standard) {
        ApiClient.getService().getDivision(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserId(), standard)
                .enqueue(new Callback<DivisionsResponse>() {
                    @Override
                    public void onResponse(Call<DivisionsResponse> call, Response<DivisionsResponse> response) {
                        if (!standard.equals(standards.get(Math.max(0, standardSpinner.getSelectedItemPosition()))))
                            return;
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null && response.body().getData().getDivisions() != null) {
                            String selected = course != null && standard.equals(course.getStandard()) ? course.getDivision() : null;
                            setSpinnerValues(divisionSpinner, divisions, response.body().getData().getDivisions(), selected);
                        }
                    }

                    @Override
                    public void onFailure(Call<DivisionsResponse> call, Throwable t) {
                        Logger.log("getDivision onFailure : " + t.getMessage());
                    }
                });
    }

    private void showWeeklyTimes() {
        weeklyTimeText.setText(TextUtils.join(", ", weeklyTimes));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.create_course_start_date || id == R.id.create_course_end_date) {
            showDatePicker(id == R.id.create_course_start_date);
        } else if (id == R.id.create_course_slot_start || id == R.id.create_course_slot_end) {
            showTimePicker((EditText) view);
        } else if (id == R.id.create_course_add_slot) {
            String start = slotStartInput.getText().toString();
            String end = slotEndInput.getText().toString();
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                AppUtils.showMessage("", getResources().getString(R.string.add_start_time_n_and_time), 2, this);
            } else if (end.compareTo(start) <= 0) {
                AppUtils.showMessage("", getResources().getString(R.string.start_time_must_be_grater_then_end_date), 2, this);
            } else {
                String slot = dayKeys[daySpinner.getSelectedItemPosition()] + "-" + start + "-" + end;
                if (!weeklyTimes.contains(slot))
                    weeklyTimes.add(slot);
                showWeeklyTimes();
            }
        } else if (id == R.id.create_course_clear_slots) {
            weeklyTimes.clear();
            showWeeklyTimes();
        }
    }

    /**
     * The day is kept as GMT midnight (start) or GMT end of day (end), as course dates are compared
     * with AppUtils.currentGmtMillis.
     */
    private void showDatePicker(final boolean isStart) {
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long shown = isStart ? startDateMillis : endDateMillis;
        if (shown > 0)
            current.setTimeInMillis(shown);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar selected = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                selected.clear();
                selected.set(year, month, day);
                if (isStart) {
                    AppUtils.setStartOfDayGmt(selected);
                    startDateMillis = selected.getTimeInMillis();
                    startDateInput.setText(AppUtils.formatGmtTime(startDateMillis, "dd-MM-yyyy"));
                } else {
                    AppUtils.setEndOfDayGmt(selected);
                    endDateMillis = selected.getTimeInMillis();
                    endDateInput.setText(AppUtils.formatGmtTime(endDateMillis, "dd-MM-yyyy"));
                }
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTimePicker(final EditText input) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                input.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, 9, 0, true).show();
    }

    private void submitCourse() {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            AppUtils.showMessage("", getResources().getString(R.string.add_title), 2, this);
            return;
        }
        if (courseOrGroup == 1) {
            if (startDateMillis <= 0 || endDateMillis <= 0) {
                AppUtils.showMessage("", getResources().getString(R.string.select_date), 2, this);
                return;
            } else if (endDateMillis < startDateMillis) {
                AppUtils.showMessage("", getResources().getString(R.string.start_time_must_be_grater_then_end_date), 2, this);
                return;
            } else if (weeklyTimes.size() == 0) {
                AppUtils.showMessage("", getResources().getString(R.string.create_course_need_weekly_time), 2, this);
                return;
            }
        }
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }
        Course saved = course != null ? course : new Course();
        saved.setCourseName(nameInput.getText().toString().trim());
        saved.setDescription(descriptionInput.getText().toString().trim());
        saved.setLocation(locationInput.getText().toString().trim());
        saved.setStandard(standards.get(Math.max(0, standardSpinner.getSelectedItemPosition())));
        saved.setDivision(divisions.get(Math.max(0, divisionSpinner.getSelectedItemPosition())));
        if (courseOrGroup == 1) {
            saved.setStartDate(String.valueOf(startDateMillis));
            saved.setEndDate(String.valueOf(endDateMillis));
            saved.setWeeklyTime(new ArrayList<>(weeklyTimes));
        } else if (saved.getWeeklyTime() == null) {
            saved.setWeeklyTime(new ArrayList<String>());
        }
        saved.setCourse(courseOrGroup == 1);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("Course to save : " + saved);
        if (course != null)
            updateCourse(saved);
        else
            createCourse(saved);
    }

    private void createCourse(final Course newCourse) {
        showProgress();
        ApiClient.getService().addCourse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), newCourse)
                .enqueue(new Callback<AddCourseResponse>() {
                    @Override
                    public void onResponse(Call<AddCourseResponse> call, Response<AddCourseResponse> response) {
                        hideProgress();
                        if (!response.isSuccessful() || response.body() == null)
                            return;
                        if (!ResponseStatus.isNotOk("", response.body().getStatus()) && response.body().getData() != null) {
                            newCourse.setCourseId(response.body().getData().getCourseId());
                            // The creator's own role in a new course.
                            newCourse.setRole(1);
                            finishWithCourse(newCourse);
                        } else if (response.body().getStatus() == 413) {
                            AppUtils.showMessage("", response.body().getMessage(), 2, CreateCourseActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCourseResponse> call, Throwable t) {
                        hideProgress();
                        showFailure();
                    }
                });
    }

    private void updateCourse(final Course editedCourse) {
        showProgress();
        ApiClient.getService().updateCourse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), editedCourse.getCourseId(), editedCourse)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        hideProgress();
                        if (!response.isSuccessful() || response.body() == null)
                            return;
                        if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                            finishWithCourse(editedCourse);
                        } else if (response.body().getStatus() == 413) {
                            AppUtils.showMessage("", response.body().getMessage(), 2, CreateCourseActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        hideProgress();
                        showFailure();
                    }
                });
    }

    /**
     * The stored course list is fetched again for the other screens, and the course goes back as
     * result 3.
     */
    private void finishWithCourse(Course savedCourse) {
        AppUtils.requestOnlineCourses(PreferenceStore.getUserId());
        Toast.makeText(this, getResources().getString(R.string.create_course_saved), Toast.LENGTH_SHORT).show();
        AppUtils.hideKeyboard(this);
        Intent data = new Intent();
        data.putExtra("extra_course_object", savedCourse);
        setResult(3, data);
        finish();
    }

    private void showFailure() {
        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n"
                + getResources().getString(R.string.check_internet_connection), 1, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_course, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            submitCourse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgress() {
        if (!AppUtils.isActivityGone(this)) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            progressDialog = null;
        }
    }
}
