package com.dorvono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.AttachConstants;

import com.dorvono.firebase.SchoolMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.SchoolServer;

/**
 * Uses the app as a person would, under Robolectric: from the launcher icon, through its own
 * screens, against the stand-in school server on the app's server_base_url.
 */
public final class AppDriver {
    private static final String RUNNING_SERVER = "dorvono.test.server";
    private static SchoolServer server;

    private AppDriver() {
    }

    /**
     * The stand-in server on the app's server_base_url, started once, with its store back at the
     * seed; and the app without what earlier tests left in its stores and static maps, which
     * outlive Robolectric's per-test application (FileProvider's too: it keeps each authority's
     * folders, which are per test).
     */
    public static SchoolServer freshServer() {
        AppUtils.clearAllUserData();
        AttachConstants.dialogs.clear();
        try {
            Field providerRoots = FileProvider.class.getDeclaredField("sCache");
            providerRoots.setAccessible(true);
            ((Map<?, ?>) providerRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric loads this class anew in each sandbox (another graphics mode, say), so the
        // server of the JVM is noted where every sandbox sees it; another sandbox's is stopped.
        Object running = System.getProperties().get(RUNNING_SERVER);
        try {
            if (server == null || running != server) {
                if (running != null) {
                    running.getClass().getMethod("stop").invoke(running);
                }
                String url = RuntimeEnvironment.getApplication().getString(R.string.server_base_url);
                server = SchoolServer.start(Uri.parse(url).getPort());
                System.getProperties().put(RUNNING_SERVER, server);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server.reset();
        return server;
    }

    /** Opens the app as its launcher icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        return open(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the screen the app opened last. */
    public static Intent nextIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the app opened no screen", intent);
        return intent;
    }

    /** Opens the screen the app asked for last. */
    public static <T extends Activity> T next() {
        return open(nextIntent());
    }

    /** Hands the result that {@code child} finished with back to {@code parent}. */
    public static void returnResult(Activity parent, Activity child, int requestCode) {
        ShadowActivity shadowChild = shadowOf(child);
        Intent intent = shadowChild.getResultIntent();
        shadowOf(parent).receiveResult(new Intent(child, child.getClass()), shadowChild.getResultCode(), intent);
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main thread, until the condition holds (network replies arrive there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Every text the screen shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    /** The texts of one view of every row the list shows, after a layout pass. */
    public static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && row.itemView.findViewById(id) != null) {
                texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    /** Delivers a push as the messaging service gets it: the data (name, value, ...) as string extras. */
    public static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(SchoolMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** From the launcher past the onboarding slides to the login screen, notifications allowed. */
    public static Activity openLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity welcome = launch();
        click(welcome, R.id.btn_skip);
        return next();
    }

    /** Logs in from the app's start and returns the home screen. */
    public static <T extends Activity> T logIn(String username, String password) {
        Activity login = openLogin();
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit);
        waitFor("the home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }
}
