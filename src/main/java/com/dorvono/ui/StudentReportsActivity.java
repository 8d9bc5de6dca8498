/*
 * Shows attendance and exam reports for one student, or aggregated across the user's courses, as
 * two pie charts and, for a student with one chosen course, a line chart of exam percentages.
 * onCreate binds the views, picks the student and role from the intent extras or the stored user,
 * builds the course filter and calls fetchStudentReport. The Retrofit callback keeps the response
 * in reportResponse and hands it to processReport, which rebuilds the counter fields and
 * examPerformanceMap and then calls updateCharts. Picking a course in the filter reruns
 * processReport on the kept response without a new request.
 */
package com.dorvono.ui;

import android.content.Context;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.CourseBasicInfo;
import com.dorvono.protocol.GetStudentReportResponse;
import com.dorvono.protocol.ReportAttendance;
import com.dorvono.protocol.ReportResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportsActivity extends AppCompatActivity {
	/**
	 * Counters written by processReport and read by the update methods; processReport resets all
	 * of them to 0 before summing.
	 */
	private int absentAttendanceCount = 0;
	private PieChartData attendanceChartData;
	PieChartView attendancePieChart;
	TextView totalCountText, presentCountText, absentCountText, totalStudentText, totalLectureText;
	TextView totalExamText, totalMarksText, gainMarksText, resultStudentText;
    private int presentAttendanceCount = 0;
    private int totalAttendanceCount = 0;
    private int totalLectureCount = 0;
    private int totalStudentCount = 0;
    private int totalExamCount = 0;
    private int totalMarks = 0;
    private int resultMarks = 0;
    private int resultTotalStudentCount = 0;
	PieChartView resultPieChart;
	private PieChartData resultChartData;
	private LineChartView performanceChart;
	private LineChartData performanceChartData;
   
    /**
     * Role "S" switches processReport to per-student counting and hides the class-wide texts; it
     * is forced to "S" when a student id arrives in the intent.
     */
    private String userRole = "";
    /**
     * Id sent with the report request; taken from extra_userid, or the logged-in user id when that
     * is missing or empty.
     */
    private String studentId = "";

    /**
     * Both listener classes are attached in onCreate but leave their callbacks empty, so selecting
     * a chart value runs no code of this activity.
     */
    private class LineValueTouchListener implements LineChartOnValueSelectListener {
        private LineValueTouchListener() {
        }

        @Override
        public void onValueSelected(int SubcollumnIndex, int values, PointValue value) {
        }

        @Override
        public void onValueDeselected() {
        }
    }

    private class PieValueTouchListener implements PieChartOnValueSelectListener {
        private PieValueTouchListener() {
        }

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Fills the attendance texts by replacing the xxx placeholder in each string resource with a
     * counter, then rebuilds the attendance pie chart from the present share.
     */
    private void updateAttendanceViews() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("mTotalAttendaceCount [" + this.totalAttendanceCount + "], mAbsentAttendaceCount [" + this.absentAttendanceCount + "], mPresentAttendaceCount [" + this.presentAttendanceCount + "]");
        }
        this.totalCountText.setText(getResources().getString(R.string.total_attandance).replace("xxx", this.totalAttendanceCount + ""));
        this.presentCountText.setText(getResources().getString(R.string.present_semicolon).replace("xxx", this.presentAttendanceCount + ""));
        this.absentCountText.setText(getResources().getString(R.string.absent_semicolon).replace("xxx", this.absentAttendanceCount + ""));
        this.totalStudentText.setText(getResources().getString(R.string.total_student).replace("xxx", this.totalStudentCount + ""));
        this.totalLectureText.setText(getResources().getString(R.string.total_lacture).replace("xxx", this.totalLectureCount + ""));
        // A student sees only their own totals, so the class-wide student and lecture counts are
        // hidden.
        if (this.userRole.equals("S")) {
            this.totalStudentText.setVisibility(View.GONE);
            this.totalLectureText.setVisibility(View.GONE);
        } else {
            this.totalStudentText.setVisibility(View.VISIBLE);
            this.totalLectureText.setVisibility(View.VISIBLE);
        }
        int i;
        List<SliceValue> values = new ArrayList();
        if (this.totalAttendanceCount > 0) {
            // Integer division truncates: 7 present of 9 gives 700/9 = 77 present and 100 - 77 =
            // 23 absent, so the two always sum to 100.
            int presentPercentage = (this.presentAttendanceCount * 100) / this.totalAttendanceCount;
            int absentPercentage = 100 - presentPercentage;
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("presentPercentage [" + presentPercentage + "], absentPercentage [" + absentPercentage + "]");
            }
            // A share of 100 or 0 draws one full slice instead of a zero-size one: all present
            // gives a green 100%, none present a red 100%.
            if (presentPercentage == 100) {
                SliceValue value = new SliceValue(100.0f, ChartUtils.COLOR_GREEN);
                value.setLabel("100%");
                values.add(value);
            } else if (absentPercentage == 100) {
                SliceValue value = new SliceValue(100.0f, ChartUtils.COLOR_RED);
                value.setLabel("100%");
                values.add(value);
            } else {
                // The loop adds the red absent slice at i = 0 and then the green present slice at
                // i = 1, each labelled with its whole percentage, such as 23% and 77%.
                i = 0;
                while (i < 2) {
                    int percentage;
                    int color;
                    if (i % 2 == 0) {
                        percentage = absentPercentage;
                    } else {
                        percentage = presentPercentage;
                    }
                    if (i % 2 == 0) {
                        color = ChartUtils.COLOR_RED;
                    } else {
                        color = ChartUtils.COLOR_GREEN;
                    }
                    SliceValue value = new SliceValue(percentage, color);
                    value.setLabel(percentage + "%");
                    values.add(value);
                    i++;
                }
            }
        } else {
            // With no attendance counted, a blue full slice labelled no_data replaces the
            // percentages and avoids dividing by zero.
            SliceValue value = new SliceValue(100, ChartUtils.COLOR_BLUE);
            value.setLabel(getResources().getString(R.string.no_data));
            values.add(value);
        }
        this.attendanceChartData = new PieChartData(values);
        this.attendanceChartData.setHasLabels(true);
        this.attendanceChartData.setHasCenterCircle(true);
        this.attendanceChartData.setCenterText1(getResources().getString(R.string.attandance));
        this.attendanceChartData.setCenterText1Typeface(Typeface.createFromAsset(getAssets(), "Roboto-Italic.ttf"));
        this.attendanceChartData.setCenterText1FontSize(ChartUtils.sp2px(getResources().getDisplayMetrics().scaledDensity, (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
        this.attendancePieChart.setPieChartData(this.attendanceChartData);
    }

    /**
     * Redraws all three charts from the current counters and examPerformanceMap; processReport
     * calls it once its sums are complete.
     */
    private void updateCharts() {
        updateAttendanceViews();
        updateResultChart();
        updatePerformanceChart();
    }

    /**
     * Draws the line chart only for role "S" with a specific course, neither empty nor over_all,
     * that has an entry in examPerformanceMap and at least two exams; the other cases hide the
     * chart.
     */
    private void updatePerformanceChart() {
        Logger.log("generatePerformanceData :: mUserRole [" + this.userRole + "] , mStudentCourseId [" + this.studentCourseId + "]");
        if (this.userRole.equals("S")) {
            if (!this.studentCourseId.equals("over_all") && !TextUtils.isEmpty(this.studentCourseId) && this.examPerformanceMap.containsKey(this.studentCourseId)) {
                this.performanceChart.setVisibility(View.VISIBLE);
                this.performanceChart.setZoomEnabled(false);
                for (String courseIdKey : this.examPerformanceMap.keySet()) {
                    if (this.studentCourseId.equals(courseIdKey)) {
                        ArrayList<Integer> examPerformanceArr = this.examPerformanceMap.get(courseIdKey);
                        Logger.log("generatePerformanceData :: examPerformanceArr : " + examPerformanceArr);
                        // A trend line needs at least two exams
                        if (examPerformanceArr.size() > 1) {
                            int i;
                            int noOfDP = examPerformanceArr.size();
                            List<Line> lines = new ArrayList();
                            List<PointValue> linePoints = new ArrayList();
                            // Points are numbered from 1 along x in the order the results were
                            // appended, so percentages [75, 60, 90] plot at (1,75), (2,60),
                            // (3,90).
                            for (i = 0; i < noOfDP; i++) {
                                linePoints.add(new PointValue(i + 1, examPerformanceArr.get(i).intValue()));
                            }
                            Line line = new Line(linePoints);
                            line.setColor(ChartUtils.COLORS[0]);
                            line.setShape(ValueShape.CIRCLE);
                            line.setCubic(true);
                            line.setFilled(false);
                            line.setHasLabels(true);
                            line.setHasLabelsOnlyForSelected(true);
                            lines.add(line);
                            this.performanceChartData = new LineChartData(lines);
                            Axis axisX = new Axis();
                            Axis axisY = new Axis().setHasLines(true);
                            axisX.setName(getResources().getString(R.string.course_test));
                            axisY.setName(getResources().getString(R.string.performance_in));
                            this.performanceChartData.setAxisXBottom(axisX);
                            this.performanceChartData.setAxisYLeft(axisY);
                            this.performanceChartData.setBaseValue(Float.NEGATIVE_INFINITY);
                            this.performanceChart.setLineChartData(this.performanceChartData);
                            return;
                        }
                        this.performanceChart.setVisibility(View.GONE);
                        return;
                    }
                }
                return;
            }
            this.performanceChart.setVisibility(View.GONE);
            return;
        }
        this.performanceChart.setVisibility(View.GONE);
    }

    /**
     * Fills the exam texts and rebuilds the result pie chart from resultMarks as a share of
     * totalMarks, using the same slice rules as the attendance chart.
     */
    private void updateResultChart() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("mTotalMarks [" + this.totalMarks + "], mResultMarks [" + this.resultMarks + "]");
        }
        this.totalExamText.setText(getResources().getString(R.string.total_exam).replace("xxx", "" + this.totalExamCount));
        this.totalMarksText.setText(getResources().getString(R.string.total_marks).replace("xxx", this.totalMarks + ""));
        this.gainMarksText.setText(getResources().getString(R.string.result_semicolon).replace("xxx", this.resultMarks + ""));
        this.resultStudentText.setText(getResources().getString(R.string.total_student).replace("xxx", this.resultTotalStudentCount + ""));
        // Only non-student roles see the summed student count.
        if (this.userRole.equals("S")) {
            this.resultStudentText.setVisibility(View.GONE);
        } else {
            this.resultStudentText.setVisibility(View.VISIBLE);
        }
        int i;
        List<SliceValue> values = new ArrayList();
        if (this.totalMarks > 0) {
            // Example: 45 marks gained of 60 gives 4500/60 = 75, drawn as 25% red and 75% green.
            int resultPercentage = (this.resultMarks * 100) / this.totalMarks;
            int remainMarksPercentage = 100 - resultPercentage;
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("resultPercentage [" + resultPercentage + "], remainPercentage [" + remainMarksPercentage + "]");
            }
            if (resultPercentage == 100) {
                SliceValue value = new SliceValue(100.0f, ChartUtils.COLOR_GREEN);
                value.setLabel("100%");
                values.add(value);
            } else if (remainMarksPercentage == 100) {
                SliceValue value = new SliceValue(100.0f, ChartUtils.COLOR_RED);
                value.setLabel("100%");
                values.add(value);
            } else {
                i = 0;
                while (i < 2) {
                    int percentage;
                    int color;
                    if (i % 2 == 0) {
                        percentage = remainMarksPercentage;
                    } else {
                        percentage = resultPercentage;
                    }
                    if (i % 2 == 0) {
                        color = ChartUtils.COLOR_RED;
                    } else {
                        color = ChartUtils.COLOR_GREEN;
                    }
                    SliceValue value = new SliceValue(percentage, color);
                    value.setLabel(percentage + "%");
                    values.add(value);
                    i++;
                }
            }
        } else {
            // A totalMarks of 0, such as when no result matches the course, falls back to the blue
            // no_data slice and skips the division.
            SliceValue value = new SliceValue(100, ChartUtils.COLOR_BLUE);
            value.setLabel(getResources().getString(R.string.no_data));
            values.add(value);
        }
        this.resultChartData = new PieChartData(values);
        this.resultChartData.setHasLabels(true);
        this.resultChartData.setHasCenterCircle(true);
        this.resultChartData.setCenterText1(getResources().getString(R.string.result));
        this.resultChartData.setCenterText1Typeface(Typeface.createFromAsset(getAssets(), "Roboto-Italic.ttf"));
        this.resultChartData.setCenterText1FontSize(ChartUtils.sp2px(getResources().getDisplayMetrics().scaledDensity, (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
        this.resultPieChart.setPieChartData(this.resultChartData);
    }

    /**
     * Does nothing when the response or its data is null, which also covers a course click before
     * the first response arrives; otherwise every counter is rebuilt from scratch for courseId,
     * where over_all matches every course.
     */
    private void processReport(GetStudentReportResponse resultReport, String courseId) {
        if (resultReport != null && resultReport.getData() != null) {
            this.totalAttendanceCount = 0;
            this.absentAttendanceCount = 0;
            this.presentAttendanceCount = 0;
            this.totalStudentCount = 0;
            this.totalLectureCount = 0;
            this.totalExamCount = 0;
            this.totalMarks = 0;
            this.resultMarks = 0;
            this.resultTotalStudentCount = 0;
            ArrayList<ReportAttendance> attendanceReports = (ArrayList) resultReport.getData().getAttendanceReport();
            if (attendanceReports != null) {
                for (int i = 0; i < attendanceReports.size(); i++) {
                    int totalClass = 0;
                    ReportAttendance rAttendance = attendanceReports.get(i);
                    // Only rows of the selected course are counted unless courseId is over_all;
                    // null rows are skipped.
                    if (rAttendance != null && (courseId.equals(rAttendance.getCourseId()) || courseId.equals("over_all"))) {
                        int totalLecture;
                        // An empty count string counts as 0; non-numeric text makes
                        // Integer.parseInt throw NumberFormatException.
                        if (TextUtils.isEmpty(rAttendance.getTotalCount())) {
                            totalLecture = 0;
                        } else {
                            totalLecture = Integer.parseInt(rAttendance.getTotalCount());
                        }
                        int absentCount = TextUtils.isEmpty(rAttendance.getAbsentCount()) ? 0 : Integer.parseInt(rAttendance.getAbsentCount());
                        if (!TextUtils.isEmpty(rAttendance.getTotalStudent())) {
                            totalClass = Integer.parseInt(rAttendance.getTotalStudent());
                        }
                        int presentCount;
                        // For a student each lecture is one attendance, so 10 lectures with 2
                        // absences give 8 present.
                        if (this.userRole.equalsIgnoreCase("S")) {
                            presentCount = totalLecture - absentCount;
                            this.totalAttendanceCount += totalLecture;
                        } else {
                            // Other roles count one attendance per student and lecture
                            int totalAttendance = totalClass * totalLecture;
                            // Example: 30 students over 10 lectures give 300 attendances; with 12
                            // absences, 288 are present.
                            this.totalAttendanceCount += totalAttendance;
                            presentCount = totalAttendance - absentCount;
                        }
                        // Lecture and student counts sum over every matching row, so under
                        // over_all a student who appears in two course rows is counted twice.
                        this.totalLectureCount += totalLecture;
                        this.absentAttendanceCount += absentCount;
                        this.presentAttendanceCount += presentCount;
                        this.totalStudentCount += totalClass;
                    }
                }
            }
            ArrayList<ReportResult> examResultReports = (ArrayList) resultReport.getData().getResultReport();
            if (examResultReports != null) {
                for (int i = 0; i < examResultReports.size(); i++) {
                    ReportResult rResult = examResultReports.get(i);
                    if (rResult != null) {
                        int overallExamPercentage;
                        int totalCurrentTestMarks;
                        int currentTestMarks;
                        int totalCourseWiseStudent = 0;
                        String courseIdForExam = rResult.getCourseId();
                        // A matching result adds the test maximum to totalMarks for a student, or
                        // the maximum times the student count for other roles, while resultMarks
                        // adds the marks field as given and totalExamCount grows by one.
                        if (courseId.equals(courseIdForExam) || courseId.equals("over_all")) {
                            totalCurrentTestMarks = 0;
                            currentTestMarks = 0;
                            if (!TextUtils.isEmpty(rResult.getTotalMarks())) {
                                totalCurrentTestMarks = Integer.parseInt(rResult.getTotalMarks());
                            }
                            if (!TextUtils.isEmpty(rResult.getMarks())) {
                                currentTestMarks = Integer.parseInt(rResult.getMarks());
                            }
                            if (!TextUtils.isEmpty(rResult.getTotalStudent())) {
                                totalCourseWiseStudent = Integer.parseInt(rResult.getTotalStudent());
                            }
                            if (this.userRole.equals("S")) {
                                overallExamPercentage = totalCurrentTestMarks;
                            } else {
                                overallExamPercentage = totalCurrentTestMarks * totalCourseWiseStudent;
                            }
                            this.totalMarks += overallExamPercentage;
                            this.totalExamCount++;
                            this.resultMarks += currentTestMarks;
                            this.resultTotalStudentCount += totalCourseWiseStudent;
                        } else {
                            // Results of other courses still get an entry in examPerformanceMap
                            // below; their marks are reset to 0, so the percentage appended for
                            // them is 0.
                            totalCurrentTestMarks = 0;
                            currentTestMarks = 0;
                        }
                        // Each result appends one percentage to its course's list in server order,
                        // which becomes the x order of the line chart.
                        if (!this.examPerformanceMap.containsKey(courseIdForExam)) {
                            this.examPerformanceMap.put(courseIdForExam, new ArrayList());
                        }
                        if (totalCurrentTestMarks > 0) {
                            // Example: 45 of 60 marks gives 4500/60 = 75; a zero or missing
                            // maximum appends 0 instead of dividing.
                            overallExamPercentage = (currentTestMarks * 100) / totalCurrentTestMarks;
                        } else {
                            overallExamPercentage = 0;
                        }
                        this.examPerformanceMap.get(courseIdForExam).add(Integer.valueOf(overallExamPercentage));
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("MAP for " + courseIdForExam + " : " + String.valueOf(this.examPerformanceMap.get(courseIdForExam)));
                        }
                    }
                }
            }
            // Charts are redrawn only when processing ran, so a null response leaves the previous
            // charts in place.
            updateCharts();
        }
    }

    /**
     * Last successful response, kept so a course click can reprocess it; null until the first
     * success.
     */
    GetStudentReportResponse reportResponse;

    /**
     * Requests the report asynchronously with the stored auth and school ids and the current role;
     * an empty studentId sends no request.
     */
    protected void fetchStudentReport() {
        final String studentId = this.studentId;
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("getStudentReportFromServer : studentId [" + studentId + "]");
        }
        if (!TextUtils.isEmpty(studentId)) {
            ApiClient.getService().getStudentReport(PreferenceStore.getAuthId(), studentId, PreferenceStore.getUserSchoolId(), this.userRole).enqueue(new Callback<GetStudentReportResponse>() {
                @Override
                public void onResponse(Call<GetStudentReportResponse> call, Response<GetStudentReportResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("SUCCESS to get StudentReport From Server");
                        }
                        reportResponse = response.body();
                        String courseId;
                        // studentCourseId is read when the response arrives, so a course picked
                        // while waiting is used; empty means over_all.
                        if (!TextUtils.isEmpty(studentCourseId)) {
                            courseId = studentCourseId;
                        } else {
                            courseId = "over_all";
                        }
                        processReport(reportResponse, courseId);
                    }
                }

                @Override
                public void onFailure(Call<GetStudentReportResponse> call, Throwable t) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("FAIL to get StudentReport From Server");
                    }
                }
            });
        }
    }

    /**
     * Course id to its list of exam percentages in result order; filled by processReport and
     * cleared on each course click.
     */
    HashMap<String, ArrayList<Integer>> examPerformanceMap;
    RecyclerView courseRecyclerView;
    ArrayList<CourseBasicInfo> courseList;
    CourseListAdapter courseAdapter;
    /**
     * Selected course id; empty or over_all aggregates all courses.
     */
    private String studentCourseId = "";
	@Override
	protected void attachBaseContext(Context context) {
        // Same locale handling as the settings screen: above API 25 the stored language wraps the
        // context, older versions use it unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.setLocale(context, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(context);
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Both are needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_student_reports);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.totalCountText = (TextView) findViewById(R.id.attend_report_total_count);
        this.presentCountText = (TextView) findViewById(R.id.attend_report_present_count);
        this.absentCountText = (TextView) findViewById(R.id.attend_report_absent_count);
        this.totalStudentText = (TextView) findViewById(R.id.attend_report_total_student);
        this.totalLectureText = (TextView) findViewById(R.id.attend_report_total_lacture);
        this.attendancePieChart = (PieChartView) findViewById(R.id.attendance_chart);
        this.totalExamText = (TextView) findViewById(R.id.result_report_total_exam);
        this.totalMarksText = (TextView) findViewById(R.id.result_report_total_marks);
        this.gainMarksText = (TextView) findViewById(R.id.result_report_gain_marks);
        this.resultStudentText = (TextView) findViewById(R.id.result_report_total_student);
        this.resultPieChart = (PieChartView) findViewById(R.id.result_chart);
        this.performanceChart = (LineChartView) findViewById(R.id.test_performance_chart);
        this.courseRecyclerView = (RecyclerView) findViewById(R.id.course_recyclerview);
        this.examPerformanceMap = new HashMap();
        // The stored role applies when users view their own report; opening with extra_userid
        // overrides it with "S" together with that student id.
        this.userRole = PreferenceStore.getStringDefault("user_role");
        Bundle clickedStudent = getIntent().getExtras();
        if (clickedStudent != null) {
            if (clickedStudent.containsKey("extra_userid")) {
                this.studentId = clickedStudent.getString("extra_userid");
                this.userRole = "S";
            }
            if (clickedStudent.containsKey("extra_course_id")) {
                this.studentCourseId = clickedStudent.getString("extra_course_id");
            }
        }
        // Without an explicit student, the logged-in user's own id is used and a horizontal course
        // filter is built from their active courses, with an all-courses entry at position 0 whose
        // id over_all aggregates everything.
        if (TextUtils.isEmpty(this.studentId)) {
            this.studentId = PreferenceStore.getUserId();
            this.courseList = AppUtils.getActiveCourses(PreferenceStore.getUserId(), false);
            CourseBasicInfo allCoursesBasicInfo = new CourseBasicInfo();
            allCoursesBasicInfo.setCourseName(getResources().getString(R.string.filter_all));
            allCoursesBasicInfo.setCourseId("over_all");
            this.courseList.add(0, allCoursesBasicInfo);
            this.courseRecyclerView.setHasFixedSize(true);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
            horizontalLayoutManagaer.setOrientation(0);
            this.courseRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            this.courseAdapter = new CourseListAdapter(this, this.courseList);
            this.courseRecyclerView.setAdapter(this.courseAdapter);
            this.courseAdapter.setOnItemClickListener(new CourseListAdapter.OnCourseClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Setting selectedPosition and notifying the adapter redraws the filter with
                    // the new highlight.
                    courseAdapter.selectedPosition = position;
                    courseAdapter.notifyDataSetChanged();
                    CourseBasicInfo obj = courseAdapter.getCourse(position);
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Clicked courseBasicInfo : " + obj.getCourseName());
                    }
                    studentCourseId = obj.getCourseId();
                    // The map is cleared first because processReport appends to the per-course
                    // lists, which would otherwise repeat every exam on each click.
                    examPerformanceMap.clear();
                    processReport(reportResponse, studentCourseId);
                }
            });
        } else {
            // For a given student the filter is hidden, so the course comes only from
            // extra_course_id.
            this.courseRecyclerView.setVisibility(View.GONE);
        }
        this.attendancePieChart.setOnValueTouchListener(new PieValueTouchListener());
        this.resultPieChart.setOnValueTouchListener(new PieValueTouchListener());
        this.performanceChart.setOnValueTouchListener(new LineValueTouchListener());
        // The fetch starts last, after every view and listener is set, because its callback writes
        // into them.
        fetchStudentReport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like the back key; every item is still passed on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
