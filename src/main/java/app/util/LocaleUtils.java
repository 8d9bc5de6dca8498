package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Applies the language (an empty code is the system's, applied too, so that a change back to it
     * takes effect at once) to the context's resources and returns a context that uses it, for
     * attachBaseContext.
     */
    public static Context setLocale(Context context, String languageCode) {
        Locale locale = TextUtils.isEmpty(languageCode) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
