/*
 * Publishes itself through the static getInstance, then sets up logging, app directories and the
 * locale from the saved language preference when the process starts.
 */
package com.dorvono.util;

import app.util.AttachConstants;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import android.app.Application;

public class SchoolApplication extends Application {
    private static SchoolApplication instance;

    public static synchronized SchoolApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper calls, so getInstance returns this object from here on and
        // null before onCreate.
        instance = this;
        Logger.init();
        AttachConstants.setAppDirs(this);
        final String language = PreferenceStore.getString2("key_language_support", "");
        LocaleUtils.setLocale(getInstance(), language);
    }
}
