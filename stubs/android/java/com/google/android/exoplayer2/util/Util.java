// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** e.g. "App/1.0 (Linux;Android 15) ExoPlayerLib/2.5.4". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.5.4";
    }
}
