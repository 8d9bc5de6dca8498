/*
 * Shows one exam's report screen: onCreate reads the exam object and exam id from the intent
 * extras, binds the views, fills the exam header and starts loadReport. loadReport fetches the
 * user's report over Retrofit while a progress dialog shows. On success, populateChart picks the
 * result whose exam id matches and draws the marks as a column chart and coloured text lines. The
 * layout depends on the stored user role, where "S" gets a three-bar view. reportCall and
 * progressDialog are shared with onDestroy, which cancels any pending request and closes the
 * dialog.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetStudentReportResponse;
import com.dorvono.protocol.ReportResult;
import com.dorvono.util.SchoolApplication;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

import com.dorvono.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamReportActivity extends AppCompatActivity {
    private TextView examDateView;
    private TextView examMonthView;
    private TextView examTitleView;
    private TextView examStartTimeView;
    private TextView totalMarksView, maxMarksView, minMarksView, avgMarksView, studentMarksView;
    /**
     * Set only from a successful response in loadReport and read by populateChart; it holds
     * results for possibly several exams.
     */
    GetStudentReportResponse.ReportData reportData;
    /**
     * Holds the entry populateChart matched for examId; it stays null until a response with a
     * matching entry arrives.
     */
    private ReportResult reportResult;
    private String examId;
    private ColumnChartView chartView;
    private ColumnChartData chartData;
    /**
     * Labels are indexed the same way as the bars: 0 total, 1 highest, 2 lowest, 3 average, 4 your
     * marks. They are read through the application instance when the activity object is created.
     */
    public String[] chartLabels = {SchoolApplication.getInstance().getResources().getString(R.string.report_total_marks), SchoolApplication.getInstance().getResources().getString(R.string.report_high_marks),
            SchoolApplication.getInstance().getResources().getString(R.string.report_low_marks), SchoolApplication.getInstance().getResources().getString(R.string.report_avg_marks)
            , SchoolApplication.getInstance().getResources().getString(R.string.report_your_marks)};
    private ProgressDialog progressDialog = null;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private Call<GetStudentReportResponse> reportCall = null;
    private Exam exam = null;
    /**
     * These four flags are fixed at these values and only read in populateChart to shape the axes
     * and bar labels.
     */
    private boolean hasAxes = true;
    private boolean hasAxisName = true;
    private boolean showLabels = true;
    private boolean labelsOnlyForSelected = false;
    /**
     * Read once when the activity object is built; the value "S" selects the student layout in
     * populateChart.
     */
    private String userType = PreferenceStore.getUserRole();


    /**
     * Needs reportData, examId and the views set first. It matches the exam, picks the bars for
     * the role, fills the text views and the chart, then fits the viewport.
     */
    private void populateChart() {
        int barCount = 4;
        ReportResult reportResult = null;

        // Linear search that keeps the first entry whose exam id equals examId, ignoring case;
        // with no match every bar stays empty but the labels are still drawn.
        for (int i = 0; i < reportData.getResultReport().size(); i++) {
            if (examId.equalsIgnoreCase(reportData.getResultReport().get(i).getExamId())) {
                reportResult = reportData.getResultReport().get(i);
                this.reportResult = reportResult;
                break;
            }
        }

        // Students see total, average and their own marks, so only three bars are built, and the
        // highest and lowest lines are hidden.
        if (userType.equals("S")) {
            barCount = 3;

            //hide marks (single record)
            maxMarksView.setVisibility(View.GONE);
            minMarksView.setVisibility(View.GONE);

            //visible your marks
            studentMarksView.setVisibility(View.VISIBLE);
        } else {
            maxMarksView.setVisibility(View.VISIBLE);
            minMarksView.setVisibility(View.VISIBLE);

            studentMarksView.setVisibility(View.GONE);
        }


        List<AxisValue> axisXValues = new ArrayList<>();
        List<Column> columnList = new ArrayList<>();

        for (int i = 0; i < barCount; ++i) {

            List<SubcolumnValue> columnValues = new ArrayList<>();

            // Maps the bar position to a data slot: for a student, i = 0, 1, 2 gives index 0, 3, 4
            // (total, average, your marks); for other roles index equals i, 0 to 3.
            int index = i;
            if (userType.equals("S") && i > 0) {
                index = i + 2; // students skip the highest and lowest marks
            }

            if (reportResult != null) {

                // Each branch runs only when its field is non-empty; otherwise the column gets no
                // value and shows as an empty bar, and the matching text view keeps its old text.
                if (index == 0 && !TextUtils.isEmpty(reportResult.getTotalMarks())) { // total marks
                    int totalMarks = Integer.parseInt(reportResult.getTotalMarks());
                    totalMarksView.setText(getResources().getString(R.string.exam_total_marks) + reportResult.getTotalMarks());
                    totalMarksView.setTextColor(ChartUtils.COLOR_ORANGE);
                    columnValues.add(new SubcolumnValue(totalMarks, ChartUtils.COLOR_ORANGE));
                } else if (index == 1 && !TextUtils.isEmpty(reportResult.getHighestMark())) {  // max marks
                    int highestMarks = Integer.parseInt(reportResult.getHighestMark());
                    maxMarksView.setText(getResources().getString(R.string.exam_highest_marks) + reportResult.getHighestMark());
                    maxMarksView.setTextColor(ChartUtils.COLOR_GREEN);
                    columnValues.add(new SubcolumnValue(highestMarks, ChartUtils.COLOR_GREEN));
                } else if (index == 2 && !TextUtils.isEmpty(reportResult.getLowestMark())) { // min marks
                    int minMarks = Integer.parseInt(reportResult.getLowestMark());
                    minMarksView.setText(getResources().getString(R.string.exam_lowest_mark) + reportResult.getLowestMark());
                    minMarksView.setTextColor(ChartUtils.COLOR_RED);
                    columnValues.add(new SubcolumnValue(minMarks, ChartUtils.COLOR_RED));
                } else if (index == 3 && !TextUtils.isEmpty(reportResult.getAverageMark())) { // average
                    // The average may be fractional, so it is parsed as a float and rounded:
                    // "72.6" becomes 73. The text shows the rounded number, while the other lines
                    // show the raw string.
                    int avgMarks = Math.round(Float.parseFloat(reportResult.getAverageMark()));
                    avgMarksView.setText(getResources().getString(R.string.exam_average_marks) + avgMarks);
                    avgMarksView.setTextColor(ChartUtils.COLOR_VIOLET);
                    columnValues.add(new SubcolumnValue(avgMarks, ChartUtils.COLOR_VIOLET));
                } else if (index == 4 && !TextUtils.isEmpty(reportResult.getMarks())) {
                    // student marks
                    int studentMarks = Integer.parseInt(reportResult.getMarks());
                    studentMarksView.setText(getResources().getString(R.string.exam_your_marks) + reportResult.getMarks());
                    studentMarksView.setTextColor(ChartUtils.COLOR_BLUE);
                    columnValues.add(new SubcolumnValue(studentMarks, ChartUtils.COLOR_BLUE));
                }

            }

            // The axis position is the bar position i, while the label comes from the data slot,
            // so a student's third bar (i = 2) is labelled with chartLabels[4].
            axisXValues.add(new AxisValue(i).setLabel(chartLabels[index]));

            columnList.add(new Column(columnValues));
            // get(i) is the column just added, because one column is appended for each loop pass.
            columnList.get(i).setHasLabels(showLabels);
            columnList.get(i).setHasLabelsOnlyForSelected(labelsOnlyForSelected);
        }

        chartData = new ColumnChartData(columnList);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            if (hasAxisName) {
                axisX.setName("");
                axisY.setName(getResources().getString(R.string.marks));
            }
            // The bottom axis carries the per-bar labels collected in axisXValues.
            chartData.setAxisXBottom(new Axis(axisXValues));
            chartData.setAxisYLeft(axisY);
        } else {
            chartData.setAxisXBottom(null);
            chartData.setAxisYLeft(null);
        }

        chartView.setColumnChartData(chartData);
        // Automatic viewport calculation stays on when no matching total marks are found, so the
        // chart still fits its data.
        chartView.setViewportCalculationEnabled(true);
        // The y range runs from 0 to total marks plus one and the x range from -0.5 to barCount,
        // so each bar sits centred on its index and the tallest bar stays inside the top edge.
        // With total marks "50" and a student, the viewport is x -0.5..3, y 0..51. The viewport is
        // set only when an entry matched examId and total marks is not empty.
        if (reportResult != null && !TextUtils.isEmpty(reportResult.getTotalMarks())) {
            Viewport v = new Viewport(-0.5f, Integer.parseInt(reportResult.getTotalMarks()) + 1, barCount, 0f);
            chartView.setMaximumViewport(v);
            chartView.setCurrentViewport(v);
        }

    }

    /*
        Loads the student report from the server
       */
    private void loadReport() {

        // Without a network connection the no-internet dialog is shown and no request or progress
        // dialog is started.
        if (!NetworkHelper.isNetworkAvailable(ExamReportActivity.this)) {
            NetworkHelper.showNoInternetDialog(ExamReportActivity.this);
            return;
        }


        // The dialog is shown before the call is queued; both callbacks hide it, except a
        // cancelled call, which onDestroy has already cleaned up.
        showProgress();


        // The request is built from the stored auth, user, school and role values; it is not
        // limited to one exam, and populateChart later filters by examId.
        Call<GetStudentReportResponse> call = ApiClient.getService().getStudentReport(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserRole());
        reportCall = call;

        call.enqueue(new Callback<GetStudentReportResponse>() {
            @Override
            public void onFailure(Call<GetStudentReportResponse> call, Throwable t) {
                // A call cancelled by onDestroy ends here, so no message is shown for an activity
                // that is closing.
                if (call.isCanceled()) {
                    return;
                }
                hideProgress();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, ExamReportActivity.this);
            }

            @Override
            public void onResponse(Call<GetStudentReportResponse> call, Response<GetStudentReportResponse> response) {
                // The dialog is hidden before the checks, so it closes whether the response holds
                // data or not.
                hideProgress();
                // An unsuccessful or empty response, or one without data, shows an error message,
                // and the chart stays blank.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("getExamReportActivity : responce : " + response.body().toString());
                    }

                    // This runs in the response callback after onCreate, when examId and the views
                    // are already set.
                    reportData = response.body().getData();
                    populateChart();
                } else {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, ExamReportActivity.this);
                }


            }
        });


    }


    /**
     * A new dialog is created on every call and replaces the field; nothing is shown when the
     * activity is already finishing or destroyed.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone(this)) {
            progressDialog = AppUtils.createProgressDialog(ExamReportActivity.this, "", "", AppUtils.styleBar);
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Errors from dismiss are logged rather than thrown. The finally block clears the field, so a
     * second call does nothing.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (final Exception e) {
            Logger.logException(e);
        } finally {
            progressDialog = null;
        }
    }


    /**
     * On API levels above 25 the base context is wrapped with the locale from the stored language
     * preference; older levels use the context unchanged.
     */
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

        // On API 21 and later the status bar is drawn by the window and tinted with the dark
        // primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.activity_exam_report);

        // Turns on the up arrow, which onOptionsItemSelected handles as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extra = getIntent().getExtras();

        // examId stays null when the extras or the "extra_exam_id" key are missing; the exam
        // object only feeds the header.
        if (extra != null) {
            exam = (Exam) extra.getSerializable("extra_exam_object");
            if (extra.containsKey("extra_exam_id")) {
                examId = extra.getString("extra_exam_id");
            }
        }

        examDateView = findViewById(R.id.report_exam_date);
        examMonthView = findViewById(R.id.report_exam_month);
        examTitleView = findViewById(R.id.report_exam_title);
        examStartTimeView = findViewById(R.id.report_exam_start_time);
        chartView = findViewById(R.id.exam_chart);
        chartView.setZoomEnabled(false);

        totalMarksView = findViewById(R.id.report_total_marks);
        maxMarksView = findViewById(R.id.report_max_marks);
        minMarksView = findViewById(R.id.report_min_marks);
        avgMarksView = findViewById(R.id.report_avg_marks);
        studentMarksView = findViewById(R.id.report_student_marks);

        // Called after examId and every view are set, because the response callback runs later and
        // populateChart reads them.
        loadReport();

        if (exam != null) {
            examTitleView.setText(exam.getName() + " (" + getResources().getString(R.string.exam_duration) + " " + AppUtils.formatMinutes(exam.getDuration()) + ")");
            // The start time arrives as a string of a long value and is formatted three ways: day,
            // short month, and a full date with weekday and time.
            long startTime = Long.parseLong(exam.getStartTime());
            examDateView.setText(AppUtils.formatGmtTime(startTime, "dd"));
            examMonthView.setText(AppUtils.formatGmtTime(startTime, "MMM"));
            String time = AppUtils.formatGmtTime(startTime, "dd MMM yyyy, EEEE (hh:mm aaa)");
            examStartTimeView.setText(time);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home arrow acts like the back button; the method still returns the superclass
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit call onFailure with a cancelled call, which returns early; the
        // dialog is then closed here.
        if (reportCall != null) {
            reportCall.cancel();
            reportCall = null;
        }
        hideProgress();
        super.onDestroy();
    }
}
