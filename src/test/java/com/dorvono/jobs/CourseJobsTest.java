/*
 * Drives the courses and groups screens under Robolectric as a logged-in teacher: browsing both
 * tabs and their card menus, unread badges, creating, editing and deleting, members and admins,
 * attendance, paging and rotation. Screens are reached through the home features grid and the
 * cards' toolbar menus, and where a screen reloads on return its result is handed back with
 * AppDriver.returnResult. Outcomes are checked both in the app's adapters and in the stub
 * SchoolServer's store, which table reaches by reflection; several tests also write into that
 * store before logging in so the app reads the added data.
 */
package com.dorvono.jobs;

import static com.dorvono.AppDriver.idle;
import static com.dorvono.AppDriver.next;
import static com.dorvono.AppDriver.nextIntent;
import static com.dorvono.AppDriver.screenText;
import static com.dorvono.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PreferenceStore;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.ui.CourseGridAdapter;
import com.dorvono.ui.CourseMainActivity;
import com.dorvono.ui.PostMainActivity;
import com.dorvono.ui.SelectUsersActivity;
import com.dorvono.ui.TimeTableBasic;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.SchoolServer;

/** Courses and groups, their details, members and admins. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * The current test's server; stored, members and table reach its store through this field.
     */
    private SchoolServer server;

    @Before
    public void setUp() {
        // Replaced before every test, so the helpers always read the server of the running test.
        server = AppDriver.freshServer();
    }

    /** Courses and groups in their tabs with the user's role (a member's card menu only informs, an admin's
     *  does not delete); search narrows them; offline the stored ones show. */
    @Test
    public void browseMyCoursesAndGroups() {
        Activity home = AppDriver.logIn("teacher", "teacher123");
        CourseMainActivity courses = openCourses(home);
        assertEquals("[Mathematics 5A, English 3B, Science 5A]", names(courses, true).toString());
        assertEquals("[Parents and Teachers, Bus 1 - East route]", names(courses, false).toString());
        // Each course name is followed by the user's role on the card, Creator for the first two.
        assertTrue(screenText(courses).contains("Mathematics 5A\nCreator\nEnglish 3B\nCreator\nScience 5A\n"));
        // visibleItems strips the course_ and course_card_ prefixes from ids, so "[info]" is a
        // card whose menu shows only the info action.
        assertEquals("[info]", visibleItems(courses, "Science 5A"));
        assertEquals("[edit, users_add, users_remove, info]", visibleItems(courses, "Bus 1 - East route"));
        // Set without submitting; "5a" finding both 5A courses shows the match ignores case.
        search(courses).setQuery("5a", false);
        idle();
        assertEquals("[Mathematics 5A, Science 5A]", names(courses, true).toString());

        // A null active network makes the screen opened next treat the phone as offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CourseMainActivity offline = openCourses(home);
        assertEquals("[Mathematics 5A, English 3B, Science 5A]", names(offline, true).toString());
        // Offline, the stored courses still list, but the info action shows the no-internet
        // dialog.
        cardAction(offline, "Mathematics 5A", R.id.course_card_info);
        assertEquals(offline.getString(R.string.no_internet_conn_message_dialog), message());
    }

    /** A post pushed for a course raises its unread badge; opening the course's feed clears it. */
    @Test
    public void postPushRaisesTheCourseBadgeUntilItsFeedOpens() {
        Activity home = AppDriver.logIn("teacher", "teacher123");
        // A post notification for course 12, which the card below shows is English 3B.
        AppDriver.push("type", "post", "alert_id", "7001", "title", "New post", "message", "Reading list",
                "post_id", "9001", "course_id", "12");
        idle();
        CourseMainActivity courses = openCourses(home);
        TextView badge = card(courses, "English 3B").findViewById(R.id.course_unreadcount_item);
        // Visibility and text are compared as one string; VISIBLE is 0, so the expected string is
        // "0 1".
        assertEquals(View.VISIBLE + " 1", badge.getVisibility() + " " + badge.getText());

        card(courses, "English 3B").performClick();
        Activity feed = next();
        // Opening the feed must empty the stored unread list for user 101 and course 12.
        waitFor("the course feed", () -> PreferenceStore.getUnreadPosts("101", "12").isEmpty());
        feed.onBackPressed();
        // Returning the feed's result is what refreshes the card, so the badge is polled only
        // afterwards.
        AppDriver.returnResult(courses, feed, 10);
        waitFor("the badge gone", () -> card(courses, "English 3B").findViewById(R.id.course_unreadcount_item).getVisibility() == View.GONE);
    }

    /** The home screen's FAB creates a course (dates, standard, weekly time) and a group; both are listed. */
    @Test
    public void createACourseAndAGroup() {
        Activity home = AppDriver.logIn("teacher", "teacher123");
        AppDriver.click(home, R.id.feature_tab_fab_add_course);
        Activity create = next();
        AppDriver.type(create, R.id.create_course_name, "History 5A");
        AppDriver.type(create, R.id.create_course_location, "Room 7");
        // DatePicker months are zero-based: 0 is the first month, 5 the sixth.
        pick(create, R.id.create_course_start_date, 2030, 0, 7);
        pick(create, R.id.create_course_end_date, 2030, 5, 28);
        choose(create, R.id.create_course_standard_spinner, "5");
        choose(create, R.id.create_course_division_spinner, "A");
        ((Spinner) create.findViewById(R.id.create_course_day_spinner)).setSelection(2);
        // With day 0 pick sets a time: 8, 30 is 08:30, and 9, 15 below is 09:15.
        pick(create, R.id.create_course_slot_start, 8, 30, 0);
        pick(create, R.id.create_course_slot_end, 9, 15, 0);
        // The slot is added for the day at spinner position 2, which the assertion shows as tue.
        AppDriver.click(create, R.id.create_course_add_slot);
        done(create);

        AppDriver.click(home, R.id.feature_tab_fab_add_group);
        Activity group = next();
        AppDriver.type(group, R.id.create_course_name, "Chess club");
        done(group);

        CourseMainActivity courses = openCourses(home);
        // Found by name, since this test does not fix where the new course lands in the list.
        var created = ((CourseGridAdapter) list(courses, true).getAdapter()).getCourse(names(courses, true).indexOf("History 5A"));
        // A weekly slot is stored as day-start-end, here "tue-08:30-09:15", followed by standard,
        // division, location and role.
        assertEquals("[tue-08:30-09:15] 5 A Room 7 1", created.getWeeklyTime() + " " + created.getStandard() + " "
                + created.getDivision() + " " + created.getLocation() + " " + created.getRole());
        assertTrue(names(courses, false).contains("Chess club"));
    }

    /** A card's menu edits a course (listed renamed) and deletes another (gone here and on the server). */
    @Test
    public void editAndDeleteACourse() {
        CourseMainActivity courses = teacherCourses();
        cardAction(courses, "Mathematics 5A", R.id.course_card_edit);
        Activity edit = next();
        assertEquals("Room 12", ((TextView) edit.findViewById(R.id.create_course_location)).getText().toString());
        AppDriver.type(edit, R.id.create_course_name, "Mathematics 5A (advanced)");
        done(edit);
        // Under Robolectric the edit screen changed the card's own Course; the reload brings the server's.
        Object shown = ((CourseGridAdapter) list(courses, true).getAdapter()).getCourse(0);
        AppDriver.returnResult(courses, edit, 3);
        // Waits for a different Course object at position 0, which only the reload provides.
        waitFor("the reloaded list", () -> ((CourseGridAdapter) list(courses, true).getAdapter()).getCourse(0) != shown);
        assertEquals("Mathematics 5A (advanced)", names(courses, true).get(0));

        cardAction(courses, "English 3B", R.id.course_card_delete);
        // Delete asks first; the dialog's text must be the course-delete string.
        assertEquals(courses.getString(R.string.dialog_course_delete), message());
        confirm();
        waitFor("the course removed", () -> !names(courses, true).contains("English 3B"));
        // Gone from the server too: stored returns null when no course has id 12.
        assertNull(stored("12"));
    }

    /** From a course's own screen, its menu deletes the course, and the course list drops it. */
    @Test
    public void deleteFromTheCoursesOwnScreen() {
        CourseMainActivity courses = teacherCourses();
        // Position 1 of the course tab is English 3B, the middle of the three.
        list(courses, true).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity feed = next();
        shadowOf(feed).clickMenuItem(R.id.course_card_delete);
        confirm();
        // The feed finishes itself once the delete is done; its result is then returned so the
        // list drops the course.
        waitFor("the course removed", feed::isFinishing);
        AppDriver.returnResult(courses, feed, 10);
        assertEquals("[Mathematics 5A, Science 5A]", names(courses, true).toString());
    }

    /** The remove-members dialog of a course's own screen survives a turn of the phone and still opens the members. */
    @Test
    public void removeMembersDialogAfterThePhoneTurns() {
        CourseMainActivity courses = teacherCourses();
        list(courses, true).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built with a controller from the launched intent so the screen can be recreated.
        ActivityController<PostMainActivity> feed = Robolectric.buildActivity(PostMainActivity.class, nextIntent()).setup();
        shadowOf(feed.get()).clickMenuItem(R.id.course_card_users_remove);
        feed.recreate(); // as a rotation does
        idle();
        // The dialog shown after recreation must still work: its submit opens the member screen
        // for course 11.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_filter).performClick();
        Intent members = nextIntent();
        assertEquals("11", members.getStringExtra("extra_course_id"));
        // Default 0 tells a missing extra apart from the value 2 the remove action sends.
        assertEquals(2, members.getIntExtra("extra_user_action_perform", 0));
    }

    /** A turn of the phone keeps the course lists in their tabs, and the members ticked for removal. */
    @Test
    public void courseListsAndTickedMembersAfterThePhoneTurns() {
        // A second course screen is built from the first one's intent so it can be recreated.
        ActivityController<CourseMainActivity> screen = Robolectric.buildActivity(CourseMainActivity.class, teacherCourses().getIntent()).setup();
        screen.recreate(); // as a rotation does
        CourseMainActivity courses = screen.get();
        // Both tabs must fill again after recreation: three courses and two groups.
        waitFor("the courses", () -> names(courses, true).size() == 3 && names(courses, false).size() == 2);
        cardAction(courses, "Mathematics 5A", R.id.course_card_users_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_filter).performClick();
        idle();
        ActivityController<SelectUsersActivity> select = Robolectric.buildActivity(SelectUsersActivity.class, nextIntent()).setup();
        RecyclerView rows = select.get().findViewById(R.id.recycler_view_students);
        waitFor("the members", () -> rows.getAdapter().getItemCount() == 3);
        tick(rows, "Kabir Singh");
        // Recreated with Kabir Singh ticked; Done on the new instance must still remove him.
        select.recreate();
        RecyclerView again = select.get().findViewById(R.id.recycler_view_students);
        waitFor("the members again", () -> again.getAdapter().getItemCount() == 3);
        done(select.get());
        assertEquals("[101, 102, 202, 205]", members("11").keySet().toString());
    }

    /** From the feed of a course with two slots today, attendance opens on that course; another course then has no slot time. */
    @Test
    public void attendanceFromTheFeedOfACourseWithTwoSlotsToday() {
        // DAY_OF_WEEK counts from SUNDAY = 1, so minus one indexes the array; Tuesday gives "tue".
        String today = new String[] {"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        JsonArray english = new JsonArray();
        english.add(today + "-08:00-09:00");
        english.add(today + "-13:00-14:00");
        // Slots are written into the server's course records before login so the app loads them:
        // English gets two today, Mathematics one.
        stored("12").add("weekly_time", english);
        JsonArray maths = new JsonArray();
        maths.add(today + "-10:00-11:00");
        stored("11").add("weekly_time", maths);
        CourseMainActivity courses = teacherCourses();
        list(courses, true).findViewHolderForAdapterPosition(names(courses, true).indexOf("English 3B")).itemView.performClick();
        Activity feed = next();
        AppDriver.click(feed, R.id.post_fab_attendance);
        Activity select = next();
        Spinner course = select.findViewById(R.id.spinner_select_course_tk_attedns_teacher);
        // The attendance screen opens with the feed's course already selected.
        assertEquals("English 3B", course.getSelectedItem());
        // With two slots today the time spinner offers both; the afternoon one is chosen before
        // switching course.
        choose(select, R.id.spinner_course_time_tk_attedns_teacher, "13:00 - 14:00");
        choose(select, R.id.spinner_select_course_tk_attedns_teacher, "Mathematics 5A");
        AppDriver.click(select, R.id.btn_take_attendance_teacher);
        Intent students = nextIntent();
        assertEquals("11", students.getStringExtra("extra_course_id"));
        // extra_time must be a whole number of days in milliseconds, carrying no time of day.
        assertEquals(0, students.getLongExtra("extra_time", -1) % 86400000L);
    }

    /** A course's details with its admins and their phones, and its timetable. */
    @Test
    public void courseDetailsScheduleAndAdmins() {
        CourseMainActivity courses = teacherCourses();
        cardAction(courses, "Mathematics 5A", R.id.course_card_info);
        Activity info = next();
        // The admins arrive after the rest of the details, so the text is read only once Vikram
        // Rao appears.
        waitFor("the admins", () -> screenText(info).contains("Vikram Rao"));
        String shown = screenText(info);
        assertTrue(shown, shown.contains("Room 12\n"));
        // A creator row shows name, role and phone on separate lines.
        assertTrue(shown, shown.contains("Anita Sharma\nCreator\n9800000101\n"));
        assertTrue(shown, shown.contains("Vikram Rao\nAdmin\n"));
        AppDriver.click(info, R.id.course_item_schedule);
        Intent timetable = AppDriver.nextIntent();
        // The schedule button must open TimeTableBasic for course 11.
        assertEquals(TimeTableBasic.class.getName() + " 11", timetable.getComponent().getClassName() + " " + timetable.getStringExtra("extra_course_id"));
    }

    /** A course's students (22 more made here), 20 a page, the next page on scrolling. */
    @Test
    public void courseMembersComePageByPage() {
        // Adds 22 students to the users table and to course 11's members, with ids "71" to "722"
        // and last names 11 to 32.
        for (int i = 1; i <= 22; i++) {
            table("users").add(JsonParser.parseString("{id:'7" + i + "',role:'S',school_id:'1',name:'Pupil',last_name:'" + (10 + i) + "'}").getAsJsonObject());
            members("11").addProperty("7" + i, 3);
        }
        CourseMainActivity courses = teacherCourses();
        cardAction(courses, "Mathematics 5A", R.id.course_card_users_list);
        Activity screen = next();
        RecyclerView list = screen.findViewById(R.id.recycler_view_user_list);
        // The first page holds 20 rows.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // A decor view 800 px high leaves rows off screen, so the scroll below can reach the
        // list's end.
        layout(screen.getWindow().getDecorView(), 800);
        list.scrollBy(0, 3000);
        // Scrolling loads the next page, bringing the list to 25 rows.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);
    }

    /** Users chosen by standard, division and gender are added to a course; ticked members are removed. */
    @Test
    public void addMembersByFilterAndRemoveMembers() {
        CourseMainActivity courses = teacherCourses();
        cardAction(courses, "Mathematics 5A", R.id.course_card_users_add);
        Activity filter = next();
        // The include-group spinner is filled from the server; six rows means it has loaded.
        waitFor("the groups", () -> ((Spinner) filter.findViewById(R.id.filter_include_group_spinner)).getCount() == 6);
        choose(filter, R.id.filter_standard_spinner, "3");
        choose(filter, R.id.filter_division_spinner, "B");
        ((Spinner) filter.findViewById(R.id.filter_gender_spinner)).setSelection(1);
        // Done on the filter opens the selection, which lists one user for standard 3, division B
        // and gender position 1.
        RecyclerView rows = selectScreen(filter, 1);
        assertEquals("[Rohan Das]", userNames(rows).toString());
        tick(rows, "Rohan Das");
        done((Activity) rows.getContext());
        // The ticked user, 206, is now a member of course 11.
        assertTrue(members("11").has("206"));

        cardAction(courses, "Mathematics 5A", R.id.course_card_users_remove);
        // Removing members goes through a dialog whose submit opens the selection screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_filter).performClick();
        idle();
        // Null because the dialog, not a filter, opened the screen.
        RecyclerView members = selectScreen(null, 4);
        assertEquals("[Aarav Patel, Isha Verma, Kabir Singh, Rohan Das]", userNames(members).toString());
        tick(members, "Kabir Singh");
        tick(members, "Rohan Das");
        done((Activity) members.getContext());
        assertEquals("[101, 102, 202, 205]", members("11").keySet().toString());
    }

    /** The list's filter and search narrow it, closing the search shows the filtered list again,
     *  and with everyone ticked all the filters find but the unticked are added. */
    @Test
    public void filterSearchAndSelectAllOnTheUserList() {
        CourseMainActivity courses = teacherCourses();
        cardAction(courses, "English 3B", R.id.course_card_users_add);
        Activity filter = next();
        choose(filter, R.id.filter_standard_spinner, "5");
        // Standard 5 alone matches three users.
        RecyclerView rows = selectScreen(filter, 3);
        Activity select = (Activity) rows.getContext();

        // The filter reopens from the selection screen and must keep the standard chosen earlier.
        shadowOf(select).clickMenuItem(R.id.action_filter);
        Activity again = next();
        waitFor("the standard kept", () -> "5".equals(((Spinner) again.findViewById(R.id.filter_standard_spinner)).getSelectedItem()));
        ((Spinner) again.findViewById(R.id.filter_gender_spinner)).setSelection(1);
        shadowOf(again).clickMenuItem(R.id.action_done);
        // Returned to the selection screen, which narrows to the two matching gender position 1.
        AppDriver.returnResult(select, again, 11);
        waitFor("the boys", () -> rows.getAdapter().getItemCount() == 2);
        SearchView search = search(select);
        // Submitted, the search narrows to one row.
        search.setQuery("singh", true);
        waitFor("the search results", () -> rows.getAdapter().getItemCount() == 1);
        // The first setIconified(true) clears the non-empty query and the second collapses the
        // view, so the filtered list of two returns.
        search.setIconified(true);
        search.setIconified(true);
        idle();
        assertEquals("[Aarav Patel, Kabir Singh]", userNames(rows).toString());

        // Select all, then untick Kabir Singh, so only the other filtered user is added.
        select.findViewById(R.id.checkBoxSelectAllStudents).performClick();
        tick(rows, "Kabir Singh");
        done(select);
        assertEquals("1 users added", ShadowToast.getTextOfLatestToast());
        // Members of course 12 after the add.
        assertEquals("[101, 203, 206, 202]", members("12").keySet().toString());
    }

    /** The creator removes an admin, then appoints the member teacher admin again. */
    @Test
    public void appointAndRemoveCourseAdmins() {
        CourseMainActivity courses = teacherCourses();
        // The remove-admin list shows creator and admin with their role labels.
        cardAction(courses, "Parents and Teachers", R.id.course_admin_remove);
        RecyclerView admins = selectScreen(null, 2);
        assertEquals("[Anita Sharma (CREATOR), Vikram Rao (ADMIN)]", userNames(admins).toString());
        tick(admins, "Vikram Rao (ADMIN)");
        done((Activity) admins.getContext());
        // Removing the admin changes member 102's value to "3".
        assertEquals("3", members("14").get("102").getAsString());

        cardAction(courses, "Parents and Teachers", R.id.course_admin_select);
        RecyclerView teachers = selectScreen(null, 2);
        tick(teachers, "Vikram Rao");
        done((Activity) teachers.getContext());
        // Appointing changes it to "2".
        assertEquals("2", members("14").get("102").getAsString());
    }

    /**
     * Logs in as the seeded teacher and opens the course screen.
     */
    private static CourseMainActivity teacherCourses() {
        return openCourses(AppDriver.logIn("teacher", "teacher123"));
    }

    private static CourseMainActivity openCourses(Activity home) {
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        // The features come from the server, so the grid is polled until it has items.
        waitFor("the features", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        app.ui.FeaturesGridAdapter adapter = (app.ui.FeaturesGridAdapter) grid.getAdapter();
        // Laid out 480 by 1920 px so view holders exist for the features.
        layout(grid, 1920);
        // The loop has no body: it stops at the first feature with id 1 whose item view's
        // performClick returns true, meaning a click listener ran.
        for (int i = 0; adapter.getFeature(i).getId() != 1 || !grid.findViewHolderForAdapterPosition(i).itemView.performClick(); i++) {
        }
        idle();
        CourseMainActivity courses = next();
        // Waits for the group tab's list, then settle gives the remaining loads time to land.
        waitFor("the courses", () -> list(courses, false).getAdapter().getItemCount() > 0);
        settle();
        return courses;
    }

    private static SearchView search(Activity screen) {
        // The search item lives on the toolbar with id action_bar; expanding it makes its
        // SearchView usable.
        MenuItem item = ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private static RecyclerView list(CourseMainActivity courses, boolean courseTab) {
        // true picks the course fragment's list, false the group fragment's.
        return courseTab ? courses.getCourseFragment().recyclerView : courses.getGroupFragment().recyclerView;
    }

    private static List<String> names(CourseMainActivity courses, boolean courseTab) {
        CourseGridAdapter adapter = (CourseGridAdapter) list(courses, courseTab).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getCourse(i).getCourseName());
        return names;
    }

    private static View card(CourseMainActivity courses, String name) {
        // Looks in the course tab first; any name not there is taken from the groups.
        boolean courseTab = names(courses, true).contains(name);
        RecyclerView list = list(courses, courseTab);
        // The window and the list are both laid out so the card's view holder exists before it is
        // read.
        layout(courses.getWindow().getDecorView(), 1920);
        layout(list, 1920);
        return list.findViewHolderForAdapterPosition(names(courses, courseTab).indexOf(name)).itemView;
    }

    private static Menu cardMenu(CourseMainActivity courses, String name) {
        return ((Toolbar) card(courses, name).findViewById(R.id.course_toolbar)).getMenu();
    }

    private static void cardAction(CourseMainActivity courses, String name, int item) {
        // Runs the menu item by id without opening the overflow, then idles so its screen or
        // dialog appears.
        cardMenu(courses, name).performIdentifierAction(item, 0);
        idle();
    }

    private static String visibleItems(CourseMainActivity courses, String name) {
        Menu menu = cardMenu(courses, name);
        List<String> visible = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Entry names are shortened: course_card_users_add becomes users_add,
            // course_admin_remove becomes admin_remove.
            if (menu.getItem(i).isVisible()) visible.add(courses.getResources().getResourceEntryName(menu.getItem(i).getItemId()).replaceAll("course_(card_)?", ""));
        }
        return visible.toString();
    }

    /** A date (year, month, day) or, with day 0, a time (hour, minute) picked in the field's dialog. */
    private static void pick(Activity screen, int field, int a, int b, int day) {
        // The picker is the latest dialog after the field is clicked; day 0 selects the time
        // branch.
        AppDriver.click(screen, field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // TimePickerDialog and DatePickerDialog both extend android.app.AlertDialog, which is why
        // one cast to that class can press OK for either.
        if (day == 0) ((TimePickerDialog) dialog).updateTime(a, b);
        else ((DatePickerDialog) dialog).updateDate(a, b, day);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the row once the server's rows have arrived and settled, as a person would. */
    private static void choose(Activity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Rows come from the server, so the wanted row is polled for; settling before and after
        // gives listeners time to react as after a real pick.
        waitFor("the row " + text, () -> rowOf(spinner, text) >= 0);
        settle();
        spinner.setSelection(rowOf(spinner, text));
        settle();
    }

    private static int rowOf(Spinner spinner, String text) {
        // Rows are compared through String.valueOf, so items that are not Strings are matched by
        // their text.
        for (int i = 0; i < spinner.getCount(); i++) if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        // -1 when no row matches.
        return -1;
    }

    private static void settle() {
        // A wall-clock wait rather than a looper advance: whatever waitFor drives while polling
        // keeps running for at least 300 ms.
        long end = System.currentTimeMillis() + 300;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private static String message() {
        // Reads the message view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The AppCompat AlertDialog is named in full because the plain name here is the platform class
     * imported for the pickers; no idle follows, so callers poll for the outcome.
     */
    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void done(Activity screen) {
        // Finishing is polled, so the call returns only once the screen has begun to finish.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        waitFor("the screen done", screen::isFinishing);
    }

    /** The user selection screen (opened by Done on the filter, or open), once it lists count users. */
    private static RecyclerView selectScreen(Activity filter, int count) {
        // With a filter, its Done opens the selection; with null the selection was already
        // launched and next() takes it.
        if (filter != null) shadowOf(filter).clickMenuItem(R.id.action_done);
        RecyclerView rows = next().findViewById(R.id.recycler_view_students);
        waitFor(count + " users", () -> rows.getAdapter().getItemCount() == count);
        return rows;
    }

    private static List<String> userNames(RecyclerView rows) {
        // The whole window is laid out so a holder exists for every row.
        layout(rows.getRootView(), 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewUserName)).getText().toString());
        }
        return names;
    }

    private static void tick(RecyclerView rows, String name) {
        // The row is found by its shown name, so the name must be unique in the list.
        rows.findViewHolderForAdapterPosition(userNames(rows).indexOf(name)).itemView.findViewById(R.id.checkBoxSingle).performClick();
        idle();
    }

    private static void layout(View view, int height) {
        // Always 480 px wide, with the height given.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    private JsonObject stored(String courseId) {
        // The first course whose course_id matches, or null when none does.
        return table("courses").stream().filter(c -> c.get("course_id").getAsString().equals(courseId)).findFirst().orElse(null);
    }

    private JsonObject members(String courseId) {
        // The course's members object, keyed by user id.
        return stored(courseId).getAsJsonObject("members");
    }

    /** A table of the server's store, read as is (and given extra students: no endpoint makes users). */
    @SuppressWarnings("unchecked")
    private List<JsonObject> table(String name) {
        // Reads SchoolServer's private store field and calls its table method reflectively; any
        // reflection failure becomes an AssertionError so the test fails at once, and the cast is
        // unchecked because invoke returns Object.
        try {
            Field store = SchoolServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Method table = store.getType().getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            return (List<JsonObject>) table.invoke(store.get(server), name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
