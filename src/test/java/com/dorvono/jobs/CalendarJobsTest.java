/*
 * Exercises the calendar tab end to end under Robolectric: each test logs in as a teacher, then
 * works the month grid, the filter screen, a day's item list, the daily agenda alarm and reminders
 * the way a user would. Month marks are read from the Caldroid fragment's background map after
 * turning to the right month, and the upcoming list straight from the fragment's adapter, polled
 * with waitFor because its items arrive in separate answers. Alarms are found in the shadow
 * AlarmManager by an extra on their PendingIntent and fired directly, and notifications are
 * detected by counting the shadow manager's list before and after a fire.
 */
package com.dorvono.jobs;

import static org.junit.Assert.*;
import static com.dorvono.AppDriver.*;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.Reminder;
import com.dorvono.ui.*;
import com.roomorama.caldroid.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.*;
import java.util.*;
import java.util.stream.IntStream;

import app.storage.AlertDao;
import app.storage.ReminderStore;
import hirondelle.date4j.DateTime;

/** The month calendar, its filter, a day's items, tomorrow's notification, reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * The URI handed back as the ringtone picker's result; the reminder test expects it stored
     * verbatim as the reminder's tone.
     */
    private static final Uri BELL = Uri.parse("file:///media/bell.ogg");

    @Before
    public void setUp() throws Exception {
        // Runs before the store reset, so the stores are cleared against the server this test
        // uses.
        freshServer();
        // the stores are singletons that keep the database of the test that made them
        for (String store : new String[] {"PostStore", "UserStore", "AlertDao", "ReminderStore", "NotificationSettingStore"}) {
            // Class.forName throws if a name is not a class in app.storage, which fails setup
            // instead of leaving a store in place.
            Field instance = Class.forName("app.storage." + store).getDeclaredField("instance");
            // The field is private, so access has to be forced before it can be cleared.
            instance.setAccessible(true);
            // The target is null because the field is static; afterwards the field no longer holds
            // the previous test's store.
            instance.set(null, null);
        }
        // a picked tone is a playable sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each mark is checked only after showMonthOf turns to that day's month, so items several days
     * out are found even across a month end.
     */
    @Test
    public void monthCalendarMarksEventsExamsAndHolidaysAndListsUpcoming() {
        FeatureTabActivity home = calendarTab();
        // seed: event 303 in 5 days, exam 402 in 6, holiday 502 in 12
        assertMark(home, day(5), R.color.event_color_06);
        assertMark(home, day(6), R.color.exam_background);
        assertMark(home, day(12), R.color.red_holiday);
        assertTrue(screenText(home).contains("Upcoming events"));
        assertListed(home, "Annual sports day", "Unit test 2 - Decimals", "Republic day");
        // The assertFalse proves the upcoming list starts from today and leaves out the past exam.
        assertFalse("a past exam is listed as upcoming", titles(home).contains("Unit test 1 - Fractions"));
    }

    /**
     * Three rounds on one home screen: holidays only, one course, then reset; each round reopens
     * the filter and returns its result to home, which is what reloads the list.
     */
    @Test
    public void filterCalendarByTypeByCourseAndReset() {
        FeatureTabActivity home = calendarTab();
        Activity filter = openFilter(home);
        click(filter, R.id.filter_calendar_holidays);
        returnResult(home, filter, 18);
        // Type "2" is holidays, as calendarTab's comment names the types; every remaining item
        // must be one.
        for (Post item : upcoming(home)) assertEquals(item.getTitle(), "2", item.getPostType());
        assertListed(home, "Republic day");
        // Every background is cast to ColorDrawable, and no mark may still carry the event colour
        // once only holidays are shown.
        for (Drawable mark : caldroid(home).getBackgroundForDateTimeMap().values()) {
            assertNotEquals("an event is still marked", home.getColor(R.color.event_color_06), ((ColorDrawable) mark).getColor());
        }

        filter = openFilter(home);
        click(filter, R.id.filter_calendar_course);
        // Choosing by course opens a course list on top of the filter, so results flow back twice:
        // courses to filter, then filter to home.
        Activity courses = next();
        RecyclerView list = courses.findViewById(R.id.recycle_course_name_list);
        // Rows exist only after layout, so the list is measured and laid out before getChildAt is
        // used.
        layout(list);
        list.getChildAt(1).findViewById(R.id.course_name_course_item).performClick(); // 11, 12 English 3B, 13
        returnResult(filter, courses, 19);
        returnResult(home, filter, 18);
        assertEquals("[Parent-teacher meeting]", titles(home).toString());

        filter = openFilter(home);
        // Reset is a menu action on the filter screen; its returned result must bring back both
        // events and holidays.
        shadowOf(filter).clickMenuItem(R.id.action_filter_reset);
        returnResult(home, filter, 18);
        assertListed(home, "Annual sports day", "Republic day");
    }

    @Test
    public void aDaysItemsWithLikeAndOpen() throws Exception {
        // The two events are posted before the calendar loads so tomorrow is marked and can be
        // tapped.
        createEventsTomorrow();
        FeatureTabActivity home = calendarTab();
        waitFor("tomorrow's events", () -> titles(home).contains("Choir practice"));
        tapDay(home, day(1));
        RecyclerView rows = openDay(nextIntent());
        PostAdapter posts = (PostAdapter) rows.getAdapter();
        // The id is captured before any click so the post opened at the end can be compared with
        // the tapped row.
        String postId = posts.getPost(0).getPostId();
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.postmain_linear_like).performClick();
        // the card flips only once the server has taken the like
        waitFor("the like", () -> "1".equals(posts.getPost(0).getIsLiked()));
        assertEquals("1", posts.getPost(0).getLikeCount());
        // Laid out again before the second click so getChildAt reads the rows as they stand after
        // the like.
        layout(rows);
        rows.getChildAt(0).performClick();
        // Tapping the card itself must launch the post screen for the same id.
        assertEquals(postId, nextIntent().getStringExtra("extra_post_id"));
    }

    @Test
    public void tomorrowsEventsNotificationOnlyWithItemsAndAgendaOn_opensThatDay() throws Exception {
        FeatureTabActivity home = calendarTab();
        // This first fire happens while tomorrow holds nothing, so no notification may appear.
        assertNull("posted although tomorrow is empty", fireDailyAlarm());

        createEventsTomorrow();
        showMonthOf(home, day(40)); // a month on and back again reloads the calendar
        showMonthOf(home, day(0));
        waitFor("tomorrow's events", () -> titles(home).contains("Chess club"));
        // Fired again once the calendar has loaded tomorrow's two events.
        Notification shown = fireDailyAlarm();
        assertNotNull("no notification for tomorrow", shown);
        assertEquals("Tomorrow Events", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text carries the count of tomorrow's events, two here.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Event : 2"));
        // Of the content PendingIntent's saved intents, the last is the screen that ends up on
        // top; openDay checks it is the day list with both events.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        openDay(tap[tap.length - 1]);

        Activity settings = drawerItem(home, R.drawable.ic_nav_setting);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_fragment);
        // onClick is protected in TwoStatePreference, so it is called by reflection; it toggles
        // the agenda preference as a tap on it would.
        Method click = TwoStatePreference.class.getDeclaredMethod("onClick");
        click.setAccessible(true);
        click.invoke(fragment.findPreference("key_agenda_noti_visible"));
        // Leaving settings and idling lets the change reach the app before the alarm is fired
        // again.
        settings.onBackPressed();
        idle();
        // The same daily alarm, with the agenda turned off, must post nothing.
        assertNull("posted although the agenda notification is off", fireDailyAlarm());
    }

    @Test
    public void setAReminderForAnEventEditItAndItGoesOff() throws Exception {
        FeatureTabActivity home = calendarTab();
        AddReminderActivity add = reminderFrom(home, day(5));
        click(add, R.id.select_reminder_icon);
        // The icon picker is a DialogFragment added with an empty tag, so it is looked up by "".
        GridView icons = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.grid_view);
        // The adapter items are drawable resource ids; the one at position 2 is kept to compare
        // with what is stored and posted.
        int icon = (Integer) icons.getAdapter().getItem(2);
        pick(icons, 2);
        // Picking the first tone row starts an activity; its result is delivered by hand on the
        // next line with BELL as the picked URI.
        pick(add.findViewById(android.R.id.list), 0); // the tone
        shadowOf(add).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, BELL));
        // Spinner position 8, which the assertion below shows is stored as 3600000 ms.
        save(add, 8); // an hour before

        Reminder r = stored("303");
        // The three fields are compared as one string so a failure shows them together.
        assertEquals("3600000 " + icon + " " + BELL, r.getReminderBeforeMillis() + " " + r.getReminderIconId() + " " + r.getReminderTone());
        long start = r.getReminderGmtTime();
        // The alarm fires at the start minus the lead: a start of 10:00 with an hour's lead fires
        // at 09:00.
        assertEquals(start - 3600000L, reminderAlarms().get(0).triggerAtTime);

        // edit it from the reminder list: a day before
        RecyclerView rows = drawerItem(home, R.drawable.ic_nav_reminder).findViewById(R.id.recycler_view_reminder_list);
        layout(rows);
        rowMenu(rows, 0, R.id.reminder_edit);
        // Position 13 is the day-ahead lead, 86400000 ms, and the scheduled alarm must move to
        // match.
        save(next(), 13);
        assertEquals(86400000L, stored("303").getReminderBeforeMillis());
        assertEquals(start - 86400000L, reminderAlarms().get(0).triggerAtTime);

        // when it goes off, it is posted with the reminder's icon, and the alert the code builds is stored
        ShadowNotificationManager shown = shadowOf(NotificationHelper.notificationManager);
        // Counting first means the new notification sits at index before, whatever earlier tests
        // posted to the shared manager.
        int before = shown.size();
        fire(reminderAlarms().get(0));
        assertEquals(before + 1, shown.size());
        Notification posted = shown.getAllNotifications().get(before);
        assertEquals("Annual sports day", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon must be the resource id picked from the grid.
        assertEquals(icon, posted.getSmallIcon().getResId());
        var alerts = AlertDao.getInstance().getAlertList("101", new ArrayList<>(Arrays.asList(12)),
                String.valueOf(Long.MAX_VALUE), "-1");
        // Exactly one alert exists for user 101 once the reminder has fired.
        assertEquals(1, alerts.size());
        assertEquals("Reminder", alerts.get(0).getAlertTitle());
        assertEquals("Annual sports day", alerts.get(0).getAlertDescription());
        // a tap opens that reminder and marks its alert read
        Intent[] tap = shadowOf(posted.contentIntent).getSavedIntents();
        // As with the daily alarm, the last saved intent is the screen opened by the tap.
        AddReminderActivity opened = open(tap[tap.length - 1]);
        assertEquals("Annual sports day", ((EditText) opened.findViewById(R.id.create_reminder_title)).getText().toString());
        // Opening the reminder must set that alert's read status to "1".
        assertEquals("1", AlertDao.getInstance().getByAlertId(alerts.get(0).getAlertID()).getAlertReadStatus());
    }

    @Test
    public void pickAReminderIconAfterThePhoneTurnsWithTheIconsOpen() {
        FeatureTabActivity home = calendarTab();
        tapDay(home, day(6)); // the exam
        // An exam opens its detail screen, which has its own reminder button.
        click(next(), R.id.exam_detail_reminder);
        // Built through a controller from the launched intent, rather than next(), so the screen
        // can be recreated.
        ActivityController<AddReminderActivity> screen = Robolectric.buildActivity(AddReminderActivity.class, nextIntent()).setup();
        click(screen.get(), R.id.select_reminder_icon);
        screen.recreate(); // as a rotation does
        idle();
        AddReminderActivity add = screen.get();
        // After recreation the picker is looked up on the new activity; it must have been restored
        // under the same empty tag.
        GridView icons = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.grid_view);
        int icon = (Integer) icons.getAdapter().getItem(2);
        pick(icons, 2);
        save(add, 8);
        // The icon picked on the recreated screen is the one stored for exam 402.
        assertEquals(icon, stored("402").getReminderIconId());
    }

    @Test
    public void reminderListOpenDeleteOneDeleteCompletedDeleteAll() {
        FeatureTabActivity home = calendarTab();
        save(reminderFrom(home, day(2)), 0);   // Science quiz 404, on time
        save(reminderFrom(home, day(5)), 13); // Annual sports day 303, a day before
        // and one set last week for the exam of a week ago (401): it has gone off, so it is completed
        Reminder past = stored("404");
        // The stored 404 reminder serves as a template: id, title, time and request code are
        // changed and it is saved straight to the store, so no alarm is scheduled for it.
        past.setReminderId("401");
        past.setReminderTitle("Unit test 1 - Fractions");
        // Seven days ago at 10:00 local: day(-7) plus 10 × 3600000 ms.
        past.setReminderGmtTime(day(-7).getTime() + 10 * 3600000L);
        past.setReminderRequestCode(401);
        ReminderStore.getInstance().saveReminder(past);

        Activity list = drawerItem(home, R.drawable.ic_nav_reminder);
        RecyclerView rows = list.findViewById(R.id.recycler_view_reminder_list);
        // Rows come in time order: the past reminder, then the quiz in two days, then sports day
        // in five.
        assertEquals("[Unit test 1 - Fractions, Science quiz, Annual sports day]", reminderTitles(rows).toString());
        // Row 2 is sports day, and its go-to link must open post 303.
        rows.getChildAt(2).findViewById(R.id.textViewReminderGoTo).performClick();
        assertEquals("303", nextIntent().getStringExtra("extra_post_id"));

        // Deleting the quiz after confirming removes its row, its stored reminder and its alarm,
        // leaving one alarm.
        rowMenu(rows, 1, R.id.reminder_delete);
        confirm();
        assertEquals("[Unit test 1 - Fractions, Annual sports day]", reminderTitles(rows).toString());
        assertNull(stored("404"));
        assertEquals(1, reminderAlarms().size());

        shadowOf(list).clickMenuItem(R.id.action_delete_completed_reminder);
        confirm();
        assertEquals("[Annual sports day]", reminderTitles(rows).toString());
        assertNull(stored("401"));
        // The completed reminder had no alarm, so the count stays at one.
        assertEquals(1, reminderAlarms().size());

        shadowOf(list).clickMenuItem(R.id.action_delete_all_reminder);
        confirm();
        assertEquals(0, reminderTitles(rows).size());
        assertTrue(ReminderStore.getInstance().getReminderList("101").isEmpty());
        assertEquals(0, reminderAlarms().size());
        // With no rows left, the empty view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.postempty).getVisibility());
    }

    /**
     * Logs in as the seeded teacher and shows pager page 2, then waits until all three item types
     * are in the upcoming list, so callers get a fully loaded home.
     */
    private static FeatureTabActivity calendarTab() {
        FeatureTabActivity home = logIn("teacher", "teacher123");
        home.viewPager.setCurrentItem(2);
        // Events (1), holidays (2) and exams (3) come in separate answers; all have arrived.
        waitFor("the upcoming list", () -> upcoming(home).stream().map(Post::getPostType).collect(toSet()).containsAll(List.of("1", "2", "3")));
        return home;
    }

    private static List<Post> upcoming(FeatureTabActivity home) {
        CalendarEventAdapter adapter = home.getCalendarFragment().eventAdapter;
        // Empty before the fragment has set its adapter, so polling conditions can call this early
        // without failing.
        if (adapter == null) return Collections.emptyList();
        return IntStream.range(0, adapter.getItemCount()).mapToObj(adapter::getEvent).collect(toList());
    }

    private static List<String> titles(FeatureTabActivity home) {
        return upcoming(home).stream().map(Post::getTitle).collect(toList());
    }

    private static void assertListed(FeatureTabActivity home, String... items) {
        // The actual titles are the failure message, so a mismatch shows what was listed.
        assertTrue(titles(home).toString(), titles(home).containsAll(Arrays.asList(items)));
    }

    /** Opens the day list and checks it holds tomorrow's two events. */
    private static RecyclerView openDay(Intent day) {
        // Checks both the target screen and the two titles; the titles are sorted so the list's
        // own order does not matter.
        assertEquals(CalenderEventList.class.getName(), day.getComponent().getClassName());
        RecyclerView rows = open(day).findViewById(R.id.event_recycler);
        PostAdapter posts = (PostAdapter) rows.getAdapter();
        assertEquals("[Chess club, Choir practice]", IntStream.range(0, posts.getItemCount())
                .mapToObj(i -> posts.getPost(i).getTitle()).sorted().collect(toList()).toString());
        return rows;
    }

    private static List<String> reminderTitles(RecyclerView rows) {
        // Laid out first so the child count reflects the data.
        layout(rows);
        return IntStream.range(0, rows.getChildCount()).mapToObj(i -> ((TextView) rows.getChildAt(i)
                .findViewById(R.id.textViewReminderTitle)).getText().toString()).collect(toList());
    }

    /**
     * Runs a row toolbar's menu action by id without opening its overflow.
     */
    private static void rowMenu(RecyclerView rows, int row, int item) {
        ((Toolbar) rows.getChildAt(row).findViewById(R.id.reminderlist_toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static Activity openFilter(FeatureTabActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        return next();
    }

    private static void layout(View view) {
        // EXACTLY occupies the top bits of a measure spec, so OR-ing it with 1080 and 5000 gives
        // exact specs of those sizes in px.
        view.measure(View.MeasureSpec.EXACTLY | 1080, View.MeasureSpec.EXACTLY | 5000);
        view.layout(0, 0, 1080, 5000);
        // Idles so work posted during layout runs before the caller reads the views.
        idle();
    }

    private static void pick(AdapterView<?> list, int position) {
        // Builds the row view for the position and clicks it, passing the position as the row id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Presses OK on the latest dialog, an AppCompat AlertDialog, then idles so the confirmed
     * action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the drawer row with this icon. */
    private static <T extends Activity> T drawerItem(FeatureTabActivity home, int icon) {
        // The drawer's rows are drawer.DrawerItem objects and are matched by icon resource.
        ListView menu = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((drawer.DrawerItem) menu.getAdapter().getItem(i)).getIconRes() == icon) pick(menu, i);
        }
        // Lets main-looper work delayed up to 400 ms run before next() reads the launched screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return next();
    }

    /** teacher2 posts two events for tomorrow in group 14 through the app's client. */
    private static void createEventsTomorrow() throws Exception {
        // Logs in as teacher2 through the same ApiClient service the app uses and keeps the auth
        // id for the posts.
        String auth = ApiClient.getService().authorize("teacher2", "teacher123").execute().body().getData().getAuthId();
        for (String title : new String[] {"Choir practice", "Chess club"}) {
            // Starts are tomorrow's midnight plus the title's length in hours: "Choir practice"
            // (14 chars) at 14:00, "Chess club" (10) at 10:00; each lasts an hour.
            long start = day(1).getTime() + title.length() * 3600000L;
            Post post = new Post();
            post.setTitle(title);
            post.setStartTime(String.valueOf(start));
            post.setEndTime(String.valueOf(start + 3600000L));
            // Each post must come back with status 200, or setup fails here.
            assertEquals(200, ApiClient.getService().createPost(auth, "102", "14", post).execute().body().getStatus());
        }
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Alarms are told apart by an extra on the intent saved in their PendingIntent; reminder
     * alarms and the daily alarm carry different extras.
     */
    private static List<ScheduledAlarm> alarms(String extra) {
        return shadowOf(alarmManager()).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().hasExtra(extra)).collect(toList());
    }

    private static Reminder stored(String id) {
        // Looks up a reminder of user "101"; the delete test asserts null for removed ids.
        return ReminderStore.getInstance().getReminder(id, "101");
    }

    private static List<ScheduledAlarm> reminderAlarms() {
        return alarms("extra_reminder_object");
    }

    private static void fire(ScheduledAlarm alarm) throws Exception {
        // Sends the PendingIntent directly instead of advancing the clock, then idles so the
        // receiver's work runs.
        alarm.operation.send();
        idle();
    }

    /** Fires the daily alarm and returns the notification it posted, or null. */
    private static Notification fireDailyAlarm() throws Exception {
        // Only the first daily alarm is fired, and it must repeat every INTERVAL_DAY.
        List<ScheduledAlarm> daily = alarms("extra_reminder_id");
        assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).interval);
        // NotificationHelper keeps the manager of the first Application of this JVM
        ShadowNotificationManager shown = shadowOf(NotificationHelper.notificationManager);
        int before = shown.size();
        fire(daily.get(0));
        // No growth in the list means nothing was posted, so null is returned.
        return shown.size() > before ? shown.getAllNotifications().get(before) : null;
    }

    private static void save(AddReminderActivity add, int before) {
        ((Spinner) add.findViewById(R.id.reminder_before_noti_spinner)).setSelection(before);
        // Idles so the selection is delivered before Done reads it.
        idle();
        shadowOf(add).clickMenuItem(R.id.action_done);
        // Done must finish the screen with result code 25.
        assertEquals(25, shadowOf(add).getResultCode());
    }

    /** Taps the day of an event or exam, then the reminder row of what it opens. */
    private static AddReminderActivity reminderFrom(FeatureTabActivity home, Date date) {
        tapDay(home, date);
        Activity item = next();
        // An exam opens its detail screen with a reminder button; anything else opens a post list
        // whose first card has the add-reminder control.
        if (item instanceof ExamDetailActivity) {
            click(item, R.id.exam_detail_reminder);
            return next();
        }
        RecyclerView rows = item.findViewById(R.id.post_view_list);
        // The post is fetched after the screen opens, so the list may still be empty.
        waitFor("the post", () -> rows.getAdapter().getItemCount() > 0);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.post_add_reminder_layout).performClick();
        return next();
    }

    private static CaldroidFragment caldroid(FeatureTabActivity home) {
        return (CaldroidFragment) home.getSupportFragmentManager().findFragmentById(R.id.caldroid_fragment);
    }

    /** Local midnight, offset days from today. */
    private static Date day(int offset) {
        // Start of day in the system zone, so the Date is local midnight.
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Turns the calendar with its arrows to the month of the date, as a person would. */
    private static void showMonthOf(FeatureTabActivity home, Date date) {
        CaldroidFragment caldroid = caldroid(home);
        DateTime target = CalendarHelper.convertDateToDateTime(date);
        // Months on one scale as year × 12 + month: year 10 month 11 gives 131, year 11 month 1
        // gives 133, so two right-arrow clicks.
        int want = target.getYear() * 12 + target.getMonth(), at;
        while ((at = caldroid.getYear() * 12 + caldroid.getMonth()) != want) {
            (at < want ? caldroid.getRightArrowButton() : caldroid.getLeftArrowButton()).performClick();
            // Each click gets 400 ms of main looper time before the month is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static int markColor(FeatureTabActivity home, Date date) {
        Drawable mark = caldroid(home).getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(date));
        // No drawable, or one that is not a ColorDrawable, counts as white, meaning unmarked.
        return mark instanceof ColorDrawable ? ((ColorDrawable) mark).getColor() : home.getColor(R.color.white);
    }

    private static void assertMark(FeatureTabActivity home, Date date, int colorRes) {
        showMonthOf(home, date);
        // Polled because a month's marks appear only after its items load.
        waitFor("the mark of " + date, () -> markColor(home, date) == home.getColor(colorRes));
    }

    /** Taps the day's cell in the month grid once the day is marked. */
    private static void tapDay(FeatureTabActivity home, Date date) {
        showMonthOf(home, date);
        // Waits for any mark other than white so the tap hits a day the calendar has loaded.
        waitFor("the mark of " + date, () -> markColor(home, date) != home.getColor(R.color.white));
        CaldroidFragment caldroid = caldroid(home);
        // Caldroid keeps NUMBER_OF_PAGES page fragments behind an endless pager; the virtual
        // position modulo that count is the page on screen.
        DateGridFragment page = caldroid.getFragments().get(caldroid.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
        // A day's grid position is its index in that page's datetime list.
        pick(page.getGridView(), page.getGridAdapter().getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(date)));
    }
}
