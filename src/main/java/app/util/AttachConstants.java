package app.util;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Shared attachment types and app-wide state: the running screens by key (key 1 is the
 * FeatureTabActivity), course names by id, and the app's cache and files folders.
 */
public class AttachConstants {

    /**
     * pdf stands for every document kind.
     */
    public enum FileType {
        image, video, audio, pdf
    }

    public static HashMap<Integer, AppCompatActivity> dialogs = new HashMap<Integer, AppCompatActivity>();

    public static HashMap<String, String> stringCache = new HashMap<String, String>();

    /**
     * The app's own cache and files folders, each ending with a separator so a folder name can be
     * appended directly. Set by setAppDirs when the application starts.
     */
    public static String cacheDirPath;
    public static String filesDirPath;

    public static int sdkVersion = Build.VERSION.SDK_INT;

    public static void setAppDirs(Context context) {
        cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator;
        filesDirPath = context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
