/*
 * Robolectric tests that drive the messaging screens end to end through AppDriver against a server
 * reset for each test: logging in, opening Messages from the home grid, reading the inbox and
 * outbox, opening conversations, replying, starting conversations and delivering pushes.
 * Navigation follows one pattern: a click starts an activity, idle() runs the queued main-looper
 * work, and next() takes the started activity, so every next() must follow the action that
 * launches it. Lists load asynchronously, so each check on them first waits for the expected row
 * count. The private helpers at the end find views by id and read row texts through
 * AppDriver.rows.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorvono.AppDriver.click;
import static com.dorvono.AppDriver.idle;
import static com.dorvono.AppDriver.logIn;
import static com.dorvono.AppDriver.nextIntent;
import static com.dorvono.AppDriver.open;
import static com.dorvono.AppDriver.screenText;
import static com.dorvono.AppDriver.next;
import static com.dorvono.AppDriver.returnResult;
import static com.dorvono.AppDriver.rows;
import static com.dorvono.AppDriver.type;
import static com.dorvono.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AlertDao;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.protocol.Alert;
import com.dorvono.protocol.Attachment;
import com.dorvono.tagmessage.TagsCompletionView;
import com.dorvono.ui.AlertActivity;
import com.dorvono.ui.ConversationTabActivity;
import com.dorvono.ui.CreateConversationActivity;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.MessagesListActivity;
import com.dorvono.ui.NotificationHelper;
import com.dorvono.ui.SelectMessageUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inbox and outbox, conversations, replies, new conversations, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Set in setUp and used for string resources, the cache directory and peeking at started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() {
        // The server is reset first so that replies and conversations stored by one test do not
        // change the exact lists another test expects.
        AppDriver.freshServer();
        app = RuntimeEnvironment.getApplication();
        // Earlier tests' screens are never paused, nor their requests answered: their flags
        // and the users cached by role outlive them.
        MessagesListActivity.isActive = false;
        AlertActivity.isActive = false;
        AppUtils.courseUsersBusy = false;
        CreateConversationActivity.courseUsersByRole.clear();
    }

    // The inbox lists what others started, the outbox what the user started, with names.
    @Test
    public void inboxAndOutbox() {
        ConversationTabActivity tabs = openMessages(logIn("teacher", "teacher123"));
        // Both lists load on their own, so waiting for only one would leave the other list's
        // assertions racing its load.
        waitFor("both boxes", () -> subjects(inbox(tabs)).size() > 0 && subjects(outbox(tabs)).size() > 0);
        assertEquals("Messages", tabs.getTitle().toString());
        assertEquals(List.of("Homework help"), subjects(inbox(tabs)));
        assertEquals(List.of("Aarav Patel"), rows(inbox(tabs), R.id.textview_conversation_username));
        assertEquals(List.of("Field trip consent"), subjects(outbox(tabs)));
        assertEquals(List.of("Aarav Patel, Kabir Singh"), rows(outbox(tabs), R.id.textview_conversation_username));
    }

    // A conversation shows its messages, newest first, and every participant.
    @Test
    public void readConversationAndParticipants() {
        ConversationTabActivity tabs = openMessages(logIn("teacher", "teacher123"));
        // openRow waits for the row to exist, taps it and returns the conversation screen it
        // started.
        MessagesListActivity inbox = openRow(inbox(tabs), 0);
        waitFor("the messages", () -> texts(inbox).size() == 2);
        assertEquals(List.of("Sure: find a common denominator first, see page 42.",
                "Could you explain question 3 of the homework?"), texts(inbox));
        // Names follow the same newest-first order as the texts, so the reply's author comes
        // before the asker.
        assertEquals(List.of("Anita Sharma", "Aarav Patel"), rows(messages(inbox), R.id.message_user_name));

        MessagesListActivity outbox = openRow(outbox(tabs), 0);
        waitFor("the message", () -> texts(outbox).equals(List.of("Please sign the consent form for the museum trip by Monday.")));
        TextView to = outbox.findViewById(R.id.textview_messagelist_username);
        assertEquals("To: Aarav Patel, Kabir Singh", to.getText().toString());
        // Tapping the recipient line opens a dialog of participants; idle lets it show before
        // getLatestDialog reads it.
        to.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2 users", ((TextView) dialog.findViewById(R.id.textview_messagelist_title)).getText().toString());
        assertEquals(List.of("Aarav Patel", "Kabir Singh"), names(dialog.findViewById(R.id.message_userlist)));
    }

    // An empty or blank reply is refused; a text reply, then one with a document, are stored.
    @Test
    public void replyWithTextAndAttachment() throws Exception {
        ConversationTabActivity tabs = openMessages(logIn("teacher", "teacher123"));
        MessagesListActivity chat = openRow(inbox(tabs), 0);
        waitFor("the messages", () -> texts(chat).size() == 2);
        // Sending with nothing typed shows an alert instead of posting; alertMessage also
        // dismisses it so the next dialog becomes the latest.
        click(chat, R.id.send_content_image);
        assertEquals(app.getString(R.string.add_message), alertMessage());

        send(chat, "See you at the meeting.");
        // Three rows are the two existing messages plus this reply.
        waitFor("the reply", () -> texts(chat).size() == 3);
        assertEquals(app.getString(R.string.send_sms_successfully), ShadowToast.getTextOfLatestToast());

        // These bytes are read back from the attachment's URL at the end, proving the upload kept
        // the file's content.
        byte[] worksheet = "%PDF-1.4 fractions worksheet".getBytes();
        File doc = new File(app.getCacheDir(), "worksheet.pdf");
        Files.write(doc.toPath(), worksheet);
        click(chat, R.id.message_attachment_icon);
        GridView sheet = chat.findViewById(R.id.bottom_sheet_gridview);
        // The fifth cell of the sheet is tapped; the intent it fires is taken by nextIntent and
        // answered with the file's Uri, as a picker would.
        sheet.getAdapter().getView(4, null, sheet).performClick();
        shadowOf(chat).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // A blank text is uploaded with the document but refused; the retry sends the document once.
        send(chat, "   ");
        // The refusal arrives only after the upload round trip, and the instanceof check skips any
        // other dialog still registered as latest.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Please write a message.", alertMessage());
        send(chat, "The worksheet is attached.");
        // Four rows are two originals and two replies, so the document went out with a single
        // message.
        waitFor("the reply with the document", () -> texts(chat).size() == 4);

        // Reopening the row reloads the conversation, so these rows show what was stored rather
        // than what the open screen added.
        MessagesListActivity again = openRow(inbox(tabs), 0);
        waitFor("the stored replies", () -> texts(again).size() == 4);
        assertEquals(List.of("The worksheet is attached.", "See you at the meeting."), texts(again).subList(0, 2));
        // idle lets the first row bind its media view and set the attachment tag read next.
        idle();
        View media = messages(again).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postmain_media_image);
        // The Attachment is kept as a view tag; its file URL is fetched with a plain stream.
        try (InputStream in = new URL(((Attachment) media.getTag(R.id.TAG_ATTACHMENT_OBJ)).getFileUrl()).openStream()) {
            assertArrayEquals(worksheet, in.readAllBytes());
        }
    }

    // A teacher writes to students picked by name and from the filtered list (recipients
    // and a subject required); the conversation tops the outbox and reaches the student's inbox
    // on the parent's account.
    @Test
    public void startConversationReachesRecipient() {
        FeatureTabActivity home = logIn("teacher", "teacher123");
        ConversationTabActivity tabs = openMessages(home);
        // A conversation read first must not show in the new one.
        openRow(inbox(tabs), 0).onBackPressed();

        click(tabs, R.id.conversation_fab_create_conversation);
        CreateConversationActivity create = next();
        // The role spinner offers exactly two entries.
        assertEquals(2, ((Spinner) create.findViewById(R.id.conversation_role_spinner)).getCount());
        // Done with no recipients is refused with an alert.
        menu(create, R.id.action_done);
        assertEquals(app.getString(R.string.conversation_no_recipient), alertMessage());
        TagsCompletionView to = create.findViewById(R.id.conversation_recipients);
        // The recipient field offers five students once the course users arrive.
        waitFor("the students offered", () -> to.getAdapter() != null && to.getAdapter().getCount() == 5);
        to.setText("Aar");
        waitFor("one suggestion", () -> to.getAdapter().getCount() == 1);
        // With one suggestion left, the IME done action turns it into a recipient token.
        to.onEditorAction(to, EditorInfo.IME_ACTION_DONE, null);
        click(create, R.id.conversation_choose_recipients);
        SelectMessageUserActivity select = next();
        RecyclerView users = select.findViewById(R.id.recycler_view_students);
        waitFor("the students", () -> names(users).size() == 5);
        menu(select, R.id.action_filter);
        Activity filter = next();
        Spinner standard = filter.findViewById(R.id.filter_standard_spinner);
        // The standards spinner fills in only after its data loads.
        waitFor("the standards", () -> standard.getCount() == 3);
        standard.setSelection(2); // All, 3, 5
        menu(filter, R.id.action_done);
        // returnResult hands the filter screen's result to the selection screen under request code
        // 11.
        returnResult(select, filter, 11);
        waitFor("standard 5", () -> names(users).equals(List.of("Aarav Patel", "Isha Verma", "Kabir Singh")));
        // pick ticks the student's checkbox and confirms with Done.
        pick(select, "Kabir Singh");
        returnResult(create, select, 20);
        // The tokens hold the typed recipient and the picked one, in that order.
        assertEquals("[Aarav Patel, Kabir Singh]", to.getObjects().toString());
        menu(create, R.id.action_done);
        // Recipients alone are not enough: a missing subject gets its own alert.
        assertEquals(app.getString(R.string.addfeedbacktitle), alertMessage());
        type(create, R.id.conversation_subject, "Museum trip bus");
        menu(create, R.id.action_done);

        // With recipients and a subject, Done opens an empty conversation that gets its first
        // message only when sent.
        MessagesListActivity chat = next();
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        send(chat, "The bus leaves at 8:00.");
        waitFor("the first message", () -> texts(chat).size() == 1);
        chat.onBackPressed();
        // Results are passed back up the chain, chat to create to tabs, after which the outbox has
        // the new conversation on top.
        returnResult(create, chat, 22);
        returnResult(tabs, create, 21);
        assertEquals(List.of("Museum trip bus", "Field trip consent"), subjects(outbox(tabs)));

        // logOutAndIn returns the home screen of the newly logged-in account.
        FeatureTabActivity parent = logOutAndIn(home, "parent", "parent123");
        click(parent, R.id.layout_header_bottom);
        // The first drawer row switches the account; the wait below holds until the stored user id
        // becomes the recipient's.
        clickDrawer(parent, 0);
        waitFor("Aarav's account", () -> "202".equals(PreferenceStore.getUserId()));
        ConversationTabActivity aarav = openMessages(parent);
        waitFor("the inbox", () -> subjects(inbox(aarav)).size() == 2);
        assertEquals(List.of("Museum trip bus", "Field trip consent"), subjects(inbox(aarav)));
        // Both inbox conversations come from the same sender.
        assertEquals(List.of("Anita Sharma", "Anita Sharma"), rows(inbox(aarav), R.id.textview_conversation_username));
    }

    // A push of each kind is stored as an unread alert and notified; its tap opens its
    // screen (the message one for the account it names).
    @Test
    public void pushOfEachKindOpensItsScreen() {
        logIn("parent", "parent123");
        // Each row holds the push type, the alert type code expected in storage, the activity name
        // part, a text expected on the opened screen, then key/value pairs sent as push data from
        // index 4 on.
        String[][] pushes = {
                {"post", "5", "PostView", "Parent-teacher meeting", "post_id", "304", "course_id", "12"},
                {"exam", "9", "ExamDetail", "Reading test", "exam_id", "403"},
                {"result", "10", "ExamDetail", "Your marks: 20", "exam_id", "403"},
                {"attendance", "8", "FeatureTab", "ATTENDANCE"},
                {"course", "3", "CourseMain", "English 3B"},
                {"profile", "2", "ProfileView", "Diya Sunil Patel"},
                {"announcement", "1", "Alert", "A new announcement"},
                {"message", "11", "MessagesList", "Anita Sharma", "conversation_id", "701", "message_id", "802",
                        "from_user_id", "101", "user_id", "202"},
        };
        for (int i = 0; i < pushes.length; i++) {
            String[] push = pushes[i];
            // Alert ids run from 5001 upward, one per row, so the message push is 5008.
            push(5001 + i, push[0], "A new " + push[0], Arrays.copyOfRange(push, 4, push.length));
            Alert alert = AlertDao.getInstance().getByAlertId(String.valueOf(5001 + i));
            // Type and read status are compared as one string, the expected read status being 0,
            // with the push type as the failure message.
            assertEquals(push[0], push[1] + " 0", alert.getAlertType() + " " + alert.getAlertReadStatus());
            assertNotNull(push[0], notified(5001 + i));
            Intent tap = shadowOf(notified(5001 + i).contentIntent).getSavedIntent();
            // The tap intent's target is built from the row's name part, for example
            // "MessagesList" gives com.dorvono.ui.MessagesListActivity.
            assertEquals("com.dorvono.ui." + push[2] + "Activity", tap.getComponent().getClassName());
            Activity shown = open(tap);
            waitFor(push[0] + "'s screen", () -> screenText(shown).contains(push[3]));
            if (push[0].equals("attendance")) {
                // The attendance push opens the home tabs on page 3 rather than a screen of its
                // own.
                assertEquals(3, ((FeatureTabActivity) shown).viewPager.getCurrentItem());
            }
        }
        // Only the message push names a user_id, and opening it leaves the stored user id at that
        // value.
        assertEquals("202", PreferenceStore.getUserId());
        // Opening the message screen marks its alert read, but not at once, hence the wait.
        waitFor("the message alert read", () -> "1".equals(AlertDao.getInstance().getByAlertId("5008").getAlertReadStatus()));
    }

    // A category switched off in settings posts nothing, though the alert is kept;
    // a message for the conversation on screen joins it instead of notifying.
    @Test
    public void pushRespectsSettingsAndOpenConversation() {
        FeatureTabActivity home = logIn("teacher", "teacher123");
        // The drawer row at index 4 starts the screen that next() takes as the settings screen.
        clickDrawer(home, 4);
        Activity settings = next();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_fragment);
        // The first tap opens the notification settings dialog; the second taps the exam result
        // entry inside that dialog's list.
        clickPreference(prefs.getView().findViewById(android.R.id.list), prefs.findPreference("notification_settings"));
        clickPreference(ShadowDialog.getLatestDialog().findViewById(android.R.id.list), prefs.findPreference("key_exam_result_noti_visible"));
        settings.onBackPressed();
        push(6001, "exam", "Unit test moved", "exam_id", "401");
        // Turned off, the exam push posts no notification, yet the alert is still stored.
        assertNull(notified(6001));
        assertNotNull(AlertDao.getInstance().getByAlertId("6001"));
        push(6002, "post", "New homework", "post_id", "302", "course_id", "11");
        // A post push still notifies, so only the one category was switched off.
        assertNotNull(notified(6002));

        MessagesListActivity chat = openRow(inbox(openMessages(home)), 0);
        waitFor("the messages", () -> texts(chat).size() == 2);
        // This push names the conversation on screen, so its text goes to the top of the list and
        // nothing is notified.
        push(6003, "message", "Thank you, ma'am!", "conversation_id", "701", "message_id", "899", "from_user_id", "202");
        assertNull(notified(6003));
        assertEquals("Thank you, ma'am!", texts(chat).get(0));
        assertEquals("Aarav Patel", rows(messages(chat), R.id.message_user_name).get(0));
    }

    /** Delivers a push as the messaging service gets it: data as string extras. */
    private static void push(int alertId, String type, String message, String... data) {
        // Title and message both carry the text, and the alert id goes as a string like the other
        // data.
        List<String> all = new ArrayList<>(List.of("type", type, "title", message, "message", message,
                "alert_id", String.valueOf(alertId)));
        all.addAll(Arrays.asList(data));
        AppDriver.push(all.toArray(new String[0]));
        // idle lets the handling of the push, storing the alert and posting any notification,
        // finish before checks.
        idle();
    }

    private static Notification notified(int id) {
        // Robolectric returns null when no notification was posted under this id, which the tests
        // use to show a push was suppressed.
        return shadowOf(NotificationHelper.notificationManager).getNotification(id);
    }

    private static void menu(Activity screen, int item) {
        // A RoboMenuItem with only the id reaches the handler directly, without inflating a menu.
        screen.onOptionsItemSelected(new RoboMenuItem(item));
    }

    private static void send(MessagesListActivity chat, String text) {
        type(chat, R.id.add_content_in_conversation, text);
        click(chat, R.id.send_content_image);
    }

    private static void pick(SelectMessageUserActivity select, String name) {
        RecyclerView users = select.findViewById(R.id.recycler_view_students);
        // The row is found by the name's index in the shown list, so its view holder must already
        // be laid out.
        users.findViewHolderForAdapterPosition(names(users).indexOf(name))
                .itemView.findViewById(R.id.message_checkBoxSingle).performClick();
        menu(select, R.id.action_done);
    }

    private static void clickPreference(ListView list, Object preference) {
        int row = 0;
        // Rows are matched by identity, and the loop stops at the last row when the preference is
        // not found, so the index stays in range.
        while (row < list.getAdapter().getCount() - 1 && list.getAdapter().getItem(row) != preference) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** Taps a drawer row (from the end when negative); the action follows the drawer's closing. */
    private static void clickDrawer(FeatureTabActivity home, int row) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        int position = row < 0 ? drawer.getAdapter().getCount() + row : row;
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // 400 ms of looper time lets the drawer finish closing, after which the row's action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private FeatureTabActivity logOutAndIn(FeatureTabActivity home, String user, String password) {
        // Row -1 is the drawer's last row, which asks for confirmation; the positive button
        // confirms.
        clickDrawer(home, -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out starts the login screen; the wait holds until it is queued for next().
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity login = next();
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit);
        waitFor("the home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    /** The message of the alert on show, closed. */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing; its text view still holds the message after dismiss, so
        // reading it last is fine.
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static MessagesListActivity openRow(RecyclerView list, int position) {
        // The list must have more rows than the position, or no view holder exists to tap.
        waitFor("row " + position, () -> subjects(list).size() > position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return next();
    }

    /** Feature 7 of the home screen's grid. */
    private static ConversationTabActivity openMessages(FeatureTabActivity home) {
        RecyclerView grid = home.findViewById(R.id.gridview_features);
        // The Messages cell is found by its label, not by a fixed position, once the grid has
        // loaded it.
        waitFor("Messages in the grid", () -> rows(grid, R.id.feature_name).contains("Messages"));
        grid.findViewHolderForAdapterPosition(rows(grid, R.id.feature_name).indexOf("Messages")).itemView.performClick();
        idle();
        return next();
    }

    private static RecyclerView inbox(Activity tabs) {
        return tabs.findViewById(R.id.recycler_view_conversation_inbox_list);
    }

    private static RecyclerView outbox(Activity tabs) {
        return tabs.findViewById(R.id.recycler_view_conversation_list);
    }

    private static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.recycler_view_messages);
    }

    private static List<String> subjects(RecyclerView conversations) {
        // The view id is used with its spelling as it stands in the resources.
        return rows(conversations, R.id.textview_conversation_sublect);
    }

    private static List<String> texts(Activity chat) {
        return rows(messages(chat), R.id.message_text_msg);
    }

    private static List<String> names(RecyclerView users) {
        return rows(users, R.id.message_textViewUserName);
    }
}
