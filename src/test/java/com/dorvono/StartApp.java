package com.dorvono;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start command (README), not a test: starts the stand-in server, opens the app from
 * its launcher icon, goes past the slides to the login screen, logs in as -Dusername/-Dpassword
 * (the seeded teacher by default) and saves each screen as a PNG in target/screens, printing its
 * texts. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppDriver.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity welcome = AppDriver.launch();
        show(welcome, "1-welcome");
        AppDriver.click(welcome, R.id.btn_skip);
        Activity login = AppDriver.next();
        show(login, "2-login");
        AppDriver.type(login, R.id.login_username, System.getProperty("username", "teacher"));
        AppDriver.type(login, R.id.login_password, System.getProperty("password", "teacher123"));
        AppDriver.click(login, R.id.login_submit);
        AppDriver.waitFor("the home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity home = AppDriver.next();
        AppDriver.waitFor("the feature grid", () -> ((ViewGroup) home.findViewById(R.id.gridview_features)).getChildCount() > 0);
        show(home, "3-home");
    }

    private static void show(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        System.out.println(AppDriver.screenText(activity));
    }
}
