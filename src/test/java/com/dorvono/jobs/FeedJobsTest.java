/*
 * Drives the post feed under Robolectric as a signed-in user: the Posts tab's list, its search, a
 * course's own feed, a post opened in full, the likes and comments screen, and the report and
 * block menus. Tests mix app actions with direct OkHttp calls through server, which logs in,
 * creates posts and reads likes or comments on the same backend, so other users' activity can be
 * added and stored results checked. Rows are found by their visible text, not their position:
 * rowWithText forces a fixed-size layout on each RecyclerView it meets and then searches its bound
 * rows. Dialogs and toasts are read back through Robolectric shadows.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.PreferenceStore;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.protocol.Post;
import com.dorvono.ui.AllPostFragment;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.LikeCommentActivity;
import com.dorvono.ui.PostAdapter;
import com.dorvono.ui.PostMainActivity;
import com.dorvono.ui.PostViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The feed, search, a course's feed, a post in full, likes, comments, report and block. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void setUp() {
        // Resets the server for each test, so created posts, likes, comments and blocks never
        // reach another test.
        AppDriver.freshServer();
    }

    /** The school-wide feed pages on scroll, reloads on a pull, and shows its cache offline. */
    @Test
    public void feedPagesRefreshesAndShowsItsCacheOffline() throws ReflectiveOperationException {
        // One teacher2 session token is reused for all twelve creates in course 14.
        String create = "api/post/create?course_id=14&user_id=102&auth_id=" + session("teacher2", "teacher123");
        for (int i = 1; i <= 12; i++) {
            server(create, "{\"title\":\"Notice " + i + "\"}");
        }
        FeatureTabActivity home = teacher();
        // The feed's first page holds 10 of the 17 posts, the 5 the feed shows in the other tests
        // plus the 12 created above.
        AllPostFragment feed = feed(home, 10);
        feed.recyclerView.scrollBy(0, 400);
        // The fragment's private offset field, read by reflection, is still 0 after a short
        // scroll, so no second page was requested.
        assertEquals("a scroll far from the end asks for no page", 0, (int) ReflectionHelpers.getField(feed, "offset"));
        // Scrolling far past the end loads the rest: 10 + 7 = 17 posts, the last being "Science
        // fair projects".
        feed.recyclerView.scrollBy(0, 10000);
        AppDriver.waitFor("the second page", () -> feed.adapter.getItemCount() == 17);
        assertEquals("Science fair projects", feed.adapter.getPost(16).getTitle());

        server(create, "{\"title\":\"Fresh notice\"}");
        // The list goes back to its top first, because SwipeRefreshLayout starts a pull only when
        // its child cannot scroll further up.
        feed.recyclerView.scrollBy(0, -10000);
        pullToRefresh(feed);
        // The reload replaces the list with the first page only, 10 posts, with the newly created
        // one first.
        AppDriver.waitFor("the reloaded feed", () -> feed.adapter.getItemCount() == 10);
        assertEquals("Fresh notice", feed.adapter.getPost(0).getTitle());

        // Offline, the app opened again from its icon shows the posts it kept; a pull is refused.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The first next after the relaunch is the screen before home. Home then shows all 18
        // posts it kept: the 17 plus the fresh notice.
        AppDriver.launch();
        AppDriver.next();
        AllPostFragment cached = feed(AppDriver.next(), 18);
        assertEquals("Fresh notice", cached.adapter.getPost(0).getTitle());
        pullToRefresh(cached);
        // A pull while offline raises the no-connection dialog instead of loading.
        assertEquals(home.getString(R.string.no_internet_conn_message_dialog), dialogMessage());
    }

    /** Typing filters the titles; a submitted search asks the server; closing it restores the feed. */
    @Test
    public void searchAsksTheServerAndClosingItRestoresTheFeed() {
        FeatureTabActivity home = teacher();
        AllPostFragment feed = feed(home, 5);
        SearchView search = openSearch(home.findViewById(R.id.toolbar));
        // Without submitting, the query only filters locally. None of the five titles contains
        // "ground", so the list empties.
        search.setQuery("ground", false);
        AppDriver.idle();
        assertEquals(0, feed.adapter.getItemCount());
        // Submitting asks the server, which matches the post whose body says "Sports day on the
        // main ground.".
        search.setQuery("ground", true);
        AppDriver.waitFor("the server's results", () -> feed.adapter.getItemCount() == 1);
        assertEquals("Annual sports day", feed.adapter.getPost(0).getTitle());

        // With a non-empty query, SearchView's setIconified(true) first clears the text and
        // collapses only on a second call; once collapsed, all five posts return.
        search.setIconified(true);
        search.setIconified(true);
        AppDriver.idle();
        assertEquals(5, feed.adapter.getItemCount());

        // A course's feed has its own search.
        PostMainActivity course = openCourseFeed(feed, "Welcome back!");
        // The query matches no words of the found post's title, so the course feed's search also
        // goes to the server.
        openSearch(course.findViewById(R.id.toolbar)).setQuery("house colours", true);
        AppDriver.waitFor("the course search", () -> courseAdapter(course).getItemCount() == 1);
        assertEquals("Annual sports day", courseAdapter(course).getPost(0).getTitle());
    }

    /** A card's course name, or the course list, opens that course's own feed. */
    @Test
    public void courseNameOrCourseListOpensTheCoursesFeed() {
        FeatureTabActivity home = teacher();
        PostMainActivity course = openCourseFeed(feed(home, 5), "Annual sports day");
        // The course of that card holds 2 posts, and its screen shows the course name.
        assertEquals(2, courseAdapter(course).getItemCount());
        assertTrue(AppDriver.screenText(course).contains("Parents and Teachers"));

        ((TabLayout) home.findViewById(R.id.title_tabs)).getTabAt(0).select();
        rowWithText(home.findViewById(R.id.gridview_features), "Courses").performClick();
        Activity courses = AppDriver.next();
        ((TabLayout) courses.findViewById(R.id.course_main_tabs)).getTabAt(1).select();
        AppDriver.waitFor("the groups", () -> row(courses, "Parents and Teachers") != null);
        row(courses, "Parents and Teachers").performClick();
        PostMainActivity fromList = AppDriver.next();
        AppDriver.waitFor("the course's posts", () -> courseAdapter(fromList).getItemCount() == 2);
    }

    /** A card opens the post in full; leaving it hands the post back (result 9). */
    @Test
    public void cardOpensThePostInFullAndBackReturnsIt() {
        FeatureTabActivity home = teacher();
        AllPostFragment feed = feed(home, 5);
        card(feed, "Annual sports day").performClick();
        PostViewActivity view = AppDriver.next();
        String text = AppDriver.screenText(view);
        assertTrue(text, text.contains("Annual sports day") && text.contains("Sports day on the main ground."));

        // Leaving sets result 9 with the post, here id 303, under extra_post_object. returnResult
        // hands it to home, and the feed still holds 5 posts.
        view.onBackPressed();
        assertEquals(9, shadowOf(view).getResultCode());
        assertEquals("303", ((Post) shadowOf(view).getResultIntent().getSerializableExtra("extra_post_object")).getPostId());
        AppDriver.returnResult(home, view, 9);
        assertEquals(5, feed.adapter.getItemCount());
    }

    /** The like row likes and unlikes; the count follows on the card and on the server. */
    @Test
    public void likeAndUnlikeChangeTheCountOnTheCardAndTheServer() {
        AllPostFragment feed = feed(teacher(), 5);
        // Each tap on the like row toggles it; worked example: 2 → 3 → 2. The card is looked up
        // again inside each wait because its row can be rebound, and the server's likes array
        // follows the same count.
        card(feed, "Welcome back!").findViewById(R.id.postmain_linear_like).performClick();
        AppDriver.waitFor("the like", () -> "3".equals(textOf(card(feed, "Welcome back!").findViewById(R.id.postmain_text_like_count))));
        assertEquals(3, stored("like/get", "301", "likes").size());

        card(feed, "Welcome back!").findViewById(R.id.postmain_linear_like).performClick();
        AppDriver.waitFor("the unlike", () -> "2".equals(textOf(card(feed, "Welcome back!").findViewById(R.id.postmain_text_like_count))));
        assertEquals(2, stored("like/get", "301", "likes").size());
    }

    /** The like count opens the list of who liked the post. */
    @Test
    public void likeCountOpensWhoLikedThePost() {
        AllPostFragment feed = feed(teacher(), 5);
        // The like count row opens a list of the users who liked the post. The wait covers the
        // list loading.
        card(feed, "Welcome back!").findViewById(R.id.postmain_linear_like_count).performClick();
        LikeCommentActivity likes = AppDriver.next();
        AppDriver.waitFor("the likes", () -> AppDriver.screenText(likes).contains("Vikram Rao"));
        assertTrue(AppDriver.screenText(likes).contains("Aarav Patel"));
    }

    /** Comments are read, added (not empty), edited and deleted; the card's count follows (result 6). */
    @Test
    public void commentsAreReadAddedEditedAndDeleted() {
        FeatureTabActivity home = teacher();
        AllPostFragment feed = feed(home, 5);
        LikeCommentActivity screen = openComments(feed, "Welcome back!", "Welcome, everyone.");
        assertTrue(AppDriver.screenText(screen).contains("Thank you, ma'am!"));
        // An empty comment is refused on the phone, a blank one by the server (its message shown).
        addComment(screen, "");
        assertEquals(screen.getString(R.string.add_comment), String.valueOf(((EditText) screen.findViewById(R.id.edit_comment)).getError()));
        addComment(screen, "   ");
        AppDriver.waitFor("the server's refusal", () -> "Please write a comment.".equals(dialogMessage()));

        addComment(screen, "See you all on Monday.");
        AppDriver.waitFor("the new comment", () -> row(screen, "See you all on Monday.") != null);
        // A long press on one's own comment offers update and delete.
        row(screen, "See you all on Monday.").performLongClick();
        press(android.R.id.button3);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_edit)).setText("See you all on Tuesday.");
        edit.findViewById(R.id.btn_update).performClick();
        AppDriver.waitFor("the edit", () -> AppDriver.screenText(screen).contains("See you all on Tuesday."));

        addComment(screen, "One more.");
        AppDriver.waitFor("another comment", () -> row(screen, "One more.") != null);
        row(screen, "One more.").performLongClick();
        // The positive button (button1) of the same long-press dialog deletes the comment.
        press(android.R.id.button1);
        AppDriver.waitFor("the delete", () -> !AppDriver.screenText(screen).contains("One more."));
        // The server keeps only the edited text; the original wording and the deleted comment are
        // gone.
        String stored = stored("comment", "301", "comments").toString();
        assertTrue(stored, stored.contains("on Tuesday.") && !stored.contains("on Monday.") && !stored.contains("One more."));

        // Leaving returns result 6, after which the card's comment count reads "3".
        screen.onBackPressed();
        assertEquals(6, shadowOf(screen).getResultCode());
        AppDriver.returnResult(home, screen, 6);
        assertEquals("3", feed.adapter.findPostById("301").getCommentCount());
    }

    /** A post or a comment can be reported; blocking an author hides their posts and comments. */
    @Test
    public void reportAndBlockHideTheAuthorsPostsAndComments() {
        FeatureTabActivity home = teacher();
        AllPostFragment feed = feed(home, 5);
        // Reporting the card shows a confirmation dialog with the flag_reported text.
        menu(card(feed, "Annual sports day"), R.id.post_toolbar, R.id.post_card_flag_report);
        assertEquals(home.getString(R.string.flag_reported), dialogMessage());

        // Blocking the card's author removes all of that author's posts from the feed, 5 → 3,
        // including post 305, and a toast confirms the block.
        block(card(feed, "Annual sports day"), R.id.post_toolbar);
        AppDriver.waitFor("the feed without Vikram Rao's posts", () -> feed.adapter.getItemCount() == 3);
        assertNull(feed.adapter.findPostById("305"));
        assertEquals(home.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());

        LikeCommentActivity screen = openComments(feed, "Welcome back!", "Thank you, ma'am!");
        // A comment by the blocked author no longer shows on another post's comment screen.
        assertFalse(AppDriver.screenText(screen).contains("Welcome, everyone."));
        View comment = row(screen, "Thank you, ma'am!");
        menu(comment, R.id.comment_toolbar, R.id.flag_or_report);
        assertEquals(home.getString(R.string.flag_reported), dialogMessage());
        block(comment, R.id.comment_toolbar);
        assertFalse(AppDriver.screenText(screen).contains("Thank you, ma'am!"));
        // After both blocks, the stored list holds the two authors' ids in the order they were
        // blocked.
        assertEquals("[102, 202]", PreferenceStore.getBlockedUsers().toString());
    }

    /** A block in a course's feed, on a card or in a post opened there, keeps others' posts. */
    @Test
    public void blockingInACourseFeedKeepsTheOtherAuthorsPosts() {
        // The parent adds a post to course 14 as user 202, so that course's feed holds 3 posts.
        server("api/post/create?course_id=14&user_id=202&auth_id=" + session("parent", "parent123"), "{\"title\":\"Thanks from Aarav\"}");
        PostMainActivity course = openCourseFeed(feed(teacher(), 6), "Annual sports day");
        // Blocking one author inside the course feed leaves the other two authors' posts.
        block(row(course, "Annual sports day"), R.id.post_toolbar);
        assertEquals(2, courseAdapter(course).getItemCount());

        row(course, "Thanks from Aarav").performClick();
        PostViewActivity view = AppDriver.next();
        // Blocking inside the opened post, and then returning result 9, removes that author's post
        // from the course feed too, leaving 1 post.
        block(row(view, "Thanks from Aarav"), R.id.post_toolbar);
        AppDriver.returnResult(course, view, 9);
        assertEquals(1, courseAdapter(course).getItemCount());
        assertEquals("Welcome back!", courseAdapter(course).getPost(0).getTitle());
    }

    /** Logs in from the app's start as the seeded teacher (user 101). */
    private static FeatureTabActivity teacher() {
        return AppDriver.logIn("teacher", "teacher123");
    }

    /** The home screen's Posts tab once it holds this many posts. */
    private static AllPostFragment feed(FeatureTabActivity home, int count) {
        ((TabLayout) home.findViewById(R.id.title_tabs)).getTabAt(1).select();
        // The fragment's adapter can be null until the tab loads, so the wait checks for null
        // before it checks the exact count.
        AllPostFragment feed = home.getPostsFragment();
        AppDriver.waitFor(count + " posts", () -> feed.adapter != null && feed.adapter.getItemCount() == count);
        return feed;
    }

    private static SearchView openSearch(Toolbar toolbar) {
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The search action must be visible in the toolbar; expanding it creates the SearchView
        // that is returned.
        assertTrue(item.isVisible());
        item.expandActionView();
        AppDriver.idle();
        return (SearchView) item.getActionView();
    }

    private static PostMainActivity openCourseFeed(AllPostFragment feed, String title) {
        // Tapping the course-name area of a card, not the card itself, opens that course's feed.
        card(feed, title).findViewById(R.id.linear_course_name).performClick();
        PostMainActivity course = AppDriver.next();
        AppDriver.waitFor("the course's posts", () -> courseAdapter(course).getItemCount() > 0);
        return course;
    }

    /** The course feed's adapter, once its loading placeholders are gone. */
    private static PostAdapter courseAdapter(Activity course) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) course.findViewById(R.id.postmain_recycler)).getAdapter();
        // When the list holds another adapter type, this returns a new empty PostAdapter. Its
        // count is 0, so waits keep polling instead of failing on a cast.
        return adapter instanceof PostAdapter ? (PostAdapter) adapter : new PostAdapter(course, new java.util.ArrayList<>());
    }

    private static LikeCommentActivity openComments(AllPostFragment feed, String title, String shown) {
        card(feed, title).findViewById(R.id.postmain_linear_comment).performClick();
        LikeCommentActivity screen = AppDriver.next();
        AppDriver.waitFor("the comments", () -> AppDriver.screenText(screen).contains(shown));
        return screen;
    }

    private static void addComment(LikeCommentActivity screen, String text) {
        AppDriver.type(screen, R.id.edit_comment, text);
        // Types the text, then taps the send image; an empty or blank text still goes through the
        // app's own checks.
        AppDriver.click(screen, R.id.comment_postimage);
    }

    private static View card(AllPostFragment feed, String title) {
        View card = rowWithText(feed.recyclerView, title);
        // Fails at once, naming the title, when no card shows it.
        assertNotNull("no card " + title, card);
        return card;
    }

    private static void layOut(RecyclerView list) {
        AppDriver.idle();
        // OR-ing EXACTLY with a small size gives the same spec as makeMeasureSpec. The fixed 320 ×
        // 4000 px size binds many rows at once, and the idle before it applies pending adapter
        // updates.
        list.measure(View.MeasureSpec.EXACTLY | 320, View.MeasureSpec.EXACTLY | 4000);
        list.layout(0, 0, 320, 4000);
    }

    private static View row(Activity screen, String text) {
        return rowWithText(screen.getWindow().getDecorView(), text);
    }

    /** The row, in any list under root, that shows this text, or null. */
    private static View rowWithText(View root, String text) {
        // Only a RecyclerView's direct children, its rows, are tested with showsText; any other
        // ViewGroup is searched recursively. The first match in child order wins.
        if (root instanceof RecyclerView) {
            layOut((RecyclerView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            View found = root instanceof RecyclerView ? (showsText(child, text) ? child : null) : rowWithText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        // contentEquals compares the whole displayed text, so a partial match does not count. The
        // search stops at the first view that matches.
        boolean shows = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; !shows && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows = showsText(((ViewGroup) view).getChildAt(i), text);
        }
        return shows;
    }

    /** Picks an item of a row's toolbar menu, as its overflow does, and lets a report's pause pass. */
    private static void menu(View row, int toolbarId, int itemId) {
        Toolbar toolbar = row.findViewById(toolbarId);
        // The item must be visible, as it would be in the overflow. After picking it, 2 s of
        // main-looper time pass.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void press(int button) {
        // Clicks a button of the latest dialog by its android.R.id, then runs the work the click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppDriver.idle();
    }

    private static void block(View row, int toolbarId) {
        menu(row, toolbarId, R.id.menu_block);
        // Confirms the block with the dialog's positive button.
        press(android.R.id.button1);
    }

    private static String textOf(View view) {
        // Returns null for a missing view, so waits can compare before a view exists.
        return view == null ? null : String.valueOf(((TextView) view).getText());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown, so waits can poll it safely.
        return dialog == null ? null : textOf(dialog.findViewById(android.R.id.message));
    }

    /** Pulls the list down from its top as a finger would. */
    private static void pullToRefresh(AllPostFragment feed) throws ReflectiveOperationException {
        // The list's direct parent is the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.recyclerView.getParent();
        long t = SystemClock.uptimeMillis();
        // Worked example: y runs from 0 to 500 in steps of 20, giving 26 events at times t + y:
        // DOWN at 0, MOVE in between, UP at 500, all at x = 100.
        for (int y = 0; y <= 500; y += 20) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 500 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        // The spinner must have started before the listener is called.
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when its spinner's animation ends, which takes drawn frames.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.idle();
    }

    private static String session(String user, String password) {
        // Logs in by query parameters and returns the session's auth_id for other direct calls.
        return server("api/login?username=" + user + "&password=" + password, null).getAsJsonObject("data").get("auth_id").getAsString();
    }

    /** What the stand-in holds for a post, as user 101 asks: its likes or comments. */
    private static JsonArray stored(String path, String postId, String field) {
        // Logs in again as the teacher for every call and reads that post's likes or comments as
        // user 101.
        return server("api/" + path + "?auth_id=" + session("teacher", "teacher123") + "&user_id=101&post_id=" + postId, null).getAsJsonObject("data").getAsJsonArray(field);
    }

    /** The stand-in server, called directly: what other users do meanwhile, and what it holds. */
    private static JsonObject server(String pathAndQuery, String body) {
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_base_url);
        // Always POSTs, with an empty body when none is given, to the base URL from the app's
        // resources.
        Request request = new Request.Builder().url(base + pathAndQuery).post(RequestBody.create(null, body == null ? "" : body)).build();
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(reply.body().string()).getAsJsonObject();
            // The reply's status must be 200, and the reply is the failure message. IOException
            // becomes AssertionError, so callers and lambdas need no throws clause.
            assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
            return answer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
