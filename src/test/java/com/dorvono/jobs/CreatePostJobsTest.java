/*
 * Robolectric tests that drive the teacher's post and event screens through their real views and
 * check the outcome on the server. Each test logs in through feed(), taps through the feed, form,
 * pickers and viewers, and reads back what was saved with reloaded(). Robolectric does not hand a
 * finished activity's result to the one that started it, so every crop, recording, editor and form
 * result is passed back by hand through AppDriver.returnResult or receiveResult. Pickers and the
 * file chooser are answered in code by pickDay, pickTime, attach and pickFile. postAs writes a
 * post straight through the service API, with no screen involved.
 */
package com.dorvono.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.dorvono.AppDriver;
import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.network.SchoolService;
import com.dorvono.protocol.Post;
import com.dorvono.ui.AllPostFragment;
import com.dorvono.ui.CreatePostActivity;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.ImageViewActivity;
import com.dorvono.ui.PdfViewActivity;
import com.dorvono.ui.PlayerActivity;
import com.dorvono.ui.ViewImageActivity;
import com.dorvono.ui.ViewImageFullscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePostJobsTest {

    /**
     * Runs before every test, so each one starts from AppDriver.freshServer's state and not from
     * posts an earlier test created.
     */
    @Before
    public void setUp() {
        AppDriver.freshServer();
    }

    // app.util reads the emulated clock here, so the copies of the files are made in one millisecond
    @Test
    @Config(instrumentedPackages = "app.util")
    public void createPostWithImageAudioDocumentAndRichText() throws IOException {
        // The post FAB must put 3 in "extra_post_or_event". The course-feed event FAB in the next
        // test puts 4.
        FeatureTabActivity home = feed();
        AppDriver.click(home, R.id.feature_tab_fab_add_post);
        CreatePostActivity form = AppDriver.next();
        assertEquals(3, form.getIntent().getIntExtra("extra_post_or_event", 0));

        // a picked image, cropped, then shown full screen from its tile
        pickAndCrop(form, "photo.png", Color.BLUE);
        // Tiles are added in attach order, so each index below picks one attachment: 0 is the
        // first photo and shown + 1 is the document.
        ViewGroup tiles = form.findViewById(R.id.attach_file_horizontalscroll);
        tiles.getChildAt(0).findViewById(R.id.attached_file_image).performClick();
        Activity preview = AppDriver.next();
        assertEquals(ViewImageFullscreenActivity.class, preview.getClass());
        // A single picked image gives the full-screen pager exactly one page.
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.view_pager)).getChildCount());
        // a second photo gets a tile of its own
        int shown = tiles.getChildCount();
        // A different colour makes the second photo's bytes differ from the first, which the byte
        // comparison at the end depends on.
        pickAndCrop(form, "photo2.png", Color.RED);
        assertEquals(shown + 1, tiles.getChildCount());

        // a document, which opens in the PDF viewer from where it lies
        pickFile(form, 4, "notes.pdf", "%PDF-1.4".getBytes());
        tiles.getChildAt(shown + 1).findViewById(R.id.attached_file_image).performClick();
        Intent reader = AppDriver.nextIntent();
        assertEquals(PdfViewActivity.class.getName(), reader.getComponent().getClassName());
        // The viewer is given a path to the copy the form keeps, so the bytes read there must
        // match what the picker offered.
        assertArrayEquals("%PDF-1.4".getBytes(), Files.readAllBytes(new File(reader.getStringExtra("extra_file_path")).toPath()));

        // a recorded clip (its clock reposts itself at once: no looper while recording)
        attach(form, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_capture).performClick();
        Activity recorder = AppDriver.next();
        recorder.findViewById(R.id.record).performClick();
        // The file is filled between the two record taps. That way the path named in the
        // recorder's intent holds 2048 bytes when recording stops, and the send has real content
        // to upload.
        Files.write(new File(recorder.getIntent().getStringExtra("extra_filepath")).toPath(), new byte[2048]);
        recorder.findViewById(R.id.record).performClick();
        AppDriver.click(recorder, R.id.send);
        // The recorder's result is handed to the form by hand, with 102 as the request code.
        AppDriver.returnResult(form, recorder, 102);

        // the description in the rich-text editor
        form.findViewById(R.id.create_post_description).performClick();
        Activity editor = AppDriver.next();
        ((EditText) editor.findViewById(R.id.rtEditText_1)).setText(Html.fromHtml("Bring <b>crayons</b>"));
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // The editor's result goes back under request code 12 and fills the form's description.
        AppDriver.returnResult(form, editor, 12);

        ((Spinner) form.findViewById(R.id.create_post_spinner_select_course)).setSelection(1);
        AppDriver.type(form, R.id.create_post_title, "Art class");
        shadowOf(form).clickMenuItem(R.id.action_done);
        // Sending is asynchronous, so the toast is read only after the form has started finishing.
        AppDriver.waitFor("the post to be sent", form::isFinishing);
        assertEquals(form.getString(R.string.post_create_success), ShadowToast.getTextOfLatestToast());
        AppDriver.returnResult(home, form, 4);

        // the server has it, with the four files uploaded through "material", the photos as two files
        Post stored = reloaded(home, "Art class");
        assertEquals("11", stored.getCourseId());
        assertTrue(stored.getDescription(), stored.getDescription().contains("<b>crayons</b>"));
        var files = stored.getMaterials().getFiles();
        String names = files.stream().map(f -> f.getName()).collect(Collectors.joining(" "));
        // Names follow upload order: image, image, pdf, audio. Both photos can be copied in the
        // same emulated millisecond, so the second may get a "_1" suffix. The next two asserts
        // check that the names and the downloaded bytes still differ.
        assertTrue(names, names.matches("image_\\d+\\.jpg image_\\d+(_1)?\\.jpg pdf_\\d+\\.pdf audio_\\d+\\.mp3"));
        assertNotEquals(files.get(0).getName(), files.get(1).getName());
        assertFalse(Arrays.equals(fetch(files.get(0).getUrl()), fetch(files.get(1).getUrl())));
    }

    @Test
    public void createEventWithStartAndEndFromCourseFeed() {
        FeatureTabActivity home = feed();
        // Tapping the course name on card "302" opens that course's feed, which must show the
        // homework post before its event FAB is used.
        card(home, "302").findViewById(R.id.linear_course_name).performClick();
        Activity course = AppDriver.next();
        AppDriver.waitFor("the course feed", () -> AppDriver.screenText(course).contains("Homework: fractions"));
        AppDriver.click(course, R.id.post_fab_add_event);
        CreatePostActivity form = AppDriver.next();
        assertEquals(4, form.getIntent().getIntExtra("extra_post_or_event", 0));
        // Opened from a course feed, the form fixes the course, so its selector is disabled.
        assertFalse(form.findViewById(R.id.create_post_spinner_select_course).isEnabled());

        LocalDate day = pickDay(form, 3);
        AppDriver.type(form, R.id.create_post_title, "Sports evening");
        pickTime(form, R.id.create_event_start_time_hour, 17, 0);
        pickTime(form, R.id.create_event_end_time_hour, 19, 30);
        shadowOf(form).clickMenuItem(R.id.action_done);
        AppDriver.waitFor("the event to be sent", form::isFinishing);
        assertEquals(form.getString(R.string.event_create_success), ShadowToast.getTextOfLatestToast());
        AppDriver.returnResult(course, form, 4);
        assertTrue(AppDriver.screenText(course).contains("Sports evening"));

        // the server keeps the times the form showed: that day from 17:00 to 19:30
        long start = day.atTime(17, 0).toEpochSecond(ZoneOffset.UTC) * 1000;
        Post event = reloaded(home, "Sports evening");
        assertEquals(String.valueOf(start), event.getStartTime());
        // 150 minutes times 60000 ms is 9,000,000 ms, the span from 17:00 to 19:30.
        assertEquals(String.valueOf(start + 150 * 60000L), event.getEndTime());
        String shown = AppDriver.screenText(home);
        // The card shows both ends in 12-hour form. Its end date comes from AppUtils.formatGmtTime
        // on the same epoch value, so the check holds whatever the test machine's zone is.
        assertTrue(shown, shown.contains("05:00 PM to \n" + AppUtils.formatGmtTime(start, "dd MMM") + ", 07:30 PM"));
    }

    @Test
    public void editThenDeleteOwnPost() {
        FeatureTabActivity home = feed();
        AllPostFragment feed = home.getPostsFragment();
        ((Toolbar) card(home, "302").findViewById(R.id.post_toolbar)).getMenu().performIdentifierAction(R.id.post_card_edit, 0);
        CreatePostActivity form = AppDriver.next();
        EditText title = form.findViewById(R.id.create_post_title);
        // The form loads the existing post asynchronously. Setting the title before it arrives
        // would be overwritten.
        AppDriver.waitFor("the post in the form", () -> title.getText().toString().equals("Homework: fractions"));
        title.setText("Homework: fractions and decimals");
        shadowOf(form).clickMenuItem(R.id.action_done);
        AppDriver.waitFor("the edit to be sent", form::isFinishing);
        // Request code 5 lets the feed patch its adapter in place, which the next assert reads
        // before any reload.
        AppDriver.returnResult(home, form, 5);
        assertEquals("Homework: fractions and decimals", feed.adapter.findPostById("302").getTitle());
        // The reload shows that the edit changed only the title: the description stays as the
        // server had it.
        assertEquals("Exercise 4.2, questions 1 to 10.", reloaded(home, "Homework: fractions and decimals").getDescription());

        ((Toolbar) card(home, "302").findViewById(R.id.post_toolbar)).getMenu().performIdentifierAction(R.id.post_card_delete, 0);
        // android.R.id.button1 is the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.waitFor("the post to be removed", () -> feed.adapter.findPostById("302") == null);
        // The local removal alone proves nothing about the server, so the feed is reloaded. It
        // then waits for a non-empty list so the check is not made while the list is still empty
        // mid-load.
        feed.resetAndReload();
        AppDriver.waitFor("the reloaded feed", () -> feed.adapter.getItemCount() > 0);
        assertNull(feed.adapter.findPostById("302"));
    }

    @Test
    public void viewAndDownloadAttachmentsOfPost() throws IOException {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        byte[] mp3 = new byte[3000];
        // postAs takes name and byte pairs. Five pairs give five uploads in this order: two
        // images, a PDF, an MP3 and a text file.
        String postId = postAs("102", "board.png", png(Color.RED), "notes.pdf", pdf, "talk.mp3", mp3,
                "chart.png", png(Color.GREEN), "list.txt", "chalk, paper".getBytes());
        FeatureTabActivity home = feed();
        ViewGroup media = card(home, postId).findViewById(R.id.postmain_frame_layout);
        // The card shows four tiles for five files, and the fourth carries the counter that leads
        // to the full list.
        AppDriver.waitFor("the tiles", () -> media.getChildCount() == 4);

        // the "+1" tile lists all five; a document there is fetched when tapped
        media.getChildAt(3).findViewById(R.id.postmain_media_counter).performClick();
        // The list activity is built through a controller, not AppDriver.next, so it can be
        // paused, stopped and destroyed in the middle of a download below.
        ActivityController<ImageViewActivity> screen = Robolectric.buildActivity(ImageViewActivity.class, AppDriver.nextIntent()).setup();
        Activity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.imageview_recycler);
        // Without an explicit measure and layout the RecyclerView creates no rows, and
        // getChildCount would be 0.
        layout(list);
        assertEquals(5, rows.getChildCount());
        // Row 4 is the fifth upload, list.txt. Its progress dialog closing marks the end of the
        // download into the docs directory.
        rows.getChildAt(4).findViewById(R.id.postmain_media_image).performClick();
        AppDriver.waitFor("the list's download", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("chalk, paper", new String(read(AppUtils.getDocsDir(), "list.txt")));

        // leaving the list while a document downloads closes its dialog; the download then opens nothing
        rows.getChildAt(1).findViewById(R.id.postmain_media_image).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        File downloaded = new File(AppUtils.getDocsDir(), "notes.pdf");
        // Waiting for the full length shows the download still finishes after the screen is gone.
        AppDriver.waitFor("the download", () -> downloaded.length() == pdf.length);
        // Waits 300 ms of wall-clock time, so a late completion would have had time to start an
        // activity before the check that none was started.
        long end = System.currentTimeMillis() + 300;
        AppDriver.waitFor("a moment", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // an image, once shown on the card, is kept and opens in the viewer
        AppDriver.waitFor("the image on the card", () -> new File(AppUtils.getImagesDir(), "board.png").exists());
        media.getChildAt(0).findViewById(R.id.postmain_media_image).performClick();
        Activity images = AppDriver.next();
        assertEquals(ViewImageActivity.class, images.getClass());
        // Only two of the five attachments are images, so the viewer counts "1 of 2".
        assertTrue(AppDriver.screenText(images).contains("1 of 2"));

        // the downloaded document is handed to the PDF viewer (not opened: no PdfRenderer here)
        media.getChildAt(1).findViewById(R.id.postmain_media_image).performClick();
        // The PDF download runs in the background, so started() polls until an activity start is
        // recorded.
        Intent reader = started("the document");
        assertEquals(PdfViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("notes.pdf", reader.getStringExtra("extra_file_name"));
        assertArrayEquals(pdf, read(AppUtils.getDocsDir(), "notes.pdf"));

        // audio is downloaded with its icon, then played in the app's player
        media.getChildAt(2).findViewById(R.id.postmain_media_download).performClick();
        Intent player = started("the clip");
        assertArrayEquals(mp3, read(AppUtils.getAudioDir(), "talk.mp3"));
        // The player gets a URI to the saved audio file, which must end in the uploaded file's
        // name.
        assertTrue(player.getStringExtra("extra_uri").endsWith("/talk.mp3"));
        assertEquals(PlayerActivity.class, AppDriver.open(player).getClass());
    }

    @Test
    public void eventGoesToPhoneCalendarWithTitleAndTimes() {
        FeatureTabActivity home = feed();
        // Card "302" hides the reminder row and card "304" shows one. Only the latter is tapped.
        assertEquals(View.GONE, card(home, "302").findViewById(R.id.post_add_reminder_layout).getVisibility());
        card(home, "304").findViewById(R.id.post_add_reminder_layout).performClick();
        Intent insert = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Parent-teacher meeting", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Unlike the UTC check above, the calendar intent is expected in the device's default
        // zone: 15:00 local, ten days from today.
        long start = LocalDate.now().plusDays(10).atTime(15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(start, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // 3600000 ms is one hour, so the expected end is 16:00 on the same day.
        assertEquals(start + 3600000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void formRefusesMissingFieldsBadTimesAndBadFiles() throws IOException {
        // Logs in without waiting for the feed, since this test never reads a card.
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        AppDriver.click(home, R.id.feature_tab_fab_add_event);
        CreatePostActivity form = AppDriver.next();
        // Each press of Done reports one missing field in a dialog. The expected order is course,
        // then title, then start time.
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(form.getString(R.string.select_course_group_name), dialogMessage());
        ((Spinner) form.findViewById(R.id.create_post_spinner_select_course)).setSelection(1);
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(form.getString(R.string.add_title), dialogMessage());
        AppDriver.type(form, R.id.create_post_title, "Picnic");
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(form.getString(R.string.add_start_time_n_and_time), dialogMessage());

        // an end before the start is refused and the picker opens again
        pickDay(form, 1);
        pickTime(form, R.id.create_event_start_time_hour, 10, 0);
        // An end of 9:00 before a 10:00 start on the same day must be rejected.
        pickTime(form, R.id.create_event_end_time_hour, 9, 0);
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The refused end time leaves its field empty, while the picker opens again for a new
        // choice.
        assertEquals("", ((EditText) form.findViewById(R.id.create_event_end_time_hour)).getText().toString());

        // an empty file and one over 10 MB are not attached
        pickFile(form, 4, "empty.pdf", new byte[0]);
        assertEquals(form.getString(R.string.cannot_attach_file), ShadowToast.getTextOfLatestToast());
        // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over the 10 MB limit, which gets a
        // dialog rather than a toast.
        pickFile(form, 4, "big.pdf", new byte[10 * 1024 * 1024 + 1]);
        assertEquals(form.getString(R.string.wrong_size_document), dialogMessage());
        // Neither refused file may leave a tile behind.
        assertEquals(0, ((ViewGroup) form.findViewById(R.id.attach_file_horizontalscroll)).getChildCount());

    }

    /**
     * Waiting for a non-null adapter with items means every card lookup that follows starts from a
     * loaded feed.
     */
    private static FeatureTabActivity feed() {
        FeatureTabActivity home = AppDriver.logIn("teacher", "teacher123");
        AllPostFragment feed = home.getPostsFragment();
        AppDriver.waitFor("the feed", () -> feed.adapter != null && feed.adapter.getItemCount() > 0);
        return home;
    }

    /** As another teacher's app sends it: each file to "material", then a post in group 14. */
    private static String postAs(String userId, Object... files) throws IOException {
        // Logs in as "teacher2", so the post is authored by someone other than the "teacher" the
        // tests log in as.
        SchoolService api = ApiClient.getService();
        String auth = api.authorize("teacher2", "teacher123").execute().body().getData().getAuthId();
        ArrayList<String> ids = new ArrayList<>();
        // files alternates name and content. An odd count would fail at files[i + 1], and a
        // non-String name or non-byte[] content would fail the casts.
        for (int i = 0; i < files.length; i += 2) {
            RequestBody content = RequestBody.create(null, (byte[]) files[i + 1]);
            // Each upload returns an id. The ids are collected in argument order and become the
            // post's materials in that same order.
            ids.add(api.uploadImage(auth, userId, MultipartBody.Part.createFormData("file", (String) files[i], content)).execute().body().getData().getId());
        }
        Post post = new Post();
        post.setTitle("Term photos");
        post.setMaterialId(ids);
        return api.createPost(auth, userId, "14", post).execute().body().getData().getId();
    }

    /**
     * Finds a post's card and returns its view. The view pager is moved to page 1 and the post is
     * awaited in the adapter. The list is then scrolled to the post's position, laid out and
     * idled, because findViewHolderForAdapterPosition returns null for a row that has not been
     * bound.
     */
    private static View card(FeatureTabActivity home, String postId) {
        AllPostFragment feed = home.getPostsFragment();
        home.viewPager.setCurrentItem(1);
        AppDriver.waitFor("post " + postId, () -> feed.adapter.findPostById(postId) != null);
        int position = feed.adapter.getAllPosts().indexOf(feed.adapter.findPostById(postId));
        feed.recyclerView.scrollToPosition(position);
        layout(home);
        AppDriver.idle();
        return feed.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Re-reads the feed from the server and returns the first post with exactly this title. If
     * none matches, get() throws NoSuchElementException.
     */
    private static Post reloaded(FeatureTabActivity home, String title) {
        AllPostFragment feed = home.getPostsFragment();
        home.viewPager.setCurrentItem(1);
        feed.resetAndReload();
        AppDriver.waitFor("the reloaded feed", () -> feed.adapter.getItemCount() > 0);
        layout(home);
        AppDriver.idle();
        return feed.adapter.getAllPosts().stream().filter(p -> title.equals(p.getTitle())).findFirst().get();
    }

    /**
     * Opens the date picker from the start-time field and confirms today plus the given number of
     * days. The date is returned so callers can build expected timestamps. DatePickerDialog months
     * are zero-based, hence the minus one.
     */
    private static LocalDate pickDay(CreatePostActivity form, int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        AppDriver.click(form, R.id.create_event_start_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return day;
    }

    /**
     * Fills one time field through its picker. The idle afterwards lets the form's follow-up work
     * run, such as the "Invalid Time" toast and the reopened picker, before the caller asserts.
     */
    private static void pickTime(CreatePostActivity form, int field, int hour, int minute) {
        AppDriver.click(form, field);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Idles so the validation dialog is shown, reads its message, then dismisses it. The dismiss
     * makes the next Done press's dialog the latest one. The text view is taken before the
     * dismiss.
     */
    private static String dialogMessage() {
        AppDriver.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        ShadowDialog.getLatestDialog().dismiss();
        return message.getText().toString();
    }

    /**
     * Picks an image through attach cell 0, finishes the crop screen that opens, and hands its
     * result code and data back to the form.
     */
    private static void pickAndCrop(CreatePostActivity form, String name, int color) throws IOException {
        pickFile(form, 0, name, png(color));
        Activity cropper = AppDriver.next();
        // The crop screen's own dialog must close before Done has an image to crop.
        AppDriver.waitFor("the crop frame", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppDriver.click(cropper, R.id.btn_done);
        AppDriver.waitFor("the crop", cropper::isFinishing);
        shadowOf(form).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Downloads a stored file's bytes from its server URL. The try-with-resources closes the
     * stream even when the read fails.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(String dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /**
     * Polls until some activity start has been recorded, then returns that intent through
     * AppDriver.nextIntent.
     */
    private static Intent started(String what) {
        AppDriver.waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppDriver.nextIntent();
    }

    /**
     * Opens the attach bottom sheet and taps one cell of its grid.
     */
    private static void attach(CreatePostActivity form, int cell) {
        AppDriver.click(form, R.id.attach_file_addalbum);
        // Moves the main looper's clock 300 ms ahead so that work posted with a delay up to then
        // runs before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The grid creates its cells only once laid out. Without this, getChildAt would return
        // null.
        layout(form);
        ((GridView) form.findViewById(R.id.bottom_sheet_gridview)).getChildAt(cell).performClick();
        AppDriver.idle();
    }

    /**
     * Lays out the window at a fixed 480 by 1600 pixels, so lists and grids create their child
     * views in a test with no real screen.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // OR-ing a size with View.MeasureSpec.EXACTLY builds an exact measure spec, the same value
        // MeasureSpec.makeMeasureSpec gives.
        root.measure(480 | View.MeasureSpec.EXACTLY, 1600 | View.MeasureSpec.EXACTLY);
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Returns a 60 by 40 PNG filled with one colour. PNG is lossless, so the quality argument of
     * 100 has no effect.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picker app's answer: a file in the app's cache, offered through the app's FileProvider. */
    private static void pickFile(CreatePostActivity form, int cell, String name, byte[] content) throws IOException {
        // The chosen cell must lead to a content picker, and the assert below checks it was
        // ACTION_GET_CONTENT.
        attach(form, cell);
        Intent pick = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(form.getCacheDir(), name);
        Files.write(file.toPath(), content);
        // The file sits in the app's cache and is offered under the authority packageName +
        // ".provider". The form then reads it through a content URI, as it would from a real
        // picker.
        Uri uri = FileProvider.getUriForFile(form, form.getPackageName() + ".provider", file);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.idle();
    }
}
