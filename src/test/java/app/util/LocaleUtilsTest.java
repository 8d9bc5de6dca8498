package app.util;

import static org.junit.Assert.assertEquals;

import com.dorvono.util.SchoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void startingTheAppAppliesTheStoredLanguage() {
        PreferenceStore.savePref("key_language_support", "hi");
        SchoolApplication app = (SchoolApplication) RuntimeEnvironment.getApplication();

        app.onCreate();

        assertEquals("hi", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
