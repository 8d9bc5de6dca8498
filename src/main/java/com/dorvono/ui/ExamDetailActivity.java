package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.ReminderStore;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetExamResponse;
import com.dorvono.protocol.Reminder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One exam: from "extra_exam_object", or fetched by "extra_exam_id" (exam push, reminder list).
 * An exam still ahead offers a reminder of type "2", which the reminder list links back here.
 */
public class ExamDetailActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleText, courseNameText, dateText, durationText, marksText, resultText, descriptionText, reminderText;
    Exam exam;
    String examId, courseId;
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
        setContentView(R.layout.activity_exam_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A push for another linked account switches to that account first.
            String userId = extras.getString("extra_userid");
            if (!TextUtils.isEmpty(userId) && !userId.equals(PreferenceStore.getUserId())) {
                AppUtils.applyCurrentUser(userId);
            }
            String alertId = extras.getString("extra_alertId");
            if (!TextUtils.isEmpty(alertId)) {
                AppUtils.markAlertRead(alertId);
            }
            exam = (Exam) extras.getSerializable("extra_exam_object");
            examId = extras.getString("extra_exam_id");
            courseId = extras.getString("extra_course_id");
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("ExamDetailActivity :: examId [" + examId + "], exam [" + exam + "]");

        titleText = (TextView) findViewById(R.id.exam_detail_title);
        courseNameText = (TextView) findViewById(R.id.exam_detail_course_name);
        dateText = (TextView) findViewById(R.id.exam_detail_date);
        durationText = (TextView) findViewById(R.id.exam_detail_duration);
        marksText = (TextView) findViewById(R.id.exam_detail_marks);
        resultText = (TextView) findViewById(R.id.exam_detail_result);
        descriptionText = (TextView) findViewById(R.id.exam_detail_description);
        reminderText = (TextView) findViewById(R.id.exam_detail_reminder);
        reminderText.setOnClickListener(this);

        if (exam != null) {
            showExam();
        } else {
            loadExam();
        }
    }

    private void loadExam() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }
        showProgress();
        ApiClient.getService().getExamInfoResponce(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(), examId).enqueue(new Callback<GetExamResponse>() {
            @Override
            public void onResponse(Call<GetExamResponse> call, Response<GetExamResponse> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null
                        && !ResponseStatus.isNotOk("", response.body().getStatus())
                        && response.body().getData() != null) {
                    exam = response.body().getData();
                    showExam();
                } else {
                    AppUtils.showMessage("", getResources().getString(R.string.no_exam_detail_found), 1, ExamDetailActivity.this);
                }
            }

            @Override
            public void onFailure(Call<GetExamResponse> call, Throwable t) {
                hideProgress();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n"
                        + getResources().getString(R.string.check_internet_connection), 1, ExamDetailActivity.this);
            }
        });
    }

    /**
     * Fills the screen the way the exam cards do: start as GMT wall-clock time, duration in
     * minutes, the own mark only once the result is published.
     */
    private void showExam() {
        titleText.setText(exam.getName());
        courseNameText.setText(AppUtils.getConfigValue(exam.getCourseId(), PreferenceStore.getUserId()));
        try {
            long startMillis = Long.parseLong(exam.getStartTime());
            dateText.setText(AppUtils.formatGmtTime(startMillis, "dd MMM yyyy, hh:mm aaa"));
            durationText.setText(getResources().getString(R.string.exam_duration) + ": " + AppUtils.formatMinutes(exam.getDuration()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        String marks = getResources().getString(R.string.exam_total_marks) + exam.getTotalMarks();
        if (!TextUtils.isEmpty(exam.getMinMarks()))
            marks = marks + "\n" + getResources().getString(R.string.exam_min_marks) + " " + exam.getMinMarks();
        marksText.setText(marks);

        if (!TextUtils.isEmpty(exam.getResultStatus()) && exam.getResultStatus().equalsIgnoreCase("Publish")) {
            if (!TextUtils.isEmpty(exam.getStudentResult()) && !PreferenceStore.getUserRole().equals("T")) {
                resultText.setText(getResources().getString(R.string.exam_your_marks) + exam.getStudentResult());
            } else if (PreferenceStore.getUserRole().equals("T")) {
                resultText.setText(getResources().getString(R.string.result_declared));
            } else {
                resultText.setText(getResources().getString(R.string.result));
            }
        } else if (isUpcoming()) {
            resultText.setText(getResources().getString(R.string.upcoming_exam));
        } else {
            resultText.setText(getResources().getString(R.string.result_pending));
        }
        descriptionText.setText(exam.getDetails());
        showReminder();
    }

    /**
     * The start is compared with now read as GMT wall-clock time, as the post cards do for events.
     */
    private boolean isUpcoming() {
        if (TextUtils.isEmpty(exam.getStartTime()))
            return false;
        String date = AppUtils.formatLocalTime(System.currentTimeMillis(), "dd MMM yyyy, hh:mm aaa");
        long now = AppUtils.parseDateMillis(date, "dd MMM yyyy, hh:mm aaa", true);
        return Long.parseLong(exam.getStartTime()) > now;
    }

    private void showReminder() {
        if (!isUpcoming()) {
            reminderText.setVisibility(View.GONE);
            return;
        }
        reminderText.setVisibility(View.VISIBLE);
        Reminder reminder = ReminderStore.getInstance().getReminder(exam.getExamId(), PreferenceStore.getUserId());
        if (reminder != null && reminder.getReminderBeforeMillis() >= 0) {
            String dateStr = AppUtils.formatGmtTime(reminder.getReminderGmtTime(), "dd-MM-yyyy, HH:mm");
            long remindAt = AppUtils.parseDateMillis(dateStr, "dd-MM-yyyy, HH:mm", false) - reminder.getReminderBeforeMillis();
            reminderText.setText(getResources().getString(R.string.reminder_added)
                    .replace("xxx", AppUtils.formatLocalTime(remindAt, "dd/MM/yyyy, hh:mm aaa")));
        } else {
            reminderText.setText(getResources().getString(R.string.exam_detail_set_reminder));
        }
    }

    /**
     * Opens the reminder screen with the stored reminder of this exam, or a new one of type "2".
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exam_detail_reminder && exam != null) {
            Reminder reminder = ReminderStore.getInstance().getReminder(exam.getExamId(), PreferenceStore.getUserId());
            boolean isNew = reminder == null;
            if (isNew) {
                reminder = new Reminder();
                reminder.setReminderId(exam.getExamId());
                reminder.setReminderCourseId(exam.getCourseId());
                reminder.setUserId(PreferenceStore.getUserId());
                reminder.setReminderType("2");
                reminder.setReminderTitle(exam.getName());
                reminder.setReminderGmtTime(Long.parseLong(exam.getStartTime()));
                reminder.setReminderRequestCode(("2" + exam.getExamId()).hashCode());
            }
            Intent intent = new Intent(this, AddReminderActivity.class);
            intent.putExtra("extra_reminder_object", reminder);
            intent.putExtra("extra_reminder_add", isNew);
            startActivityForResult(intent, 25);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 25 && exam != null) {
            showReminder();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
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
