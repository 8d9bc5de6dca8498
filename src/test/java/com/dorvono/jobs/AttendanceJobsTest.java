/*
 * Robolectric tests that drive the app screen by screen through AppDriver: each test logs in as a
 * parent or a teacher, follows each started activity with AppDriver.next, and checks attendance
 * marks, calendar colours, dialogs, toasts and feeds. The expected values come from the server's
 * seed data described in each test's comment, and from today's date through daysAgo, so the month
 * and weekday of the run choose some branches. The private helpers find calendar cells, drawer
 * rows, home features and list rows by text or id, then click them and let the main looper run.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.ui.AllPostFragment;
import com.dorvono.ui.FeatureTabActivity;
import com.google.android.material.tabs.TabLayout;
import com.dorvono.ui.TakeAttdSelectCourseActivity;
import com.dorvono.ui.TakeAttdStudentsListActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.ui.FeaturesGridAdapter;
import app.ui.TakeAttendanceAdapter;
import drawer.DrawerItem;
import hirondelle.date4j.DateTime;

/**
 * The tall window matters because tapDate, tapFeature, mark and menu only reach views that are
 * laid out on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AttendanceJobsTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh server, so marks one test submits cannot change the seed
        // that another test expects.
        AppDriver.freshServer();
    }

    /** Aarav was present on the last two school days (seed); Sunday has no mathematics. */
    @Test
    public void parentSeesMonthAndDay() {
        // Account 202 is Aarav, and the parent does not start on his account, so the test switches
        // to it.
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        switchAccount(home, "202");
        CaldroidFragment calendar = attendanceTab(home, false);
        // Yesterday is the day to check, unless it was a Sunday; then the day before is used,
        // since Sunday has no mathematics.
        Calendar day = daysAgo(1);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day = daysAgo(2);
        }
        int month = day.get(Calendar.MONTH);
        // The present count only includes the last two days that fall in the shown month; if today
        // is the 2nd, yesterday counts and the day before belongs to the previous month, which
        // gives 1.
        int presentDays = (daysAgo(1).get(Calendar.MONTH) == month ? 1 : 0) + (daysAgo(2).get(Calendar.MONTH) == month ? 1 : 0);
        showMonthOf(calendar, day);
        assertEquals(String.valueOf(presentDays), text(home, R.id.text_attandance_present_day_count));
        assertEquals("0", text(home, R.id.text_attandance_absend_day_count));

        // Green marks a present day. Tapping the cell also starts the day's detail screen, which
        // AppDriver.next returns.
        View cell = tapDate(calendar, day);
        assertEquals(home.getResources().getColor(R.color.green_dark), color(cell));
        Activity details = AppDriver.next();
        String text = AppDriver.screenText(details);
        // The details show the date as day/month/year, followed by the short weekday in
        // parentheses.
        assertTrue(text, text.contains(String.format(Locale.US, "%1$td/%1$tm/%1$tY (%1$ta)", day)));
        assertTrue(text, text.contains("Mathematics 5A\n09:00 to 10:00\nPresent"));
    }

    /** The teacher marks today's first course, filters and searches, submits; the parent sees it. */
    @Test
    public void teacherTakesAttendance() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        AppDriver.click(home, R.id.feature_tab_fab_take_attendance);
        TakeAttdSelectCourseActivity select = AppDriver.next();
        pickDate(select, daysAgo(0));
        String course = (String) ((Spinner) select.findViewById(R.id.spinner_select_course_tk_attedns_teacher)).getSelectedItem();
        TakeAttdStudentsListActivity list = openStudents(select);
        RecyclerView rows = list.findViewById(R.id.take_attendance_userslist_teacher);
        String screen = AppDriver.screenText(list);
        // The student list starts with the course name, then the date with the full weekday (%tA),
        // not the short one.
        assertTrue(screen, screen.startsWith(course + "\n" + String.format(Locale.US, "%1$td/%1$tm/%1$tY (%1$tA)", daysAgo(0))));
        // The first course of the day decides which of the two names is on the roster, so each
        // name is picked from what the screen shows.
        String child = screen.contains("Aarav Patel") ? "Aarav Patel" : "Diya Patel";
        String other = screen.contains("Kabir Singh") ? "Kabir Singh" : "Rohan Das";
        mark(rows, child, R.id.radio_btn_absent_teacher_attandance);
        // Half-day and then late are marked on the same row; the later tap must replace the
        // earlier one, which the next check shows as LATE.
        mark(rows, other, R.id.radio_btn_halfday_teacher_attandance);
        mark(rows, other, R.id.radio_btn_late_teacher_attandance);
        assertTrue(AppDriver.screenText(list).contains(other + "\nLATE"));

        // Present and half-day are unchecked, so only absent, late and excused rows remain. That
        // leaves two rows: the absent child and the late other student.
        View filter = openFilter(list);
        ((CheckBox) filter.findViewById(R.id.cb_filter_present)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.cb_filter_half_day)).setChecked(false);
        filter.findViewById(R.id.btn_filter_submit).performClick();
        AppDriver.idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        SearchView search = list.findViewById(R.id.action_search);
        search.setIconified(false);
        // With submit set to false the query only filters the rows on screen. In
        // filterNeedsAStatusAndSearchAsksServer, a submitted query goes to the server.
        search.setQuery("patel", false);
        AppDriver.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppDriver.screenText(list).contains(child + "\nABSENT"));
        search.setQuery("", false);

        shadowOf(list).clickMenuItem(R.id.action_done);
        // The list activity finishes once the marks are saved, and then the success toast is
        // checked.
        AppDriver.waitFor("the marks to be saved", list::isFinishing);
        assertEquals(list.getString(R.string.attandance_success), ShadowToast.getTextOfLatestToast());

        // Logging out and back in as the parent opens a new home activity; the child's account is
        // selected only when it is Aarav.
        FeatureTabActivity parent = logInAgain(home, "parent", "parent123");
        if (child.startsWith("Aarav")) {
            switchAccount(parent, "202");
        }
        CaldroidFragment calendar = attendanceTab(parent, false);
        assertEquals("1", text(parent, R.id.text_attandance_absend_day_count));
        View cell = tapDate(calendar, daysAgo(0));
        // Red marks an absent day, here today's absence that the teacher just submitted.
        assertEquals(parent.getResources().getColor(R.color.red_holiday), color(cell));
        String details = AppDriver.screenText(AppDriver.next());
        assertTrue(details, details.contains(course + "\n") && details.contains("\nAbsent"));
    }

    /** Isha was absent yesterday in mathematics (seed). */
    @Test
    public void teacherViewsStudentCalendar() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        // Feature 1 on the home grid opens the courses list. From it, the course card's toolbar
        // menu opens the members, and a member's menu opens their calendar.
        tapFeature(home, 1);
        Activity courses = AppDriver.next();
        AppDriver.waitFor("the courses", () -> AppDriver.screenText(courses).contains("Mathematics 5A"));
        menu(courses, "Mathematics 5A", R.id.course_toolbar, R.id.course_card_users_list);
        AppCompatActivity members = AppDriver.next();
        AppDriver.waitFor("the members", () -> AppDriver.screenText(members).contains("Isha Verma"));
        menu(members, "Isha Verma", R.id.userlist_toolbar, R.id.view_attendance);

        // This calendar comes up as a dialog fragment under the Caldroid dialog tag, not inside
        // the home tabs.
        CaldroidFragment calendar = (CaldroidFragment) members.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        Calendar day = daysAgo(1);
        showMonthOf(calendar, day);
        View cell = tapDate(calendar, day);
        assertEquals(members.getResources().getColor(R.color.red_holiday), color(cell));
        String details = AppDriver.screenText(AppDriver.next());
        assertTrue(details, details.contains("Mathematics 5A\n") && details.contains("\nAbsent"));
    }

    /** A date after tomorrow is refused; a past session opens with the marks stored for it. */
    @Test
    public void pickedDateRulesAndStoredMarks() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        tapFeature(home, 2);
        TakeAttdSelectCourseActivity select = AppDriver.next();
        TextView date = select.findViewById(R.id.text_select_date_tk_attedns);
        String today = date.getText().toString();
        // daysAgo(-2) is the day after tomorrow; it is refused with a message, and the shown date
        // stays as it was.
        pickDate(select, daysAgo(-2));
        assertEquals(select.getString(R.string.dialog_fill_attendance_selectdate_msg), dialogMessage());
        assertEquals(today, date.getText().toString());

        pickDate(select, daysAgo(1));
        // The accepted date is shown as day-month-year, joined by dashes.
        assertEquals(String.format(Locale.US, "%1$td-%1$tm-%1$tY", daysAgo(1)), date.getText().toString());
        String screen = AppDriver.screenText(openStudents(select));
        // Seed: Isha absent in mathematics, Rohan absent in English (Sundays).
        assertTrue(screen, screen.contains("Isha Verma\nABSENT") || screen.contains("Rohan Das\nABSENT"));
    }

    /** The status filter needs one status; a submitted search asks the server, closing it shows all. */
    @Test
    public void filterNeedsAStatusAndSearchAsksServer() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        AppDriver.click(home, R.id.feature_tab_fab_take_attendance);
        TakeAttdStudentsListActivity list = openStudents(AppDriver.next());
        RecyclerView rows = list.findViewById(R.id.take_attendance_userslist_teacher);
        int all = rows.getAdapter().getItemCount();
        View filter = openFilter(list);
        // All five status boxes are cleared, so no status is left to show.
        for (int id : new int[] {R.id.cb_filter_present, R.id.cb_filter_absent, R.id.cb_filter_half_day,
                R.id.cb_filter_late, R.id.cb_filter_excussed}) {
            ((CheckBox) filter.findViewById(id)).setChecked(false);
        }
        filter.findViewById(R.id.btn_filter_submit).performClick();
        AppDriver.idle();
        assertEquals(list.getString(R.string.dialog_select_atleast_one_filter), dialogMessage());
        // The refusal keeps the filter attached, so its reset button can still be clicked.
        assertTrue(filter.isAttachedToWindow());
        filter.findViewById(R.id.btn_filter_reset).performClick();
        AppDriver.idle();

        SearchView search = list.findViewById(R.id.action_search);
        search.setIconified(false);
        // Submitting the query asks the server, so the test waits for the one matching row rather
        // than only idling.
        search.setQuery("patel", true);
        AppDriver.waitFor("the server's answer", () -> rows.getAdapter().getItemCount() == 1);
        // The leading space matches any first name followed by Patel.
        assertTrue(AppDriver.screenText(list).contains(" Patel\nPRESENT"));
        search.setQuery("", false);
        // Iconifying the closed, empty search brings back the full list counted before filtering.
        search.setIconified(true);
        AppDriver.idle();
        assertEquals(all, rows.getAdapter().getItemCount());
    }

    /** Parent: a day with no attendance gives a toast, a later day a message; the next month is refused. */
    @Test
    public void parentDayWithoutAttendanceOrLater() {
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        CaldroidFragment calendar = attendanceTab(home, true);
        // Today has no attendance for this child, so only a toast appears. Tomorrow is after
        // today, so a dialog appears and no activity starts.
        tapDate(calendar, daysAgo(0));
        assertEquals(home.getString(R.string.attendance_not_fill), ShadowToast.getTextOfLatestToast());
        tapDate(calendar, daysAgo(-1));
        assertEquals(home.getString(R.string.dialog_select_valid_date), dialogMessage());
        assertNull(shadowOf(home).peekNextStartedActivity());

        calendar.getRightArrowButton().performClick();
        // Calendar months count from 0 and Caldroid months from 1, so adding 1 gives the next
        // month in Caldroid's numbering.
        int month = daysAgo(0).get(Calendar.MONTH) + 1;
        assertEquals(month, calendar.getMonth());
        // The wait lasts at least 500 ms and then until the present count shows digits, so the
        // answers for the new month have time to arrive.
        long end = System.currentTimeMillis() + 500;
        AppDriver.waitFor("the answers", () -> System.currentTimeMillis() > end
                && text(home, R.id.text_attandance_present_day_count).matches("\\d+"));
        assertEquals(month, calendar.getExtraData().get("extra_month"));
    }

    /** The parent lands on Diya's feed; after Aarav's loads, Diya's feed kept offline still lists the posts they share. */
    @Test
    public void childsFeedKeptOfflineStillListsPostsSharedWithTheOtherChild() {
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        TabLayout tabs = home.findViewById(R.id.title_tabs);
        tabs.getTabAt(1).select();
        AllPostFragment feed = home.getPostsFragment();
        // The parent lands on Diya's feed, which must show post 304 before the switch to Aarav's
        // account and post 302.
        AppDriver.waitFor("Diya's feed", () -> feed.adapter != null && feed.adapter.findPostById("304") != null);
        switchAccount(home, "202");
        AppDriver.waitFor("Aarav's feed", () -> feed.adapter.findPostById("302") != null);

        // Setting no active network makes the app see itself as offline before it returns to
        // account 203.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawerRow(home, 0, "203"); // the drawer still lists the accounts: its closing never ends here
        tabs.getTabAt(1).select();
        // The titles are read from the feed rows shown after going back to the tab.
        List<String> titles = AppDriver.rows(feed.recyclerView, R.id.postmain_text_title);
        assertTrue(titles.toString(), titles.containsAll(List.of("Welcome back!", "Annual sports day")));
    }

    /**
     * Reads a TextView's current text as a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A calendar cell's background must be a ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private static int color(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    /**
     * A negative count goes into the future, and adding days rolls the month and year over, so
     * daysAgo(-1) on the last day of a month falls in the next month.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /**
     * Reads the message of the most recently shown dialog from its standard android message view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the date picker, sets the given day, confirms it, and idles so the activity handles
     * the choice before the caller checks anything.
     */
    private static void pickDate(TakeAttdSelectCourseActivity select, Calendar day) {
        AppDriver.click(select, R.id.btn_select_date_tk_attedns_teacher);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Waits until the list's adapter is a TakeAttendanceAdapter holding at least one row, so
     * callers can count and search the rows at once.
     */
    private static TakeAttdStudentsListActivity openStudents(TakeAttdSelectCourseActivity select) {
        AppDriver.click(select, R.id.btn_take_attendance_teacher);
        TakeAttdStudentsListActivity list = AppDriver.next();
        RecyclerView rows = list.findViewById(R.id.take_attendance_userslist_teacher);
        AppDriver.waitFor("the students", () -> rows.getAdapter() instanceof TakeAttendanceAdapter && rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Taps the filter menu item and returns the root view of the fragment it shows.
     */
    private static View openFilter(TakeAttdStudentsListActivity list) {
        shadowOf(list).clickMenuItem(R.id.action_filter);
        AppDriver.idle();
        return list.getSupportFragmentManager().findFragmentByTag("").getView();
    }

    /**
     * The radio buttons sit in a group that may be collapsed; tapping the name first makes them
     * visible, and then the chosen status is clicked.
     */
    private static void mark(RecyclerView rows, String name, int button) {
        View row = rowWith(rows, name, R.id.radio_grp_teacher_attandance_listitem);
        if (row.findViewById(R.id.radio_grp_teacher_attandance_listitem).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.user_name_layout).performClick();
        }
        row.findViewById(button).performClick();
        AppDriver.idle();
    }

    /** Opens the Attendance tab, or with feature 2 the home grid's Attendance, and waits for the month. */
    private static CaldroidFragment attendanceTab(FeatureTabActivity home, boolean feature) {
        // Feature 2 on the home grid is the other way into the same calendar. Index 3 of the title
        // tabs is the attendance tab.
        if (feature) {
            tapFeature(home, 2);
        } else {
            ((TabLayout) home.findViewById(R.id.title_tabs)).getTabAt(3).select();
        }
        // The wait ends when the present count view exists and holds only digits, meaning the
        // month's counts have loaded.
        AppDriver.waitFor("the month's attendance", () -> home.findViewById(R.id.text_attandance_present_day_count) != null
                && text(home, R.id.text_attandance_present_day_count).matches("\\d+"));
        return (CaldroidFragment) home.getSupportFragmentManager().findFragmentById(R.id.caldroid_attendance_fragment);
    }

    /** Goes back a month with the calendar's arrow when the day is in the month before. */
    private static void showMonthOf(CaldroidFragment calendar, Calendar day) {
        AppDriver.waitFor("the month", () -> calendar.getExtraData().containsKey("extra_month"));
        // Caldroid's month is 1-based, so a day in Calendar month 1 needs Caldroid month 2. Only
        // one step back is taken, which covers the days these tests use, at most two days ago.
        if (calendar.getMonth() != day.get(Calendar.MONTH) + 1) {
            calendar.getLeftArrowButton().performClick();
        }
        // Waiting for extra_month to match shows that the calendar asked for that month's data,
        // not only that it turned the page.
        AppDriver.waitFor("the month before", () -> calendar.getExtraData().get("extra_month").equals(day.get(Calendar.MONTH) + 1));
    }

    private static View tapDate(CaldroidFragment calendar, Calendar day) {
        // The pager reuses NUMBER_OF_PAGES fragments, so the shown one is found as the current
        // virtual position modulo that count.
        DateGridFragment page = calendar.getFragments().get(calendar.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        CaldroidGridAdapter adapter = page.getGridAdapter();
        int position = 0;
        // The grid also holds days from the months around the shown one, so both day and month
        // must match; without a match, the list lookup runs past its end and throws.
        for (DateTime cellDay = adapter.getDatetimeList().get(0); cellDay.getDay() != day.get(Calendar.DAY_OF_MONTH)
                || cellDay.getMonth() != day.get(Calendar.MONTH) + 1; cellDay = adapter.getDatetimeList().get(++position)) {
        }
        // Grid children only cover visible cells, so the adapter position is shifted by the first
        // visible position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, position);
        AppDriver.idle();
        return cell;
    }

    private static FeatureTabActivity logInAgain(FeatureTabActivity home, String user, String password) {
        // Logging out is found by its drawer icon and then confirmed in the dialog that follows.
        drawerRow(home, R.drawable.ic_nav_logout, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each wait ends when the activity has started its next screen, which AppDriver.next then
        // returns.
        AppDriver.waitFor("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Activity login = AppDriver.next();
        AppDriver.type(login, R.id.login_username, user);
        AppDriver.type(login, R.id.login_password, password);
        AppDriver.click(login, R.id.login_submit);
        AppDriver.waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return AppDriver.next();
    }

    private static void switchAccount(FeatureTabActivity home, String userId) {
        // Tapping the drawer header brings up the account rows that drawerRow then searches by
        // user id.
        AppDriver.click(home, R.id.layout_header_bottom);
        drawerRow(home, 0, userId);
    }

    /**
     * With a null userId the row is matched by its icon; otherwise by user id, and the icon is
     * ignored.
     */
    private static void drawerRow(FeatureTabActivity home, int icon, String userId) {
        ListView list = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DrawerItem item = (DrawerItem) list.getAdapter().getItem(i);
            if (userId == null ? item.getIconRes() == icon : userId.equals(item.getUserId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The clicked row's work runs over 300 ms of looper time, and the first match
                // returns at once.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        // Reaching here means no row matched, so the test fails and names what it looked for.
        throw new AssertionError("no drawer row " + icon + "/" + userId);
    }

    /**
     * Waits for the feature grid to fill, then clicks each position whose feature id matches,
     * since the loop has no break.
     */
    private static void tapFeature(Activity home, int featureId) {
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        AppDriver.waitFor("the features", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        FeaturesGridAdapter adapter = (FeaturesGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getFeature(i).getId() == featureId) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                AppDriver.idle();
            }
        }
    }

    /**
     * The menu action runs straight from the row's toolbar, without opening its overflow popup.
     */
    private static void menu(Activity activity, String text, int toolbar, int item) {
        View row = rowWith(activity.getWindow().getDecorView(), text, toolbar);
        ((Toolbar) row.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        AppDriver.idle();
    }

    /** The nearest view around the text that holds the view with this id. */
    private static View rowWith(View root, String text, int id) {
        // Starting at the text view, each step moves to its parent until a view that contains the
        // id is reached, or the tree runs out.
        View row = findText(root, text);
        while (row != null && row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        // A missing text or missing id ends in a null row, and the test fails here.
        assertNotNull("no row for " + text, row);
        return row;
    }

    private static View findText(View view, String text) {
        // The match is on the exact full text, checked in pre-order, and the first match in a
        // depth-first search is returned.
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }


}
