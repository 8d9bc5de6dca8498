/*
 * Lets a teacher fill in an exam form and either create a new exam or update an existing one on
 * the server. onCreate wires the views and spinners, and when an exam arrives in the launching
 * intent it switches to edit mode and calls populateForm. Pickers and spinners keep the shared
 * fields startDateMillis, startTimeOffsetMillis, hours, minutes and courseId in step with the
 * visible inputs. On the done action, submitExam validates the form, copies it into the exam
 * through fillExamFromForm, then calls createExam or updateExam depending on whether the exam
 * already has an id. A successful call returns the exam to the caller as an activity result and
 * finishes.
 */
package com.dorvono.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvono.R;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.CourseBasicInfo;
import com.dorvono.protocol.CreateExamResponse;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Post;
import com.rengwuxian.materialedittext.MaterialEditText;

import com.dorvono.network.ApiClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import app.storage.PostStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.RangeInputFilter;
import app.util.ResponseStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Form screen whose fields hold the picked values between user actions; the text inputs hold only
 * what is displayed, except where submitExam reads them directly.
 */
public class CreateExamActivity extends AppCompatActivity implements View.OnClickListener {
    Spinner courseSpinner, hoursSpinner, minutesSpinner;
    TextView titleInput, descriptionInput, startDateInput, startTimeInput, totalMarksInput, minMarksInput;
    /**
     * Start of the exam day in milliseconds. It starts as the current time and is replaced by a
     * GMT date parsed from the dd-MM-yyyy text whenever a date is picked or an edited exam is
     * loaded.
     */
    long startDateMillis = System.currentTimeMillis();
    /**
     * Milliseconds after the start of the day; the exam start sent to the server is
     * startDateMillis plus this value. For example, 09:30 gives 9*3600000 + 30*60000 = 34,200,000.
     */
    long startTimeOffsetMillis = 0;
    /**
     * Duration parts, written only by the hours and minutes spinner listeners and combined by
     * toMinutes.
     */
    int minutes = 0, hours = 0;
    /**
     * Stays null for a new exam until fillExamFromForm creates one; in edit mode it is the exam
     * passed in, so its existing id is kept.
     */
    Exam exam;
    /**
     * Kept so a toast still on screen is cancelled before the next warning is shown.
     */
    Toast toast;
    ProgressDialog progressDialog;
    /**
     * Sent unchanged for new exams; populateForm replaces it with the edited exam's own status.
     */
    String resultStatus = "unpublish";
    /**
     * courseId is set by the course spinner listener or by populateForm. courseName is used only
     * in onCreate to choose and lock the spinner entry.
     */
    String courseId, courseName;

    /**
     * Total duration in minutes, for example 2 hours and 30 minutes gives 150.
     */
    private int toMinutes(int h, int m) {
        return h * 60 + m;
    }

    /**
     * Posts a new exam and, on success, stores it locally, shows it in the calendar list and
     * returns it to the caller.
     */
    private void createExam(final Exam exam) {
        // Without a connection the request is never sent and no progress dialog is shown.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }
        showProgress();
        ApiClient.getService().addExamResponse(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), exam)
                .enqueue(new Callback<CreateExamResponse>() {
                    @Override
                    public void onResponse(Call<CreateExamResponse> call, Response<CreateExamResponse> response) {
                        // The dialog is dismissed before any check, so a failed or empty response
                        // also clears it.
                        hideProgress();
                        // An unsuccessful HTTP response or an empty body is ignored without a
                        // message.
                        if (!response.isSuccessful() || response.body() == null)
                            return;

                        // Success requires ResponseStatus.isNotOk to report false and a data
                        // object carrying the new id.
                        if (!ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null) {
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("Exam Created");
                            }
                            // The id from the server is set before examToPost so that the local
                            // post and the returned exam both carry it.
                            exam.setExamId(response.body().getData().getId());
                            Post post = ExamListActivity.examToPost(exam);
                            PostStore.getInstance().insertOrUpdatePost(post.getPostId(), post, PreferenceStore.getUserId());
                            // Slot 1 of AttachConstants.dialogs is read as a FeatureTabActivity.
                            // The calendar list is updated only when that activity and its adapter
                            // exist, and the new post is put at position 0 so it appears first.
                            FeatureTabActivity featureTabActivity = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                            if (featureTabActivity != null && featureTabActivity.getCalendarFragment().eventAdapter != null) {
                                featureTabActivity.getCalendarFragment().eventAdapter.insertEvent(0, post);
                                featureTabActivity.getCalendarFragment().refreshEvents();
                            }
                            Toast.makeText(CreateExamActivity.this, getResources()
                                    .getString(R.string.exam_create_success), Toast.LENGTH_SHORT).show();

                            AppUtils.hideKeyboard(CreateExamActivity.this);
                            Intent intent = new Intent();
                            intent.putExtra("extra_exam_object", exam);
                            // Result code 15 marks a created exam; updateExam uses 16. The caller
                            // can read the exam back from extra_exam_object.
                            setResult(15, intent);
                            finish();
                        } else if (response.body().getStatus() == 413) {
                            AppUtils.showMessage("", response.body().getMessage(), 2, CreateExamActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateExamResponse> call, Throwable t) {
                        // Any transport failure shows a generic error that also asks the user to
                        // check the connection.
                        hideProgress();
                        AppUtils.showMessage("", getResources()
                                .getString(R.string.alert_something_wrong) + "\n" +
                                getResources().getString(R.string.check_internet_connection), 1, CreateExamActivity.this);
                    }
                });
    }

