/*
 * Drives the exam screens end to end under Robolectric, as a signed-in user would. Each test logs
 * in, opens the exams feature from the home grid, and works through its lists, card menus, forms
 * and dialogs with the shared AppDriver helpers. A second HTTP path, server, calls the same
 * backend directly, so a test can add exams or results before the app loads them and can check
 * afterwards what the app saved. Helpers such as openExams, openResults and openFromCard return
 * the next started activity once its list has data. layout forces a measure and layout pass so
 * that RecyclerView rows exist before they are looked up by position.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorvono.AppDriver.click;
import static com.dorvono.AppDriver.idle;
import static com.dorvono.AppDriver.logIn;
import static com.dorvono.AppDriver.next;
import static com.dorvono.AppDriver.returnResult;
import static com.dorvono.AppDriver.screenText;
import static com.dorvono.AppDriver.type;
import static com.dorvono.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.ui.UpcomingExamAdapter;
import com.dorvono.ui.UpcomingExamListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.ui.FeaturesGridAdapter;
import drawer.DrawerItem;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Exams, results and reports, from the launcher as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000); the final long factor makes the
     * product a long. Start times are built as now plus or minus whole days, for example now + 3 ×
     * DAY for an upcoming exam.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        // Each test starts from a fresh server, so exams, results, posts or marks changed by one
        // test never reach another.
        AppDriver.freshServer();
    }

    // 32
    @Test
    public void browseUpcomingAndPastExamsAndShowMore() throws Exception {
        // Adds an exam three days ahead through teacher2's session before the app is opened, so
        // the upcoming list holds two cards instead of one.
        server("teacher2", "api/exam/add", "user_id=102", "{\"course_id\":\"11\",\"name\":\"Algebra quiz\",\"start_time\":\""
                + (System.currentTimeMillis() + 3 * DAY) + "\",\"duration\":\"40\",\"total_marks\":\"30\",\"min_marks\":\"12\"}");
        Activity exams = openExams(logIn("teacher", "teacher123"));
        assertEquals(2, ((RecyclerView) exams.findViewById(R.id.exam_listview)).getAdapter().getItemCount());
        // The (?s) flag lets .* cross the newlines between screen texts; the pattern fixes the
        // order: upcoming cards, the Show more link, then the past exams.
        assertTrue(screenText(exams).matches("(?s).*Upcoming exams.*Science quiz.*Algebra quiz.*Show more.*Previous exams.*Reading test.*Unit test 1 - F.*"));
        click(exams, R.id.examlist_show_more);
        next();
        // The list opened by Show more keeps its adapter in a static field, which is read directly
        // here; it holds three exams in the asserted order.
        UpcomingExamAdapter all = UpcomingExamListActivity.examAdapter;
        assertEquals("Science quiz, Algebra quiz, Unit test 2 - Decimals",
                all.getExam(0).getName() + ", " + all.getExam(1).getName() + ", " + all.getExam(2).getName());
    }

    // 33
    @Test
    public void createEditAndDeleteAnExam() throws Exception {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        click(exams, R.id.exam_fab_add_exam);
        Activity create = next();
        // A total of 40 with a minimum of 15 passes the form's check that the minimum is not above
        // the total.
        fillExam(create, "Geometry test", "40");
        type(create, R.id.exam_min_marks, "15");
        shadowOf(create).clickMenuItem(R.id.action_done);
        // The form finishes by itself after Done. returnResult then hands its result to the exam
        // list with request code 15 before the list is checked.
        waitFor("the exam created", create::isFinishing);
        returnResult(exams, create, 15);
        RecyclerView upcoming = exams.findViewById(R.id.exam_listview);
        // The new exam is four days ahead, so the past list still holds only its two earlier
        // exams.
        assertEquals(2, ((RecyclerView) exams.findViewById(R.id.pastexam_listview)).getAdapter().getItemCount());
        // Worked example: the form's 1 h 30 min arrives on the server as duration "90", and the
        // untouched description as detail "".
        assertTrue(examsOnServer().matches(".*\"Geometry test\",\"duration\":\"90\",\"detail\":\"\",\"total_marks\":\"40\","
                + "\"min_marks\":\"15\",\"start_time\":\"\\d+\",\"course_id\":\"11\".*"));

        assertTrue(screenText(exams).matches("(?s).*Science quiz.*Geometry test.*Previous exams.*"));
        // The new exam is the second upcoming card, after the earlier one, so the menu at position
        // 1 carries its edit and delete items.
        menuOf(upcoming, 1).performIdentifierAction(R.id.exam_card_edit, 0);
        Activity edit = next();
        type(edit, R.id.exam_title, "Geometry retest");
        type(edit, R.id.exam_total_marks, "45");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor("the exam updated", edit::isFinishing);
        returnResult(exams, edit, 16);
        assertTrue(screenText(exams).contains("Geometry retest"));
        // Only the title and total change; the stored duration stays "90".
        assertTrue(examsOnServer().contains("\"Geometry retest\",\"duration\":\"90\",\"detail\":\"\",\"total_marks\":\"45\""));

        // Delete first asks for confirmation. After the positive button, the wait ends when the
        // removal toast appears, and then neither the screen nor the server mentions the exam.
        menuOf(upcoming, 1).performIdentifierAction(R.id.exam_card_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the exam removed", () -> "Exam removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screenText(exams).contains("Geometry"));
        assertFalse(examsOnServer().contains("Geometry"));
    }

    // 33: an empty title and a minimum above the total are refused; a new date asks for the time again
    @Test
    public void createExamRefusesAnEmptyTitleAMinimumAboveTheTotalAndAStaleTime() throws Exception {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        click(exams, R.id.exam_fab_add_exam);
        Activity create = next();
        // The title is left empty; every other field is filled with a total of 40.
        fillExam(create, "", "40");
        EditText min = create.findViewById(R.id.exam_min_marks);
        // Worked example: with a total of 40, appending 45 leaves the minimum empty because 45 >
        // 40. 35 is accepted, but lowering the total to 30 clears it again because 35 > 30.
        min.append("45");
        assertEquals("", min.getText().toString());
        min.append("35");
        type(create, R.id.exam_total_marks, "30");
        assertEquals("", min.getText().toString());
        // Done shows a dialog instead of saving; refusal returns that dialog's message.
        assertEquals("Please add the exam name.", refusal(create));
        type(create, R.id.exam_title, "Late test");
        // Confirming a date again, without picking a time afterwards, makes Done refuse for a
        // missing time, so a changed date needs a new time.
        click(create, R.id.exam_start_time);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please add the exam time.", refusal(create));
        // After both refusals the form is still open and nothing was sent to the server.
        assertFalse(create.isFinishing());
        assertFalse(examsOnServer().contains("Late test"));
    }

    // 34
    @Test
    public void examDetailsFromAnExamCard() {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        RecyclerView past = exams.findViewById(R.id.pastexam_listview);
        layout(past);
        // Clicking the whole second past card opens its details. The pattern fixes the line order
        // and allows any date before "10:00 AM".
        past.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = next();
        assertTrue(screenText(detail).matches("(?s)Unit test 1 - Fractions\nMathematics 5A\n.*, 10:00 AM\n"
                + "Duration: 1 hr\nTotal marks: 50\nPassing marks: 20\nResult declared\nChapters 3 and 4.\n.*"));
    }

    // 35: total, highest, lowest and average of the stored results
    @Test
    public void examReportChartForTheTeacher() {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        // The report comes from the card's toolbar menu. The wait lasts until "Average" appears,
        // because the figures fill in after the data loads.
        Activity report = openFromCard(exams, R.id.pastexam_listview, 1, R.id.exam_card_report);
        waitFor("the report", () -> screenText(report).contains("Average"));
        // Worked example: the stored marks are 42, 18 and 35 (see the results test), so the
        // highest is 42, the lowest is 18, and the average is 95 / 3 ≈ 31.7, shown as 32.
        assertTrue(screenText(report).contains("Total marks: 50\nHighest marks: 42\nLowest marks: 18\nAverage marks: 32\n"));
        // One column per figure, in the same order as the text: total, highest, lowest, average.
        assertEquals("[50.0, 42.0, 18.0, 32.0]", columns(report));
    }

    // 35: a student sees total, average and their own marks
    @Test
    public void examReportChartForTheParent() {
        Activity report = openFromCard(openExams(logIn("parent", "parent123")), R.id.pastexam_listview, 0, R.id.exam_card_report);
        waitFor("the report", () -> screenText(report).contains("Average"));
        // The parent's report has three figures, total, average and own marks, and one column for
        // each.
        assertTrue(screenText(report).contains("Total marks: 25\nAverage marks: 17\nYour marks: 20\n"));
        assertEquals("[25.0, 17.0, 20.0]", columns(report));
    }

    // 36
    @Test
    public void studentResultsOfAnExamAndDeletingOne() {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        Activity results = openResults(exams);
        assertTrue(screenText(results).contains("Aarav Patel\n42\nIsha Verma\n18\nKabir Singh\n35\n"));
        RecyclerView list = results.findViewById(R.id.result_view_list);
        // A long press registers the third row for its context menu. Picking delete is done by
        // passing a RoboMenuItem with that id to onContextItemSelected, which returns true when it
        // handles the item.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(results.onContextItemSelected(new RoboMenuItem(R.id.result_view_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the result removed", () -> "Removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        layout(list);
        // The student's row stays and only the mark turns to "-". Reopening the screen reloads
        // from the server and shows the same.
        assertTrue(screenText(results).contains("Kabir Singh\n-\n"));
        assertTrue(screenText(openResults(exams)).contains("Isha Verma\n18\nKabir Singh\n-\n"));
    }

    // 37: marks above the total are refused; saved marks come back to the results screen
    @Test
    public void enterMarksSavedAndShownBack() {
        Activity exams = openExams(logIn("teacher", "teacher123"));
        Activity results = openResults(exams);
        // The edit action opens marks entry, which lists the same three students with their
        // current marks.
        shadowOf(results).clickMenuItem(R.id.action_result_edit);
        Activity add = next();
        RecyclerView list = add.findViewById(R.id.student_result_listview);
        waitFor("the students", () -> list.getAdapter().getItemCount() == 3);
        layout(list);
        EditText aarav = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.result_student_mark);
        EditText kabir = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.result_student_mark);
        // Worked example: appending 0 to 42 would give 420, above the exam's 50-mark total, so the
        // field keeps 42.
        aarav.append("0");
        assertEquals("42", aarav.getText().toString());
        // setText replaces the whole value; 47 and 21 are within the total.
        aarav.setText("47");
        kabir.setText("21");
        shadowOf(add).clickMenuItem(R.id.action_done);
        waitFor("the marks saved", add::isFinishing);
        // The result goes back with request code 17. The list is laid out again so its rows rebind
        // with the new marks, and reopening confirms the server's copy.
        returnResult(results, add, 17);
        layout(results.findViewById(R.id.result_view_list));
        assertTrue(screenText(results).contains("Aarav Patel\n47\nIsha Verma\n18\nKabir Singh\n21\n"));
        assertTrue(screenText(openResults(exams)).contains("Aarav Patel\n47\nIsha Verma\n18\nKabir Singh\n21\n"));
    }

    // 38: the parent's report from the drawer, all courses, then one course with its trend line
    @Test
    public void progressReportFromTheDrawerWithCourseFilterAndTrend() throws Exception {
        // Adds an exam ten days in the past, reads its id from the reply's data object, and stores
        // marks for two users under that id before the parent logs in.
        JsonObject added = server("teacher", "api/exam/add", "user_id=101", "{\"course_id\":\"12\",\"name\":\"Spelling test\",\"start_time\":\""
                + (System.currentTimeMillis() - 10 * DAY) + "\",\"duration\":\"30\",\"total_marks\":\"20\",\"min_marks\":\"8\"}");
        server("teacher", "api/result/add", "user_id=101&exam_id=" + added.getAsJsonObject("data").get("id").getAsString(),
                "{\"results\":[{\"user_id\":\"203\",\"marks\":\"15\"},{\"user_id\":\"206\",\"marks\":\"10\"}]}");
        Activity home = logIn("parent", "parent123");
        ListView drawer = home.findViewById(R.id.left_drawer);
        int reports = 0;
        // Finds the Reports entry by its title, scanning from the top of the drawer, rather than
        // by a fixed index.
        while (!"Reports".equals(((DrawerItem) drawer.getAdapter().getItem(reports)).getTitle())) {
            reports++;
        }
        drawer.performItemClick(null, reports, reports);
        // Lets 400 ms of main-looper time pass after the drawer click before the started report is
        // taken with next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Activity report = next();
        waitFor("the report", () -> screenText(report).contains("Total exams: 2"));
        // With All selected, the report sums every course. The pie's two labels, 23% and 77%, add
        // up to 100.
        assertTrue(screenText(report).matches("(?s)All\nEnglish 3B\n.*Total attendance: 1\nPresent: 1\nAbsent: 0\n"
                + ".*Total exams: 2\nTotal marks: 45\nResult: 35\n.*"));
        assertEquals("[23%, 77%]", slices(report, R.id.result_chart));
        LineChartView trend = report.findViewById(R.id.test_performance_chart);
        // The trend chart is hidden while All is selected.
        assertEquals(View.GONE, trend.getVisibility());

        RecyclerView courses = report.findViewById(R.id.course_recyclerview);
        // The whole window is laid out so the course list binds its rows. Selecting the course at
        // position 1 shows the trend with one point per exam; the 75 matches the 15 of 20 stored
        // above as a percentage.
        layout(report.getWindow().getDecorView());
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, trend.getVisibility());
        assertEquals("[PointValue [x=1.0, y=75.0], PointValue [x=2.0, y=80.0]]", trend.getLineChartData().getLines().get(0).getValues().toString());
        layout(courses);
        // The course at position 2 has no exams, so every figure reads 0 and the trend is hidden
        // again.
        courses.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(screenText(report).contains("Total exams: 0\nTotal marks: 0\nResult: 0\n"));
        assertEquals(View.GONE, trend.getVisibility());
    }

    // 38: a student's report from a course's member list, for that course only
    @Test
    public void progressReportOfAStudentFromACourseMemberList() {
        Activity home = logIn("teacher", "teacher123");
        // Opens feature id 1 from the home grid, then goes from the first course card's user list
        // to the first member's report.
        Activity courses = openFeature(home, 1);
        RecyclerView grid = courses.findViewById(R.id.gridview_course);
        waitFor("the courses", () -> screenText(courses).contains("Mathematics 5A"));
        layout(grid);
        ((Toolbar) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.course_toolbar)).getMenu()
                .performIdentifierAction(R.id.course_card_users_list, 0);
        Activity members = next();
        RecyclerView list = members.findViewById(R.id.recycler_view_user_list);
        waitFor("the members", () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView; // Aarav Patel
        ((Toolbar) row.findViewById(R.id.userlist_toolbar)).getMenu().performIdentifierAction(R.id.view_report, 0);
        Activity report = next();
        waitFor("the report", () -> screenText(report).contains("Total exams"));
        assertTrue(screenText(report).matches("(?s).*Total attendance: 2\nPresent: 2\nAbsent: 0\n"
                + ".*Total exams: 1\nTotal marks: 50\nResult: 42\n.*"));
        // Worked example: 42 of 50 marks is 84%, which leaves 16% for the other slice.
        assertEquals("[16%, 84%]", slices(report, R.id.result_chart));
    }

    private static Activity openExams(Activity home) {
        // Opens feature id 10. The wait for past exams is needed because the rows load after the
        // screen opens, and laying out the whole window binds both lists' rows for later lookups.
        Activity exams = openFeature(home, 10);
        RecyclerView past = exams.findViewById(R.id.pastexam_listview);
        waitFor("the exams", () -> past.getAdapter().getItemCount() > 0);
        layout(exams.getWindow().getDecorView());
        return exams;
    }

    private static Activity openResults(Activity exams) {
        // Opens the results of the second past exam and waits for all three rows, because tests
        // look rows up by positions 0 to 2.
        Activity results = openFromCard(exams, R.id.pastexam_listview, 1, R.id.exam_card_student_results);
        RecyclerView list = results.findViewById(R.id.result_view_list);
        waitFor("the results", () -> list.getAdapter().getItemCount() == 3);
        layout(list);
        return results;
    }

    private static Activity openFromCard(Activity exams, int listId, int position, int itemId) {
        // menuOf lays the list out first. The helper returns whatever activity the chosen menu
        // item started.
        menuOf(exams.findViewById(listId), position).performIdentifierAction(itemId, 0);
        return next();
    }

    private static Activity openFeature(Activity home, int featureId) {
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        // The grid's adapter can be null or empty at first, so both are waited for. The scan then
        // looks for the feature by its id, not its position.
        waitFor("the features", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        int i = 0;
        while (((FeaturesGridAdapter) grid.getAdapter()).getFeature(i).getId() != featureId) {
            i++;
        }
        // Scrolling and then laying out binds the target position's holder;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        grid.scrollToPosition(i);
        layout(grid);
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        return next();
    }

    /** The create form: first course (Mathematics 5A), the title, in four days at 09:30, 1 h 30 min. */
    private static void fillExam(Activity create, String title, String total) {
        ((Spinner) create.findViewById(R.id.exam_spinner_select_course)).setSelection(1);
        type(create, R.id.exam_title, title);
        click(create, R.id.exam_start_time);
        LocalDate day = LocalDate.now().plusDays(4);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the -1; a date in March is passed as 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is picked in its own dialog, opened from a separate field after the date is
        // confirmed.
        click(create, R.id.exam_start_time_hour);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) create.findViewById(R.id.create_exam_spinner_hh)).setSelection(1);
        ((Spinner) create.findViewById(R.id.create_exam_spinner_mm)).setSelection(6);
        // The two duration spinners give the form's 1 h 30 min, which the server stores as "90".
        // idle runs any UI work the typing queued.
        type(create, R.id.exam_total_marks, total);
        idle();
    }

    private static String refusal(Activity create) {
        // Clicks Done and reads the message of the dialog it raises; this expects a dialog to
        // appear.
        shadowOf(create).clickMenuItem(R.id.action_done);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Menu menuOf(RecyclerView list, int position) {
        layout(list);
        // Returns the card toolbar's menu, so a test can call performIdentifierAction as if the
        // item had been picked from the overflow.
        return ((Toolbar) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.exam_toolbar)).getMenu();
    }

    private static String columns(Activity report) {
        List<Object> values = new ArrayList<>();
        for (Column column : ((ColumnChartView) report.findViewById(R.id.exam_chart)).getColumnChartData().getColumns()) {
            // Takes the first value of each column. The floats are boxed, so the list prints them
            // as "50.0".
            values.add(column.getValues().get(0).getValue());
        }
        return values.toString();
    }

    private static String slices(Activity report, int chartId) {
        List<Object> labels = new ArrayList<>();
        for (SliceValue slice : ((PieChartView) report.findViewById(chartId)).getPieChartData().getValues()) {
            // getLabelAsChars returns a char array, which is turned into a String so the list
            // prints readable labels.
            labels.add(new String(slice.getLabelAsChars()));
        }
        return labels.toString();
    }

    private static void layout(View view) {
        // Measures the view again at its current size with EXACTLY specs and lays it out at its
        // current bounds. This gives a RecyclerView the pass that binds its rows; idle then runs
        // the work that pass posted.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        idle();
    }

    /** The exams of teacher 101's courses as the stand-in server holds them. */
    private static String examsOnServer() throws Exception {
        // Reads through the teacher's session as user 101 and returns the whole reply as one JSON
        // string, so tests can match fields in their serialized order.
        return server("teacher", "api/exam", "user_id=101", null).toString();
    }

    /** What a teacher does on the school's server outside this app (from another device). */
    private static JsonObject server(String teacher, String path, String query, String body) throws Exception {
        // When a teacher is given, a nested call with teacher null logs in first, so that login
        // carries no auth. Every account here uses the password teacher123, and auth_id is
        // appended as the last query parameter.
        String auth = teacher == null ? "" : "&auth_id=" + server(null, "api/login", "username=" + teacher
                + "&password=teacher123", null).getAsJsonObject("data").get("auth_id").getAsString();
        // The base URL comes from the app's own resources, so this code and the app reach the same
        // server.
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_base_url);
        HttpURLConnection http = (HttpURLConnection) new URL(base + path + "?" + query + auth).openConnection();
        // With setDoOutput(true), getOutputStream sends the request as POST; an empty body is
        // written when none is given.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read whole as UTF-8 JSON. Its status must be 200, and the reply text is the
        // failure message, so a refused call shows why.
        JsonObject reply = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(reply.toString(), 200, reply.get("status").getAsInt());
        return reply;
    }
}
