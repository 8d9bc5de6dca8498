/*
 * Runs the account-side screens end to end under Robolectric through AppDriver: each test logs in
 * from the launcher against a server reset to its seed data, then taps, types and pushes as a user
 * would. Screens are reached through the navigation drawer, which the helpers find by icon rather
 * than by title, so the language test can use them too. Robolectric lays out nothing on its own
 * here, so RecyclerViews are measured at a fixed size before any row is read. Replies from the
 * network reach the main thread, so each step that waits on them polls with AppDriver.waitFor.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.storage.NotificationSettingStore;
import app.ui.FeaturesGridAdapter;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.protocol.NotificationSetting;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.HolidayEventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import drawer.DrawerItem;

/** Announcements, notifications, the profile, settings, language, holidays, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test, and restoreLocale puts it back so that a language a test chose does not leak into
     * later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Before
    public void setUp() {
        // Resets the server store and clears the app's stores and static maps, so every test
        // starts logged out on the same seed data.
        AppDriver.freshServer();
    }

    /** 51: a pushed announcement waits unread (drawer badge); opened, it shows the server's text and is read. */
    @Test
    public void readAnnouncement() {
        // Pushed before login under user 101, the teacher's id, which the settings test also looks
        // up; the alert already counts as unread once the teacher reaches the home screen.
        AppDriver.push("type", "announcement", "title", "Rain holiday", "broadcast_id", "901", "user_id", "101", "alert_id", "7001");
        FeatureTabActivity home = teacher();
        assertEquals("1", drawerBadge(home, R.drawable.ic_announcement_72));

        drawerRow(home, R.drawable.ic_announcement_72);
        Activity alerts = AppDriver.next();
        RecyclerView list = alerts.findViewById(R.id.alert_recycler);
        assertEquals("Rain holiday", rowText(list, 0, R.id.alert_text_title));
        // rowText has just laid out the list, so the view holder for row 0 exists and can be
        // clicked.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity view = AppDriver.next();
        // The relative date is the sign that the screen has filled in from the server's reply; the
        // title alone is already known from the list.
        AppDriver.waitFor("the announcement", () -> AppDriver.screenText(view).contains("1 day ago"));
        assertEquals("Rain holiday", text(view, R.id.alert_text_title));
        WebView body = view.findViewById(R.id.alert_text_description_webview);
        // The body goes into the WebView through loadDataWithBaseURL, and Robolectric's shadow
        // keeps the last data passed to it.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("heavy rain"));

        // Pausing and resuming the home screen makes it count the unread items again, and the
        // badge drops to hidden, which drawerBadge reports as "0".
        comeBack(home);
        assertEquals("0", drawerBadge(home, R.drawable.ic_announcement_72));
    }

    /** 52: pushes raise the badge; the list shows them unread until opened; once seen, the badge clears. */
    @Test
    public void notificationsWithUnreadBadges() {
        FeatureTabActivity home = teacher();
        AppDriver.push("type", "attendance", "title", "Attendance taken", "alert_id", "7002");
        AppDriver.push("type", "notice", "title", "Fees due", "alert_id", "7003");
        // Runs whatever work the two pushes posted to the main thread before the badge is read.
        AppDriver.idle();
        assertEquals("2", drawerBadge(home, R.drawable.ic_menu_notification));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        Activity list = AppDriver.next();
        RecyclerView rows = list.findViewById(R.id.notification_list_recycler);
        // The newest alert comes first: 7003 was pushed after 7002, so it is row 0.
        assertEquals("Fees due", rowText(rows, 0, R.id.notification_list_text_title));
        assertEquals("Attendance taken", rowText(rows, 1, R.id.notification_list_text_title));
        int unread = list.getResources().getColor(R.color.notification_backgroud_color);
        assertEquals(unread, rowColor(rows, 0));

        // Opening the row marks it read, and its background turns from the unread colour to white.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        assertEquals(list.getResources().getColor(R.color.white), rowColor(rows, 0));
        comeBack(home);
        assertEquals("0", drawerBadge(home, R.drawable.ic_menu_notification));
    }

    /** 53: the drawer header opens the signed-in user's profile from api/profile/get. */
    @Test
    public void viewProfile() {
        FeatureTabActivity home = teacher();
        Activity view = openOwnProfile(home);
        String text = AppDriver.screenText(view);
        assertEquals("Profile", view.getTitle().toString());
        // The double space is where the empty middle name falls; after the edit, "K" fills it.
        assertTrue(text, text.contains("Anita  Sharma") && text.contains("Green Valley School"));
        assertTrue(text, text.contains("4B Rose Apartments, MG Road, Pune, Pune, Maharashtra, 411001"));
    }

    /** 54: edit own profile with a pincode lookup; the saved profile comes back (result 13) and heads the drawer. */
    @Test
    public void editOwnProfile() {
        FeatureTabActivity home = teacher();
        Activity view = openOwnProfile(home);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.profile_view_edit));
        Activity edit = AppDriver.next();
        // The phone field filling in shows that the form has loaded the profile from the server.
        AppDriver.waitFor("the form", () -> text(edit, R.id.profile_edit_phone).equals("9800000101"));

        // The server knows no address for 999999 and answers with the not-found dialog; 411038
        // then resolves, and the city field becomes "Pune City".
        AppDriver.type(edit, R.id.profile_edit_pincode, "999999");
        AppDriver.click(edit, R.id.profile_edit_find_address);
        AppDriver.waitFor("the lookup", () -> dialogShows(edit.getString(R.string.profile_edit_pincode_not_found)));
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.type(edit, R.id.profile_edit_pincode, "411038");
        AppDriver.click(edit, R.id.profile_edit_find_address);
        AppDriver.waitFor("the lookup", () -> text(edit, R.id.profile_edit_city).equals("Pune City"));

        AppDriver.type(edit, R.id.profile_edit_middle_name, "K");
        AppDriver.type(edit, R.id.profile_edit_phone, "9811111111");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Saving runs over the network, so the finishing screen marks the end of the save; result
        // code 13 is then handed back to the profile screen, which shows the new values.
        AppDriver.waitFor("the save", edit::isFinishing);
        assertEquals(13, shadowOf(edit).getResultCode());
        AppDriver.returnResult(view, edit, 13);
        String text = AppDriver.screenText(view);
        assertTrue(text, text.contains("Anita K Sharma") && text.contains("9811111111")
                && text.contains("4B Rose Apartments, MG Road, Pune City, Pune, Maharashtra, 411038"));
        comeBack(home);
        assertEquals("Anita K Sharma", text(home, R.id.text_name_drawer));

        // opened offline, the form has no profile to save, even once back online
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the edit screen opens with no profile loaded; the network comes
        // back before saving, yet the save is still refused with the error toast and the screen
        // stays open.
        shadowOf(network).setActiveNetworkInfo(null);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.profile_view_edit));
        Activity offline = AppDriver.next();
        shadowOf(network).setActiveNetworkInfo(online);
        AppDriver.type(offline, R.id.profile_edit_first_name, "Anita");
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        String failure = offline.getString(R.string.alert_something_wrong) + "\n" + offline.getString(R.string.check_internet_connection);
        AppDriver.waitFor("the refusal", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.isFinishing());
    }

    /** 55: categories, tone, vibration, light saved on back as the user's NotificationSetting; a category off is not notified. */
    @Test
    public void notificationSettings() {
        FeatureTabActivity home = teacher();
        PreferenceFragment fragment = openSettings(home);
        Activity settings = fragment.getActivity();
        CheckBoxPreference postEvents = (CheckBoxPreference) fragment.findPreference("key_post_event_noti_visible");
        // choose calls each preference's change listener directly, as its widget would report the
        // choice.
        choose(postEvents, false);
        choose(fragment.findPreference("key_vibrate"), settings.getString(R.string.vibrate_long));
        choose(fragment.findPreference("key_light"), settings.getString(R.string.light_red));
        Preference tonePref = fragment.findPreference("key_notification_tone");
        tonePref.getOnPreferenceClickListener().onPreferenceClick(tonePref);
        // The tone row opens the system ringtone picker; its reply is delivered by hand a few
        // lines below.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, AppDriver.nextIntent().getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // Registers the picked tone with Robolectric's media player as a one-second clip, so the
        // screen can load it; tone 99 later is not registered, and it stands in for a sound file
        // that is gone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The picker's reply arrives under request code 5, with the chosen uri in the ringtone
        // extra.
        fragment.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // After the choices and the tone reply, the post-events box is still unticked.
        assertFalse(postEvents.isChecked());

        // Back saves the choices as stored codes: vibrate long becomes "3" and red light becomes
        // "2".
        settings.onBackPressed();
        NotificationSetting saved = NotificationSettingStore.getInstance().getByUserId("101");
        assertFalse(saved.isPostEventNotificationShow());
        assertEquals("3", saved.getNotificationVibrationMode());
        assertEquals("2", saved.getNotificationLightColor());
        assertEquals(tone.toString(), saved.getNotificationTone());

        AppDriver.push("type", "post", "title", "New post", "alert_id", "7004");
        // Posts are turned off, so the post push adds no notification; the exam push then adds the
        // only one, at index 0.
        assertEquals(0, notifications().size());
        AppDriver.push("type", "exam", "title", "Exam", "alert_id", "7005");
        assertEquals("Exam", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a tone whose sound file is gone shows the prompt again
        PreferenceStore.savePref("key_notification_tone", "content://media/internal/audio/media/99");
        Preference gone = openSettings(home).findPreference("key_notification_tone");
        assertEquals(settings.getString(R.string.select_notification_tone), gone.getSummary().toString());
    }

    /** 56: choosing Hindi restarts the home screen (a new task) in Hindi; back to the system's language, in English. */
    @Test
    public void changeLanguage() {
        // Index 2 of the supported-language array is the entry whose choice saves "hi".
        FeatureTabActivity hindi = chooseLanguage(teacher(), 2);
        assertEquals("hi", PreferenceStore.getString2("key_language_support", ""));
        assertTrue(AppDriver.screenText(hindi).contains("सुविधाएँ"));
        assertHindiDrawer(hindi);
        // a new start of the app keeps Hindi in the drawer, whose titles come from the app's resources
        LocaleUtils.setLocale(RuntimeEnvironment.getApplication(), "en");
        RuntimeEnvironment.getApplication().onCreate();
        assertHindiDrawer(AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), FeatureTabActivity.class)));
        // Index 0 goes back to the system language, and the screen shows the English "Features".
        assertTrue(AppDriver.screenText(chooseLanguage(hindi, 0)).contains("Features"));
    }

    private static void assertHindiDrawer(FeatureTabActivity home) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            String title = ((DrawerItem) drawer.getAdapter().getItem(i)).getTitle();
            // The pattern passes when the title holds at least one character from the Devanagari
            // block, U+0900 to U+097F.
            assertTrue(title, title.matches(".*[\\u0900-\\u097F].*"));
        }
    }

    /** The drawer header's profile screen, once api/profile/get has filled it. */
    private static Activity openOwnProfile(FeatureTabActivity home) {
        AppDriver.click(home, R.id.layout_profile);
        Activity view = AppDriver.next();
        AppDriver.waitFor("the profile", () -> AppDriver.screenText(view).contains("9800000101"));
        return view;
    }

    /** Picks the language at this index in the drawer's settings; returns the restarted home screen. */
    private static FeatureTabActivity chooseLanguage(FeatureTabActivity home, int index) {
        PreferenceFragment fragment = openSettings(home);
        Activity settings = fragment.getActivity();
        // The value is passed as the array's display entry at that index; the settings screen then
        // finishes and restarts home with both task flags set, which the mask checks together.
        choose(fragment.findPreference("key_language_support"), settings.getResources().getStringArray(R.array.supported_language_dorvono)[index]);
        assertTrue(settings.isFinishing());
        Intent restart = AppDriver.nextIntent();
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, restart.getFlags() & newTask);
        return AppDriver.open(restart);
    }

    /** 57: the next two holidays, the past ones, and 'show more' with every upcoming holiday. */
    @Test
    public void schoolHolidays() {
        // The holidays feature is reached as a parent; the feature with id 9 is the one whose tap
        // opens HolidayEventActivity.
        FeatureTabActivity home = AppDriver.logIn("parent", "parent123");
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        AppDriver.waitFor("the features", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        FeaturesGridAdapter features = (FeaturesGridAdapter) grid.getAdapter();
        int position = 0;
        while (features.getFeature(position).getId() != 9) {
            position++;
        }
        // rowView scrolls the grid to that position first, so a feature further down the grid can
        // still be tapped.
        rowView(grid, position).performClick();
        HolidayEventActivity holidays = AppDriver.next();
        // The activity's previousHolidays field filling in marks the server's reply as handled.
        AppDriver.waitFor("the holidays", () -> holidays.previousHolidays.size() > 0);
        String text = AppDriver.screenText(holidays);
        // The main screen shows only the next two upcoming holidays, so the third one, "Diwali
        // break", appears only under 'show more'.
        assertTrue(text, text.contains("Republic day") && text.contains("Autumn break") && !text.contains("Diwali break"));
        assertEquals("Founders' day", holidays.previousHolidays.get(0).getName());

        AppDriver.click(holidays, R.id.holiday_show_more);
        Activity more = AppDriver.next();
        RecyclerView all = more.findViewById(R.id.upcomingholiday_listview);
        assertEquals(3, all.getAdapter().getItemCount());
        // The list needs a layout pass before its rows exist for screenText to read.
        layout(all);
        assertTrue(AppDriver.screenText(more).contains("Diwali break"));
    }

    /** 58: subject and text go out as an e-mail with the log file attached, or without it once unticked; the chooser's OK closes the screen. */
    @Test
    public void feedbackWithLog() {
        FeatureTabActivity home = teacher();
        drawerRow(home, R.drawable.ic_feedback);
        Activity feedback = AppDriver.next();
        AppDriver.type(feedback, R.id.problem_subject, "Login slow");
        AppDriver.type(feedback, R.id.problem_description, "It takes a minute.");
        ((CheckBox) feedback.findViewById(R.id.problem_attach_logs)).setChecked(true);
        AppDriver.click(feedback, R.id.problem_send_query);
        // An array holds the chooser intent because the lambda below can only capture an
        // effectively final variable.
        Intent[] chooser = new Intent[1];
        AppDriver.waitFor("the e-mail", () -> {
            // Each poll takes the next activity started for a result and keeps it only if it is
            // the chooser; any other intent is dropped.
            IntentForResult next = shadowOf(feedback).getNextStartedActivityForResult();
            chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.intent.getAction()) ? next.intent : null;
            return chooser[0] != null;
        });
        // The chooser wraps the actual e-mail intent in its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Login slow", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It takes a minute.\n\n--- Support Information ---"));
        // The log file is attached as a FileProvider content uri under the app's provider
        // authority.
        assertEquals("content://com.dorvono.provider/files/school/log/edumeslog.log", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Backed out of the chooser, the user unticks the log box and sends again: no log goes along.
        shadowOf(feedback).receiveResult(chooser[0], Activity.RESULT_CANCELED, null);
        ((CheckBox) feedback.findViewById(R.id.problem_attach_logs)).setChecked(false);
        AppDriver.click(feedback, R.id.problem_send_query);
        // The second send is read at once, without polling.
        chooser[0] = shadowOf(feedback).getNextStartedActivityForResult().intent;
        mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Login slow", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // With no attachment, no read-uri permission is granted.
        assertEquals(0, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A chooser result of OK closes the feedback screen.
        shadowOf(feedback).receiveResult(chooser[0], Activity.RESULT_OK, null);
        assertTrue(feedback.isFinishing());
    }

    /** 59: version, mail and website; the links hand off to other apps. */
    @Test
    public void aboutTheApp() {
        FeatureTabActivity home = teacher();
        drawerRow(home, R.drawable.ic_nav_aboutus);
        Activity about = AppDriver.next();
        // The version shown is the one PreferenceStore keeps in versionName.
        assertEquals(PreferenceStore.versionName, text(about, R.id.about_app_version));
        AppDriver.click(about, R.id.about_app_website);
        Intent web = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());
        AppDriver.click(about, R.id.about_app_mail);
        assertEquals("support@example.com", AppDriver.nextIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static FeatureTabActivity teacher() {
        return AppDriver.logIn("teacher", "teacher123");
    }

    /** Drawer "Settings": the settings screen's preferences. */
    private static PreferenceFragment openSettings(FeatureTabActivity home) {
        drawerRow(home, R.drawable.ic_nav_setting);
        Activity settings = AppDriver.next();
        // PreferenceFragment is the framework fragment, so it is looked up through the framework
        // fragment manager by its container id.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    /** The user picks a value, as the preference's widget reports it. */
    private static void choose(Preference preference, Object value) {
        // Only the listener runs, so the preference's stored value changes only if the listener
        // itself saves it; the idle runs any work it posts.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        AppDriver.idle();
    }

    /** A push as the messaging service receives it. */
    private static List<Notification> notifications() {
        // Every notification the app has posted so far, as Robolectric's notification manager
        // keeps them.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The user leaves the screen on top and comes back to the home screen. */
    private static void comeBack(FeatureTabActivity home) {
        // Pause and then resume the real home activity, so that its resume logic runs as it would
        // on a return from another screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppDriver.idle();
    }

    private static int drawerIndex(FeatureTabActivity home, int icon) {
        ListView list = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by icon, since titles change with the language; the first match
            // wins, and account rows, with icon 0, never match a drawable id.
            if (((DrawerItem) list.getAdapter().getItem(i)).getIconRes() == icon) {
                return i;
            }
        }
        throw new AssertionError("no drawer row with icon " + icon);
    }

    /** The badge the drawer row shows ("0" when it shows none). */
    private static String drawerBadge(FeatureTabActivity home, int icon) {
        ListView list = home.findViewById(R.id.left_drawer);
        // Asking the adapter for a fresh row, with no view to reuse, binds the item's current
        // badge even when the ListView itself has not been laid out.
        TextView badge = list.getAdapter().getView(drawerIndex(home, icon), null, list).findViewById(R.id.drawer_item_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
    }

    /** Taps the drawer row with this icon; the home screen acts 300 ms later, once the drawer has closed. */
    private static void drawerRow(FeatureTabActivity home, int icon) {
        ListView list = home.findViewById(R.id.left_drawer);
        int i = drawerIndex(home, icon);
        // The freshly bound row is the clicked view, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Moves the main thread's clock on 300 ms, so the delayed action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View rowView(RecyclerView list, int position) {
        // A RecyclerView makes view holders only for rows laid out on screen; scrollToPosition
        // takes effect on the next layout, hence the second pass.
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    private static int rowColor(RecyclerView list, int position) {
        // The row background must be a plain ColorDrawable for its colour to be read.
        return ((ColorDrawable) rowView(list, position).findViewById(R.id.linear_notification_list).getBackground()).getColor();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A fixed 1080 by 1920 pixel size gives every list the same set of visible rows.
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean dialogShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message of the latest dialog is read from the standard android.R.id.message view,
        // and only while that dialog is still showing.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text != null && text.getText().toString().contains(message);
    }
}