    /**
     * Sends the edited exam under its existing id. On success it returns the exam with result code
     * 16; it has no local post or calendar update, unlike createExam.
     */
    private void updateExam(final Exam exam, String id) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }
        showProgress();
        ApiClient.getService().updateExamResponse(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), id, exam)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        hideProgress();
                        if (!response.isSuccessful() || response.body() == null)
                            return;

                        // Here the server message is passed to ResponseStatus.isNotOk as well as
                        // the status, while createExam passes an empty message.
                        if (ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                            if (response.body().getStatus() == 413) {
                                AppUtils.showMessage("", response.body().getMessage(), 2, CreateExamActivity.this);
                            }
                            return;
                        }
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("Exam updated");
                        }
                        Toast.makeText(CreateExamActivity.this, getResources()
                                .getString(R.string.exam_edit_success), Toast.LENGTH_SHORT).show();

                        AppUtils.hideKeyboard(CreateExamActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("extra_exam_object", exam);
                        setResult(16, intent);
                        finish();
                    }

                    // A failed update hides the progress dialog and shows a generic error.
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        hideProgress();
                        AppUtils.showMessage("", getResources()
                                .getString(R.string.alert_something_wrong) + "\n" +
                                getResources().getString(R.string.check_internet_connection), 1, CreateExamActivity.this);
                    }
                });
    }

    /**
     * Runs the checks in order and stops at the first failure with one message. Only when all of
     * them pass does it build the exam and choose update or create.
     */
    private void submitExam() {
        // Position 0 is the "select course" placeholder that onCreate inserts, so a real course
        // has to be picked.
        if (courseSpinner.getSelectedItemPosition() <= 0) {
            AppUtils.showMessage("", getResources().getString(R.string.select_course_group_name), 2, this);
        } else if (TextUtils.isEmpty(titleInput.getText().toString())) {
            AppUtils.showMessage("", getResources().getString(R.string.add_exam_name), 2, this);
        } else if (TextUtils.isEmpty(startDateInput.getText().toString())) {
            AppUtils.showMessage("", getResources().getString(R.string.add_exam_date), 2, this);
        } else if (TextUtils.isEmpty(startTimeInput.getText().toString())) {
            AppUtils.showMessage("", getResources().getString(R.string.add_exam_time), 2, this);
        } else if (toMinutes(hours, minutes) <= 0) {
            AppUtils.showMessage("", getResources().getString(R.string.add_valid_duration), 2, this);
        } else if (TextUtils.isEmpty(totalMarksInput.getText().toString()) || (Integer.parseInt(totalMarksInput.getText().toString()) <= 0)) {
            AppUtils.showMessage("", getResources().getString(R.string.add_valid_total_marks), 2, this);
        } else if (!TextUtils.isEmpty(minMarksInput.getText().toString()) &&
                (Integer.parseInt(totalMarksInput.getText().toString()) < Integer.parseInt(minMarksInput.getText().toString()))) {
            AppUtils.showMessage("", getResources().getString(R.string.min_marks_must_be_less_then_total_marks), 2, this);
        } else {
            fillExamFromForm();
            // A non-empty exam id means the exam came from the intent in edit mode; a new Exam
            // from fillExamFromForm has none.
            if (!TextUtils.isEmpty(exam.getExamId())) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Exam to edit : " + exam.toString());
                }
                updateExam(exam, exam.getExamId());
            } else {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Exam to create : " + exam.toString());
                }
                createExam(exam);
            }
        }
    }

    /**
     * Opens a date dialog that starts on the current startDateMillis and keeps the user from
     * scrolling to a day before today.
     */
    private void showDatePicker() {
        final Calendar nowCal = Calendar.getInstance();
        final int currentYear = nowCal.get(Calendar.YEAR);
        final int currentMonth = nowCal.get(Calendar.MONTH);
        final int currentDay = nowCal.get(Calendar.DAY_OF_MONTH);
        // The formatter and the selected calendar both use GMT, so the dd-MM-yyyy text and the
        // parsed startDateMillis describe the same day.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar myCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(startDateInput.getText().toString()))
            myCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        myCalendar.setTimeInMillis(startDateMillis);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar selectedCal = Calendar.getInstance();
                        selectedCal.setTimeZone(TimeZone.getTimeZone("GMT"));
                        selectedCal.set(year, month, day);
                        startDateInput.setText(formatter.format(selectedCal.getTime()));
                        // The date text is parsed back rather than taken from selectedCal, so
                        // startDateMillis comes from the day alone, in the same way as in
                        // populateForm.
                        startDateMillis = AppUtils.parseGmtDateMillis(startDateInput
                                .getText().toString(), "dd-MM-yyyy");
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("selected mExamStartDateMillis : " + startDateMillis);
                        }
                        // reset start time
                        Calendar timeCal = Calendar.getInstance();
                        // Picking a new date sets the time tag to 00:00, so the next time dialog
                        // opens at midnight.
                        timeCal.set(Calendar.HOUR_OF_DAY, 0);
                        timeCal.set(Calendar.MINUTE, 0);
                        timeCal.set(Calendar.SECOND, 0);
                        // reset tag with 00:00 time
                        startTimeInput.setTag(timeCal);
                        startTimeInput.setText("");
                        // reset selected exam date time with 00:00
                        startTimeOffsetMillis = (timeCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000)
                                + (timeCal.get(Calendar.MINUTE) * 60 * 1000);
                    }
                },
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
        ) {
            @Override
            public void onDateChanged(DatePicker picker, int year, int month, int day) {
                if (toast != null)
                    toast.cancel();
                // The toast is rebuilt on every change but is shown only when the date is reset.
                toast = Toast.makeText(CreateExamActivity.this, getResources().getString(R.string.invalid_start_date), Toast.LENGTH_SHORT);
                if (year < currentYear) {
                    picker.updateDate(currentYear, currentMonth, currentDay);
                    toast.show();
                }

                if (month < currentMonth) {
                    if (year == currentYear) {
                        picker.updateDate(currentYear, currentMonth, currentDay);
                        toast.show();
                    }
                }

                if (day < currentDay) {
                    if (month == currentMonth && year == currentYear) {
                        picker.updateDate(currentYear, currentMonth, currentDay);
                        toast.show();
                    }
                }
            }
        };
        datePickerDialog.setTitle(getResources().getString(R.string.select_exam_date));
        datePickerDialog.show();
    }

    /**
     * Opens a time dialog that starts at the time stored in the input's tag, or at the current
     * time when there is no tag.
     */
    private void showTimePicker() {
        Calendar cal = Calendar.getInstance();
        Object sTag = startTimeInput.getTag();
        if (sTag != null)
            cal = (Calendar) sTag;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int month = cal.get(Calendar.MONTH);
        final int year = cal.get(Calendar.YEAR);

        TimePickerDialog timePickerDialog = new TimePickerDialog(CreateExamActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // These locals shadow the fields, so a rejected time leaves the stored
                        // offset unchanged.
                        long startDateMillis = CreateExamActivity.this.startDateMillis;
                        long startTimeOffsetMillis = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
                        Calendar selectedCal = Calendar.getInstance();
                        selectedCal.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // The candidate start is the chosen day plus the time of day, for example
                        // day millis plus 14:00, that is 50,400,000.
                        selectedCal.setTimeInMillis(startDateMillis + startTimeOffsetMillis);
                        String selectedDateTime = AppUtils.formatGmtTime(selectedCal
                                .getTimeInMillis(), "dd-MM-yyyy, HH:mm");
                        // The GMT date and time is formatted as text and parsed back through
                        // AppUtils.parseDateMillis before it is compared with the current time.
                        long selectedDateTimeMillis = AppUtils.parseDateMillis(selectedDateTime, "dd-MM-yyyy, HH:mm", false);
                        // A start at or after the current moment is accepted and stored; an
                        // earlier one shows a warning and opens the dialog again.
                        if (selectedDateTimeMillis >= System.currentTimeMillis()) {
                            startTimeInput.setText(AppUtils.formatTime12h(hourOfDay, minute));
                            CreateExamActivity.this.startTimeOffsetMillis = startTimeOffsetMillis;
                            // update calendar time with selected time
                            Calendar newCal = Calendar.getInstance();
                            newCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            newCal.set(Calendar.MINUTE, minute);
                            newCal.set(Calendar.DAY_OF_MONTH, day);
                            newCal.set(Calendar.MONTH, month);
                            newCal.set(Calendar.YEAR, year);
                            // reset tag with new time
                            startTimeInput.setTag(newCal);
                        } else {
                            if (toast != null)
                                toast.cancel();
                            toast = Toast.makeText(CreateExamActivity.this, getResources().getString(R.string.invalid_time), Toast.LENGTH_SHORT);
                            toast.show();
                            // Reopening from inside the listener lets the user pick again right
                            // away; the loop ends only when a valid time is chosen or the dialog
                            // is dismissed.
                            showTimePicker();
                        }
                    }
                }, hour, min, false);
        timePickerDialog.setTitle(getResources().getString(R.string.select_start_hour));
        timePickerDialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT > 25) {
            String langCode = PreferenceStore.getString2("key_language_support", "");
            Context newBase = LocaleUtils.setLocale(base, langCode);
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        if (TextUtils.isEmpty(titleInput.getText().toString()) && TextUtils.isEmpty(descriptionInput.getText().toString())
                && TextUtils.isEmpty(startDateInput.getText().toString())
                && TextUtils.isEmpty(startTimeInput.getText().toString())
                && TextUtils.isEmpty(totalMarksInput.getText().toString())
                && courseSpinner.getSelectedItemPosition() == 0 && minutesSpinner.getSelectedItemPosition() == 0 && hoursSpinner.getSelectedItemPosition() == 0) {
            finish();
        } else {
            // The dialog cannot be cancelled from outside, so the user has to choose yes to leave
            // or no to stay.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            dialog.setMessage(getResources().getString(R.string.discard_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            submitExam();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts a stored duration back to spinner positions. The hours position is the whole hours,
     * and the minutes are rounded up to a 5-minute step at positions 1 to 11. For example, 95
     * minutes gives hours 1 and minutes position 7 (the 31 to 35 minute step).
     */
    private void setDurationSpinners(int totalMinutes) {
        // The hours position assumes the hours spinner lists whole hours from 0, so the position
        // equals the hour count.
        int h = totalMinutes / 60;
        int m = totalMinutes % 60;

        hoursSpinner.setSelection(h);
        if (m > 0 && m <= 5) {
            minutesSpinner.setSelection(1);
        } else if (m > 5 && m <= 10) {
            minutesSpinner.setSelection(2);
        } else if (m > 10 && m <= 15) {
            minutesSpinner.setSelection(3);
        } else if (m > 15 && m <= 20) {
            minutesSpinner.setSelection(4);
        } else if (m > 20 && m <= 25) {
            minutesSpinner.setSelection(5);
        } else if (m > 25 && m <= 30) {
            minutesSpinner.setSelection(6);
        } else if (m > 30 && m <= 35) {
            minutesSpinner.setSelection(7);
        } else if (m > 35 && m <= 40) {
            minutesSpinner.setSelection(8);
        } else if (m > 40 && m <= 45) {
            minutesSpinner.setSelection(9);
        } else if (m > 45 && m <= 50) {
            minutesSpinner.setSelection(10);
        } else if (m > 50 && m <= 55) {
            minutesSpinner.setSelection(11);
        } else
            minutesSpinner.setSelection(0);
    }

    /**
     * Nothing is shown once the activity is gone, and a null dialog from AppHelper is skipped.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone(CreateExamActivity.this)) {
            progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (progressDialog != null)
                progressDialog.show();
        }
    }

    /**
     * The reference is cleared in finally even if dismiss throws, so the next showProgress always
     * creates a new dialog.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Copies the form into the exam, creating one when it is null. In edit mode the same object is
     * updated in place, so its id and any fields not shown on the form are kept.
     */
    private void fillExamFromForm() {
        if (exam == null)
            exam = new Exam();

        exam.setName(titleInput.getText().toString());
        exam.setDetails(descriptionInput.getText().toString());
        exam.setTotalMarks(totalMarksInput.getText().toString());
        exam.setMinMarks(minMarksInput.getText().toString());
        // The duration and start time are sent as decimal strings, for example "150" minutes and
        // the start milliseconds as text.
        exam.setDuration(String.valueOf(toMinutes(hours, minutes)));
        exam.setCourseId(courseId);
        exam.setResultStatus(resultStatus);
        // The start is day millis plus the time-of-day offset, so picking a new date without
        // picking a new time gives midnight of that day.
        exam.setStartTime(String.valueOf(startDateMillis + startTimeOffsetMillis));
    }

    /**
     * Fills the form from an exam being edited and rebuilds the date, offset, time tag and
     * duration fields from its stored start time.
     */
    private void populateForm(Exam exam) {
        if (exam == null)
            return;

        titleInput.setText(exam.getName());
        descriptionInput.setText(exam.getDetails());
        totalMarksInput.setText(exam.getTotalMarks());
        minMarksInput.setText(exam.getMinMarks());
        resultStatus = exam.getResultStatus();
        courseId = exam.getCourseId();
        if (!TextUtils.isEmpty(exam.getStartTime())) {
            startDateInput.setText(AppUtils
                    .formatGmtTime(Long.parseLong(exam.getStartTime()), "dd-MM-yyyy"));
            // Formatting to dd-MM-yyyy and parsing back drops the time of day, which leaves GMT
            // midnight of the exam day.
            startDateMillis = AppUtils
                    .parseGmtDateMillis(startDateInput.getText().toString(), "dd-MM-yyyy");
            String endTime = AppUtils.formatGmtTime(Long
                    .parseLong(exam.getStartTime()), "HH:mm");
            // A start at exactly 00:00 leaves the time input empty, so submitExam asks for a time
            // before an edit can be saved.
            if (!endTime.equalsIgnoreCase("00:00")) {
                startTimeInput.setText(AppUtils
                        .formatGmtTime(Long.parseLong(exam.getStartTime()), "hh:mm aaa"));
            }
            // fetch and store exam date time offset here
            startTimeOffsetMillis = AppUtils.parseGmtDateMillis(endTime, "HH:mm");
            String[] arr = endTime.split(":");
            if (arr != null && arr.length == 2) {
                // set calendar object with time
                Calendar startCal = Calendar.getInstance();
                // Only the hour and minute of the tag are set; its date stays the current date,
                // and the time dialog reads only the hour and minute for its start.
                startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[0]));
                startCal.set(Calendar.MINUTE, Integer.parseInt(arr[1]));
                startTimeInput.setTag(startCal);
            }
            // set mins and hours here
            if (!TextUtils.isEmpty(exam.getDuration()))
                setDurationSpinners(Integer.parseInt(exam.getDuration().toString()));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exam_start_time) {
            showDatePicker();
        } else if (view.getId() == R.id.exam_start_time_hour) {
            showTimePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_create_exam);
        setTitle(getResources().getString(R.string.create_exam));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        courseSpinner = (Spinner) findViewById(R.id.exam_spinner_select_course);
        hoursSpinner = (Spinner) findViewById(R.id.create_exam_spinner_hh);
        minutesSpinner = (Spinner) findViewById(R.id.create_exam_spinner_mm);
        titleInput = (MaterialEditText) findViewById(R.id.exam_title);
        descriptionInput = (MaterialEditText) findViewById(R.id.exam_description);
        startDateInput = (MaterialEditText) findViewById(R.id.exam_start_time);
        startTimeInput = (MaterialEditText) findViewById(R.id.exam_start_time_hour);
        startDateInput.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        totalMarksInput = (MaterialEditText) findViewById(R.id.exam_total_marks);
        minMarksInput = (MaterialEditText) findViewById(R.id.exam_min_marks);

        // Keeps minimum marks at or below total marks while the total is edited.
        totalMarksInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int end, int length) {
                try {
                    // When the minimum is now larger than the new total, or the total has been
                    // cleared, the minimum is emptied. For example, changing the total from 50 to
                    // 5 clears a minimum of 40.
                    if (!TextUtils.isEmpty(minMarksInput.getText().toString()) &&
                            !TextUtils.isEmpty(charSequence) &&
                            Integer.parseInt(minMarksInput.getText().toString()) > Integer
                                    .parseInt(charSequence.toString())) {
                        minMarksInput.setText("");
                    } else if (TextUtils.isEmpty(charSequence)) {
                        minMarksInput.setText("");
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.logException(e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new RangeInputFilter is installed after each change, bounded from 0 to the
                // current total, or from 0 to 0 when the total is empty.
                minMarksInput.setFilters(new InputFilter[]{
                        new RangeInputFilter("0", TextUtils.isEmpty(totalMarksInput.getText()) ? "0" : totalMarksInput.getText().toString()
                        )
                });
            }
        });

        final ArrayList<CourseBasicInfo> groups = AppUtils.getActiveCourses(PreferenceStore.getUserId(), true);

        // A placeholder at index 0 lines up with the prompt name at index 0, so a spinner position
        // maps to groups at the same index.
        groups.add(0, new CourseBasicInfo());
        final List<String> groupNames = new ArrayList<String>();
        groupNames.add(0, getResources().getString(R.string.select_course_group_name));
        for (int i = 0; i < groups.size(); i++) {
            CourseBasicInfo it = groups.get(i);
            // Courses without a name are left out of the names list and removed from groups.
            if (it != null && it.getCourseName() != null && !TextUtils.isEmpty(it.getCourseName()))
                groupNames.add(it.getCourseName());
            else if (i > 0)
                groups.remove(i--);
        }

        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, groupNames);
        courseSpinner.setAdapter(groupAdapter);
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also runs for the placeholder at position 0, which sets courseId to the
                // placeholder's id.
                CourseBasicInfo c = groups.get(position);
                courseId = c.getCourseId();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Clicked groupName : " + c.getCourseName() + ", selectedCourseId : " + courseId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        hoursSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner entries have to be plain integers, since the selected text is parsed
                // directly into hours.
                hours = Integer.parseInt(hoursSpinner.getSelectedItem().toString());
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Clicked mHours : " + hoursSpinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with hours, the selected minute text is parsed as an integer; onCreate has to
                // set up these listeners before populateForm changes the spinners.
                minutes = Integer.parseInt(minutesSpinner.getSelectedItem().toString());
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Clicked mMinutes : " + minutesSpinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        Bundle bundle = getIntent().getExtras();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("bundle [" + bundle + "]");
        }
        if (bundle != null) {
            if (bundle.containsKey("extra_exam_object")) {
                // An exam in extra_exam_object switches the screen to edit mode, changing the
                // title and filling the form.
                exam = (Exam) bundle.getSerializable("extra_exam_object");
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("exam for edit [" + exam + "]");
                }
                if (exam != null) {
                    setTitle(getResources().getString(R.string.edit_exam));
                    populateForm(exam);
                }
            }
            courseName = bundle.getString("extra_course_name");
            // With no course name in the intent, an edited exam's course id is used to get the
            // name from AppUtils.getConfigValue.
            if (TextUtils.isEmpty(courseName) && exam != null) {
                // This will fetch group name based on group id
                courseName = AppUtils.getConfigValue(exam.getCourseId(), PreferenceStore.getUserId());
            }
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("extra courseName : " + courseName);
        }
        // check if course object should be disabled or not
        if (!TextUtils.isEmpty(courseName)) {
            int index = groupNames.indexOf(courseName);
            if (index >= 0)
                courseSpinner.setSelection(index);
            courseSpinner.setEnabled(false);
        } else {
            courseSpinner.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_post, menu);
        // Returning true makes the menu visible, including the done action that
        // onOptionsItemSelected sends to submitExam.
        return true;
    }
}
