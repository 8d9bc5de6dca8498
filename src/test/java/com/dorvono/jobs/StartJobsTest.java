/*
 * Robolectric tests that drive the app from its first launch through login, drawer, logout and the
 * home screen's features. They check what the screens show and what PreferenceStore, the user
 * stores and the alarm manager hold afterwards. setUp calls AppDriver.freshServer and wipes all
 * user data before each test, so tests don't depend on their order. Some tests edit the server's
 * private tables through member before logging in, and the timetable test uses member to read the
 * rectangles the week view drew. featureNames, openFeature, clickRow and alertText hold the grid,
 * drawer and dialog lookups that several tests share, and draw renders one frame.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.storage.NotificationSettingStore;
import app.storage.UserStore;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.Course;
import com.dorvono.ui.AllPostFragment;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.LoginActivity;
import com.dorvono.ui.NotificationPermissionActivity;
import com.dorvono.ui.TimeTableBasic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import event.TimetableEvent;

import stubs.server.SchoolServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Start, log in, accounts, log out, feature grid, lunch menu, bus, timetable. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test begins from AppDriver.freshServer; tests that edit server data call it again
        // and use the instance it returns.
        AppDriver.freshServer();
        app = RuntimeEnvironment.getApplication();
        // The stores are singletons that keep the previous test's database: start from a clean install.
        AppUtils.clearAllUserData();
    }

    // The slides on the first launch, then straight on.
    @Test
    public void slidesOnFirstLaunchOnly() {
        // Granted up front so the last slide leads straight to login; without it, as in the next
        // test, a permission screen comes first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity welcome = AppDriver.launch();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // There are eight slides, so seven taps on next move from index 0 to 7, the last one,
        // where the button reads got_it and skip is hidden.
        assertEquals(8, pager.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            AppDriver.click(welcome, R.id.btn_next);
        }
        assertEquals(7, pager.getCurrentItem());
        assertEquals(app.getString(R.string.got_it), ((TextView) welcome.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        // An eighth tap past the last slide leaves the welcome screen for LoginActivity.
        AppDriver.click(welcome, R.id.btn_next);
        assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

        // Nothing is reset between the two launches, so this shows that finishing the slides is
        // remembered: the second start builds no pager and only forwards.
        Activity again = AppDriver.launch();
        assertNull(again.findViewById(R.id.view_pager));
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    // Android 13+ asks for notifications before the login screen, whatever the answer.
    @Test
    public void notificationPermissionAskedBeforeLogin() {
        // No permission is granted in this test, so skipping the slides leads to
        // NotificationPermissionActivity rather than straight to login.
        Activity welcome = AppDriver.launch();
        AppDriver.click(welcome, R.id.btn_skip);
        Activity ask = AppDriver.next();
        assertEquals(NotificationPermissionActivity.class, ask.getClass());
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // A denial still moves on to login, so refusing the permission does not block the app.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Activity login = AppDriver.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.login_username));
    }

    // A good password opens the home screen and stores every account's user.
    @Test
    public void logInStoresUsers() {
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        assertFalse(PreferenceStore.getAuthId().isEmpty());
        // Both users of this account are stored, 202 then 203, and the last, 203, becomes the
        // current user whose name and role the preferences and drawer show.
        assertEquals(List.of("202", "203"), UserStore.getInstance().getUserIdList());
        assertEquals("203", PreferenceStore.getUserId());
        assertEquals("Diya Patel", PreferenceStore.getStringDefault("user_name"));
        assertEquals("S", PreferenceStore.getUserRole());
        // Each stored user gets its own notification settings, not only the current one.
        assertNotNull(NotificationSettingStore.getInstance().getByUserId("202"));
        assertNotNull(NotificationSettingStore.getInstance().getByUserId("203"));
        assertEquals("Diya Patel", ((TextView) home.findViewById(R.id.text_name_drawer)).getText().toString());
        // the password goes in the request's body, not in its address
        assertNull(ApiClient.getService().authorize("parent", "parent123").request().url().queryParameter("password"));
    }

    // An empty field, a wrong password and an admin-only account are refused.
    @Test
    public void logInRefusals() {
        // The same login screen serves all three attempts, so an alert may still be the previous
        // step's until a new one replaces it.
        Activity login = AppDriver.openLogin();
        AppDriver.type(login, R.id.login_username, "parent");
        AppDriver.click(login, R.id.login_submit);
        // Only a username was typed; unlike the next two checks, this alert is read right after
        // the click without waiting.
        assertTrue(alertText().contains(app.getString(R.string.all_field_required)));

        AppDriver.type(login, R.id.login_password, "wrong");
        AppDriver.click(login, R.id.login_submit);
        // A wrong password needs the server's answer, so the test waits for the login_fail title
        // and then checks its message.
        AppDriver.waitFor("the login-failed alert", () -> alertText().contains(app.getString(R.string.login_fail)));
        assertTrue(alertText().contains(app.getString(R.string.login_fail_msg)));

        AppDriver.type(login, R.id.login_username, "admin");
        AppDriver.type(login, R.id.login_password, "admin123");
        AppDriver.click(login, R.id.login_submit);
        // The admin refusal keeps login_fail_msg but drops the login_fail title, which is also
        // what tells it apart from the wrong-password alert still showing.
        AppDriver.waitFor("the admin refusal", () -> !alertText().contains(app.getString(R.string.login_fail))
                && alertText().contains(app.getString(R.string.login_fail_msg)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(UserStore.getInstance().getAllUsers().isEmpty());
        assertFalse(login.isFinishing());
        // The refused account leaves no session behind: the next start shows the form again.
        AppDriver.launch();
        assertNotNull(AppDriver.next().findViewById(R.id.login_username));
    }

    // A saved session skips the form on the next start.
    @Test
    public void savedSessionSkipsForm() {
        AppDriver.logIn("teacher", "teacher123");
        AppDriver.launch();
        Activity login = AppDriver.next();
        // The activity after this launch shows no form and forwards at once to the home screen,
        // because the session saved by the login is found.
        assertNull(login.findViewById(R.id.login_username));
        assertEquals(FeatureTabActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    // The parent switches to the other child in the drawer; the home data reloads for it.
    @Test
    public void switchChildInDrawer() {
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        // Waiting for the current child's cached courses first means the switch starts from a
        // settled home screen.
        AppDriver.waitFor("Diya's courses", () -> PreferenceStore.getCourseResponse("203") != null);
        // Tapping the drawer header lists one row per child; row 0 is user 202.
        AppDriver.click(home, R.id.layout_header_bottom);
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(2, drawer.getAdapter().getCount());
        clickRow(drawer, 0);
        AppDriver.waitFor("Aarav's courses", () -> PreferenceStore.getCourseResponse("202") != null);
        assertEquals("202", PreferenceStore.getUserId());
        assertEquals("Aarav Patel", ((TextView) home.findViewById(R.id.text_name_drawer)).getText().toString());
        List<String> names = new ArrayList<>();
        for (Course course : PreferenceStore.getCourseResponse("202").getData().getCourses()) {
            names.add(course.getCourseName());
        }
        // Courses are cached per user id, so 202's cache must hold its own class and not the other
        // child's.
        assertTrue(names.toString(), names.contains("Science 5A") && !names.contains("English 3B"));
        AllPostFragment feed = home.getPostsFragment();
        AppDriver.waitFor("Aarav's feed", () -> feed.adapter.findPostById("302") != null);
        // Waiting a further second gives the rebuilt feed time for a second load of its own; any
        // duplicated rows would push the count above 4.
        long end = System.currentTimeMillis() + 1000;
        AppDriver.waitFor("the rebuilt feed's own load", () -> System.currentTimeMillis() > end);
        assertEquals("each of Aarav's posts once", 4, feed.adapter.getItemCount());
    }

    // Log out clears preferences, stores and alarms and goes back to the login screen.
    @Test
    public void logOutClearsEverything() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        // Robolectric keeps alarms per context's AlarmManager: follow their PendingIntents instead.
        List<PendingIntent> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(alarm.operation);
        }
        // The teacher's login schedules at least one alarm, so the cancellation loop at the end
        // checks something.
        assertFalse(alarms.isEmpty());
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Log out is the drawer's last row; it asks for confirmation in an AlertDialog.
        clickRow(drawer, drawer.getAdapter().getCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity login = AppDriver.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.login_username));
        // Auth and user ids come back as empty strings, while the first-launch flag stays false so
        // the slides don't return.
        assertEquals("", PreferenceStore.getAuthId());
        assertEquals("", PreferenceStore.getUserId());
        assertFalse(PreferenceStore.isFirstTimeLaunch());
        assertTrue(UserStore.getInstance().getAllUsers().isEmpty());
        // 101 is the teacher's user id, whose notification settings must be gone with the stores.
        assertNull(NotificationSettingStore.getInstance().getByUserId("101"));
        for (PendingIntent alarm : alarms) {
            // Every alarm recorded after login must have its PendingIntent cancelled.
            assertTrue(shadowOf(alarm).isCanceled());
        }
    }

    // The feature grid comes from api/school/features and is cached for the school.
    @Test
    public void featureGridFromServer() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        // The grid fills in as the response arrives, so the test waits for all ten names before
        // checking their order.
        AppDriver.waitFor("the whole grid", () -> featureNames(grid).size() == 10);
        assertEquals(List.of("Courses", "Attendance", "Calendar", "Time table", "Bus tracking", "Lunch menu",
                "Messages", "School info", "Holidays", "Exams"), featureNames(grid));
        // The response is cached under features_res_last_ followed by the user's school id.
        assertFalse(PreferenceStore.getStringDefault("features_res_last_" + PreferenceStore.getUserSchoolId()).isEmpty());
    }

    // Bus tracking is left out for a user who rides no bus.
    @Test
    public void busTrackingHiddenWithoutBus() {
        FeatureTabActivity home = AppDriver.logIn("teacher2", "teacher123");
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        // Waiting for the courses as well as a non-empty grid means the count is read after both
        // have arrived; 9 is one under the teacher's 10.
        AppDriver.waitFor("the grid and the courses", () -> featureNames(grid).size() > 0
                && PreferenceStore.getCourseResponse("102") != null);
        assertEquals(9, featureNames(grid).size());
        assertFalse(featureNames(grid).contains("Bus tracking"));
    }

    // Once the child's bus course is gone from the server, coming back to that child leaves bus tracking out.
    @Test
    public void busTrackingGoneWithBusCourse() throws Exception {
        // The server's store is private; member reads it before login so its tables can be edited
        // mid-test.
        Object store = member(AppDriver.freshServer(), SchoolServer.class, "store");
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        AppDriver.waitFor("bus tracking", () -> featureNames(home.findViewById(R.id.gridview_features)).contains("Bus tracking"));
        ((List<?>) ((Map<?, ?>) member(store, store.getClass(), "tables")).get("courses"))
                .removeIf(course -> course.toString().contains("\"Bus 1 - East route\""));
        // The removal above drops each courses row whose text holds the bus course's name in
        // quotes, while the app still has the old courses cached.
        ListView drawer = home.findViewById(R.id.left_drawer);
        AppDriver.click(home, R.id.layout_header_bottom);
        // Switching to the other child and back makes the app fetch 203's courses again from the
        // edited server.
        clickRow(drawer, 0);
        AppDriver.waitFor("Aarav's courses", () -> PreferenceStore.getCourseResponse("202") != null);
        clickRow(drawer, 1);
        // The wait needs both the user back at 203 and a refetched cache without the bus course,
        // so a stale cache can't pass.
        AppDriver.waitFor("Diya's courses without the bus", () -> "203".equals(PreferenceStore.getUserId())
                && PreferenceStore.getCourseResponse("203").getData().getCourses().stream()
                        .noneMatch(course -> course.getCourseName().equals("Bus 1 - East route")));
        List<String> names = featureNames(home.findViewById(R.id.gridview_features));
        // Lunch menu being present shows the grid was built, and bus tracking is missing from it.
        assertTrue(names.toString(), names.contains("Lunch menu") && !names.contains("Bus tracking"));
    }

    // The lunch menu file is downloaded from the server and handed to a PDF viewer.
    @Test
    public void lunchMenuDownloadedAndOpened() throws Exception {
        // Registers an activity that handles ACTION_VIEW for application/pdf, so the app's view
        // intent finds a viewer.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        openFeature(home, "Lunch menu");
        AppDriver.waitFor("the viewer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = AppDriver.nextIntent();
        // The file is shared through the app's own content provider, whose authority is the
        // package name plus .provider; the three parts are joined so a mismatch shows them all.
        assertEquals(Intent.ACTION_VIEW + " application/pdf " + app.getPackageName() + ".provider",
                view.getAction() + " " + view.getType() + " " + view.getData().getAuthority());
        // Read back through the content resolver, the shared file must equal the server's file
        // byte for byte.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/lunch_menu.pdf")), in.readAllBytes());
        }
    }

    // Leaving the home screen while the lunch menu downloads: the finished download reaches no closed screen.
    @Test
    public void leaveWhileTheLunchMenuDownloads() throws Exception {
        FeatureTabActivity first = AppDriver.logIn("teacher", "teacher123");
        // A second home screen is built from the first one's intent, so this test can destroy it
        // without touching the activity logIn returned.
        ActivityController<FeatureTabActivity> screen = Robolectric.buildActivity(FeatureTabActivity.class, first.getIntent()).setup();
        RecyclerView grid = screen.get().findViewById(R.id.gridview_features);
        AppDriver.waitFor("the lunch menu in the grid", () -> featureNames(grid).contains("Lunch menu"));
        grid.findViewHolderForAdapterPosition(featureNames(grid).indexOf("Lunch menu")).itemView.performClick();
        screen.pause().stop().destroy();
        File menu = new File(AppUtils.getDocsDir(), "lunch_menu.pdf");
        long size = Files.size(Paths.get("stubs/server/data/files/lunch_menu.pdf"));
        // The download carries on after the screen is gone, until the file reaches the server
        // copy's full size.
        AppDriver.waitFor("the download", () -> menu.length() == size);
        // A further 300 ms lets the download's completion handling run; no assertion follows, so
        // the test fails only if that handling throws.
        long end = System.currentTimeMillis() + 300;
        AppDriver.waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    // A lunch menu gone from the server (HTTP 404) shows the download-failed message.
    @Test
    public void lunchMenuGoneShowsDownloadFailed() throws Exception {
        // Removing entry 951 from the server's files makes the lunch menu download fail; it is
        // done before login so the whole session sees it.
        Object store = member(AppDriver.freshServer(), SchoolServer.class, "store");
        ((Map<?, ?>) member(store, store.getClass(), "files")).remove("951");
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        openFeature(home, "Lunch menu");
        // alertText joins title and message with a newline, so endsWith checks that the message is
        // exactly download_fail.
        AppDriver.waitFor("the failed download", () -> alertText().endsWith("\n" + app.getString(R.string.download_fail)));
    }

    // The bus screen shows the bus, its route and the latest position, then follows it.
    @Test
    public void trackSchoolBus() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        openFeature(home, "Bus tracking");
        Activity bus = AppDriver.next();
        TextView position = bus.findViewById(R.id.bus_tracking_position);
        AppDriver.waitFor("the bus position", () -> position.getText().length() > 0);
        String screen = AppDriver.screenText(bus);
        assertTrue(screen, screen.contains("Bus 1 - MH12 AB 1234 (Tata Starbus 32)\nEast - morning\n07:00 - 07:45")
                && screen.contains("The bus is at Viman Nagar"));
        // Moving the main looper's clock on 31 seconds runs the screen's delayed work, after which
        // the position text names the next stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppDriver.waitFor("the next position", () -> position.getText().toString().contains("Yerwada"));
    }

    // The week's classes from the cached courses; a tap opens the class's details.
    @Test
    public void timetableAndClassDetails() throws Exception {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        // The timetable is built from the cached courses, so they must be there before it opens.
        AppDriver.waitFor("the courses", () -> PreferenceStore.getCourseResponse("101") != null);
        openFeature(home, "Time table");
        Activity timetable = AppDriver.next();
        assertEquals("Timetable", timetable.getTitle().toString());
        // the month the week view loads has English 3B on every Monday, Wednesday, Friday and Sunday
        LocalDate today = LocalDate.now();
        // Collects the day of month of every English 3B slot that onMonthChange gives for the
        // current month.
        List<Integer> days = new ArrayList<>();
        for (TimetableEvent slot : ((TimeTableBasic) timetable).onMonthChange(today.getYear(), today.getMonthValue())) {
            if (slot.getName().equals("English 3B")) days.add(slot.getStartTime().get(Calendar.DAY_OF_MONTH));
        }
        List<Integer> expected = new ArrayList<>();
        // Expected days are every date this month on one of those four weekdays; for a month
        // starting on a Monday that begins 1, 3, 5, 7, 8, 10.
        for (int day = 1; day <= today.lengthOfMonth(); day++) {
            DayOfWeek weekday = today.withDayOfMonth(day).getDayOfWeek();
            if (weekday == DayOfWeek.MONDAY || weekday == DayOfWeek.WEDNESDAY || weekday == DayOfWeek.FRIDAY || weekday == DayOfWeek.SUNDAY) {
                expected.add(day);
            }
        }
        // Sorted, since onMonthChange need not return slots in date order.
        Collections.sort(days);
        assertEquals(expected, days);
        // Three idle-then-draw rounds give the week view frames in which to compute where its
        // events go.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(timetable);
        }
        View week = timetable.findViewById(R.id.weekView);
        RectF where = null;
        com.alamkanak.weekview.WeekViewEvent event = null;
        // mEventRects is private; the loop keeps the last entry that has a rectangle, together
        // with the event it belongs to.
        for (Object rect : (List<?>) member(week, com.alamkanak.weekview.WeekView.class, "mEventRects")) {
            if (member(rect, rect.getClass(), "rectF") != null) {
                where = (RectF) member(rect, rect.getClass(), "rectF");
                event = (com.alamkanak.weekview.WeekViewEvent) member(rect, rect.getClass(), "originalEvent");
            }
        }
        assertNotNull("no class drawn", where);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the rectangle's centre 50 ms apart make a tap on that class.
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, where.centerX(), where.centerY(), 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, where.centerX(), where.centerY(), 0));
        // Half a second of idling lets the view's tap handling run and the details activity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity details = AppDriver.next();
        // The details screen fills its list later, so the test waits for its adapter.
        AppDriver.waitFor("the admins", () -> ((RecyclerView) details.findViewById(R.id.courseitem_recycler)).getAdapter() != null);
        String screen = AppDriver.screenText(details);
        assertTrue(screen, screen.contains(event.getName()) && screen.contains("Start date") && screen.contains("Creator"));
    }

    /** A field of the week view library, which keeps the drawn classes to itself. */
    private static Object member(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the given class, not its superclasses, so callers pass
        // the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void openFeature(FeatureTabActivity home, String name) {
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        AppDriver.waitFor(name + " in the grid", () -> featureNames(grid).contains(name));
        int position = featureNames(grid).indexOf(name);
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the named row
        // must be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    /** The names the feature grid shows, after a layout pass. */
    private static List<String> featureNames(RecyclerView grid) {
        return AppDriver.rows(grid, R.id.feature_name);
    }

    private static void clickRow(ListView list, int position) {
        // The row view comes from the adapter rather than the list, and position doubles as the
        // id; the 400 ms idle lets the work the click posts run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The texts of the alert on show ("" when none is). */
    private static String alertText() {
        // The latest dialog may already be dismissed or not be an AlertDialog; both give an empty
        // string, so callers' contains checks simply fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return "";
        }
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + "\n"
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** Draws the screen once, as a frame would. */
    private static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the window must already be
        // laid out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
