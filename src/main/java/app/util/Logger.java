package app.util;

import android.util.Log;

/**
 * The app's one logger over android.util.Log; levels are android.util.Log's (Log.DEBUG, Log.INFO,
 * Log.ERROR).
 */
public class Logger {
    private static final String TAG = "Dorvono";

    /** Messages below this level are skipped; init() lowers it to DEBUG where the tag allows it. */
    private static int minLevel = Log.INFO;

    public static void init() {
        minLevel = Log.isLoggable(TAG, Log.DEBUG) ? Log.DEBUG : Log.INFO;
    }

    public static boolean isLoggable(int level) {
        return level >= minLevel;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
