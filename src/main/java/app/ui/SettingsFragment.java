/*
 * Builds the main settings screen from XML and keeps each preference in step with PreferenceStore.
 * onCreate reads stored values into the widgets and into the fields that mirror them, then
 * registers this fragment as the change listener for the checkboxes and lists. onPreferenceChange
 * writes each new value back and returns false, so the widgets change only through its explicit
 * setValue and setChecked calls. The notification tone uses the system ringtone picker with
 * request code 5, answered in onActivityResult. A new language restarts the app at
 * FeatureTabActivity, and the nested notification screen gets a toolbar through
 * onPreferenceTreeClick and setupToolbar.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dorvono.R;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.util.SchoolApplication;

import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import java.util.Arrays;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	/**
	 * Set in onCreate and used for the ringtone lookups and for the restart intent.
	 */
	private Context c = null;
	private ListPreference vibratePref;
    private ListPreference lightPref;
    /**
     * vibrateIndex and lightIndex are positions in the vibrateOption and lightOption arrays;
     * languageIndex is a position in supported_language_dorvono and is compared on each change, so
     * reselecting the current language is skipped.
     */
    int vibrateIndex, lightIndex, languageIndex;

	private ListPreference languagePref;
	private Preference notificationTonePref;
	private CheckBoxPreference postEventNotiPref;
	private CheckBoxPreference examResultNotiPref;
	private CheckBoxPreference attendanceNotiPref;
    private CheckBoxPreference agendaNotiPref;

    /**
     * These mirror the four checkboxes; onPreferenceChange flips them and writes them back, so
     * they must start equal to the stored values, which onCreate sets up.
     */
    Boolean postEventNotiVisible, examResultNotiVisible, attendanceNotiVisible, agendaNotiVisible;
	String languageCode = "";
    String notificationTone;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker does not return RESULT_OK, so nothing is stored or changed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 5:
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (Logger.isLoggable(Log.INFO)) Logger.info("URI : "+uri);
					if (uri != null) {
						Ringtone ringtone = RingtoneManager.getRingtone(c, uri);
						String name = ringtone.getTitle(c).toString();
						// When the title ends in a three-letter extension, it is dropped, e.g.
						// "chime.ogg" becomes "chime".
						if (name.lastIndexOf('.') > 0 && name.lastIndexOf('.') == name.length() - 4) {
							// With "tone.wav" the dot is at 4 and the length minus 4 is also 4, so
							// "tone" is shown; "x.mpeg" keeps its full name.
							notificationTonePref.setSummary(name.substring(0, name.length() - 4));
						}else {
							notificationTonePref.setSummary(ringtone.getTitle(c).toString());
						}

						// The URI is saved and then read back into notificationTone, so the next
						// picker opens with it preselected.
						PreferenceStore.savePref("key_notification_tone", uri.toString());
						notificationTone = PreferenceStore.getString2("key_notification_tone","").toString();
					}else {
						notificationTonePref.setSummary(getResources().getString(R.string.select_notification_tone));
					}
					break;
				default:
					break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = getActivity();

		addPreferencesFromResource(R.xml.setting_preference_fregment);
		notificationTonePref = getPreferenceScreen().findPreference("key_notification_tone");
		// An empty stored value means no tone has been chosen, and the summary shows the prompt
		// instead.
		notificationTone = PreferenceStore.getString2("key_notification_tone","").toString();
		if(!TextUtils.isEmpty(notificationTone)) {
            Ringtone ringtone = RingtoneManager.getRingtone(c, Uri.parse(notificationTone));
			// A tone that no longer resolves, e.g. a deleted sound file, shows the prompt.
			String title = ringtone == null ? getResources().getString(R.string.select_notification_tone) : ringtone.getTitle(c).toString();
			if (title.lastIndexOf('.') > 0 && title.lastIndexOf('.') == title.length() - 4) {
				notificationTonePref.setSummary(title.substring(0, title.length() - 4));
			} else {
				notificationTonePref.setSummary(title);
			}
        }else {
			notificationTonePref.setSummary(getResources().getString(R.string.select_notification_tone));
		}
		languageCode = PreferenceStore.getString2("key_language_support","");
		languageIndex = languageCodeToIndex(languageCode);

		notificationTonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,getResources().getString(R.string.select_notification_tone));
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(notificationTone));
				// Code 5 must match the case in onActivityResult; returning false lets the default
				// click handling continue.
				startActivityForResult(i, 5);
				return false;
			}
		});

		//Notification
		postEventNotiPref = (CheckBoxPreference) findPreference("key_post_event_noti_visible");
		// Each checkbox is seeded from PreferenceStore with true as the fallback, and this
		// fragment becomes its listener so it can handle the toggle itself.
		postEventNotiVisible = PreferenceStore.getBoolean2("key_post_event_noti_visible", true);
		postEventNotiPref.setChecked(postEventNotiVisible);
		postEventNotiPref.setOnPreferenceChangeListener(this);

		examResultNotiPref = (CheckBoxPreference) findPreference("key_exam_result_noti_visible");
		examResultNotiVisible = PreferenceStore.getBoolean2("key_exam_result_noti_visible", true);
		examResultNotiPref.setChecked(examResultNotiVisible);
		examResultNotiPref.setOnPreferenceChangeListener(this);

		attendanceNotiPref = (CheckBoxPreference) findPreference("key_attendance_noti_visible");
		attendanceNotiVisible = PreferenceStore.getBoolean2("key_attendance_noti_visible", true);
		attendanceNotiPref.setChecked(attendanceNotiVisible);
		attendanceNotiPref.setOnPreferenceChangeListener(this);

        agendaNotiPref = (CheckBoxPreference) findPreference("key_agenda_noti_visible");
        agendaNotiVisible = PreferenceStore.getBoolean2("key_agenda_noti_visible", true);
        agendaNotiPref.setChecked(agendaNotiVisible);
        agendaNotiPref.setOnPreferenceChangeListener(this);

		//Personalization
		vibrateIndex = PreferenceStore.getInt2("key_vibrate",1);
		vibratePref = (ListPreference) getPreferenceScreen().findPreference("key_vibrate");
		// The stored index, with 1 as the fallback, is turned back into display text; an index
		// outside the array shows the first option.
		vibratePref.setSummary(vibrateValueAt(vibrateIndex));
		vibratePref.setDialogTitle(getResources().getString(R.string.vibrate));
		// Because it is not persistent, the ListPreference never stores its own text value; the
		// index saved through PreferenceStore is the only record, and the same holds for the light
		// list below.
		vibratePref.setPersistent(false);
		vibratePref.setValue(vibrateValueAt(vibrateIndex));
		vibratePref.setOnPreferenceChangeListener(this);

		lightIndex = PreferenceStore.getInt2("key_light",1);
		lightPref = (ListPreference) getPreferenceScreen().findPreference("key_light");
		lightPref.setSummary(lightValueAt(lightIndex));
		lightPref.setDialogTitle(getResources().getString(R.string.light));
		lightPref.setPersistent(false);
		lightPref.setValue(lightValueAt(lightIndex));
		lightPref.setOnPreferenceChangeListener(this);


		//Language support
		languageCode = PreferenceStore.getString2("key_language_support","");
		languageIndex = languageCodeToIndex(languageCode);

		languagePref = (ListPreference) getPreferenceScreen().findPreference("key_language_support");
		languagePref.setSummary(languageValueAt(languageIndex));
		languagePref.setValue(languageValueAt(languageIndex));
		languagePref.setOnPreferenceChangeListener(this);
	}

	/**
	 * Returns false for every key, so the framework never stores newValue or changes the widget
	 * itself; each branch updates its preference and PreferenceStore by hand.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (Logger.isLoggable(Log.INFO)) Logger.info("Preference Name : "+preference.getKey()+" , newValue : "+newValue);
		if(preference.getKey().equals("key_vibrate")) {
			// Set summary to be the user-description for the selected value
			int index = vibrateOptionIndex(newValue.toString());

			if(Logger.isLoggable(Log.INFO)) {Logger.info("index of vibrate : "+index);}
			// The chosen text becomes its array position, and only that index is stored; text not
			// found in vibrateOption gives -1, which vibrateValueAt later shows as the first
			// option.
			PreferenceStore.putInt2("key_vibrate",index);

			vibratePref.setValue(newValue.toString());
			vibratePref.setSummary(newValue.toString());

		}
		else if (preference.getKey().equals("key_post_event_noti_visible")) {
			// Because false is returned, the checkbox does not toggle itself, so the field is
			// flipped and pushed back into the widget; a checked box that is tapped becomes false
			// and false is saved.
			postEventNotiVisible = !postEventNotiVisible;
			postEventNotiPref.setChecked(postEventNotiVisible ? true : false);
			PreferenceStore.putBoolean2("key_post_event_noti_visible", postEventNotiVisible);
		} else if (preference.getKey().equals("key_exam_result_noti_visible")) {
			examResultNotiVisible = !examResultNotiVisible;
			examResultNotiPref.setChecked(examResultNotiVisible ? true : false);
			PreferenceStore.putBoolean2("key_exam_result_noti_visible", examResultNotiVisible);
		} else if (preference.getKey().equals("key_attendance_noti_visible")) {
			attendanceNotiVisible = !attendanceNotiVisible;
			attendanceNotiPref.setChecked(attendanceNotiVisible ? true : false);
			PreferenceStore.putBoolean2("key_attendance_noti_visible", attendanceNotiVisible);
		}else if (preference.getKey().equals("key_agenda_noti_visible")) {
            agendaNotiVisible = !agendaNotiVisible;
            agendaNotiPref.setChecked(agendaNotiVisible ? true : false);
            PreferenceStore.putBoolean2("key_agenda_noti_visible", agendaNotiVisible);
        }
		else if (preference.getKey().equals("key_light")) {
            int index = lightOptionIndex(newValue.toString());
            // The same rules as vibrate apply, using lightOption: the index is stored, and the
            // chosen text becomes both the value and the summary.
            PreferenceStore.putInt2("key_light",index);

            lightPref.setValue(newValue.toString());
            lightPref.setSummary(newValue.toString());
        }
		else if (preference.getKey().equals("key_language_support")) {
			if (Logger.isLoggable(Log.INFO)) {Logger.info("On pref click :: pre SelectedLanguageIndex : " + languageIndex +", new value : "+newValue.toString()+ ", new selected index : " + languagePref.findIndexOfValue(newValue.toString()));}
			// Picking the language already shown does nothing. Otherwise the code is saved and
			// applied to the application locale, and FeatureTabActivity starts with NEW_TASK and
			// CLEAR_TASK, so the old activity stack is dropped and the screens are built again in
			// the new language.
			if (languageIndex != languagePref.findIndexOfValue(newValue.toString())) {
				languageIndex = languagePref.findIndexOfValue(newValue.toString());
				languageCode = indexToLanguageCode(languageIndex);
				if (Logger.isLoggable(Log.INFO)) {Logger.info("On pref click :: mSelectedLanguageIndex : " + languageIndex + ", mSelectedLanguageCode : " + languageCode);}

				PreferenceStore.savePref("key_language_support", languageCode);
				languagePref.setSummary(languageValueAt(languageIndex));
				languagePref.setValue(languageValueAt(languageIndex));

				LocaleUtils.setLocale(SchoolApplication.getInstance(), languageCode);
				Intent intent = new Intent(c, FeatureTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		}
		return false;
	}


	/**
	 * Maps a stored code to a list position: "" or any unknown code gives 0, "en" gives 1 and "hi"
	 * gives 2. This must mirror indexToLanguageCode and the order of supported_language_dorvono.
	 */
	public static int languageCodeToIndex(String languageCode)
	{
		int index = 0;
		if (!TextUtils.isEmpty(languageCode))
		{
			if (languageCode.equals("en"))
				index = 1;
			else if (languageCode.equals("hi"))
				index = 2;
		}
		return index;
	}

	/**
	 * Clamps to the array: index 2 with three entries gives entry 2, while -1 or 5 gives entry 0.
	 */
	private String languageValueAt(int index)
	{
		String[] supportedLanguages = getResources().getStringArray(R.array.supported_language_dorvono);
		String defaultValue = supportedLanguages[0];

		if ((index >= 0) && (index < supportedLanguages.length))
			defaultValue = supportedLanguages[index];

		return defaultValue;
	}
	/**
	 * The inverse of languageCodeToIndex for 0 to 2; any other index, such as 7, gives "", so an
	 * unknown code such as "fr" comes back from a round trip as "".
	 */
	public static String indexToLanguageCode(int index)
	{
		String languageCode = "";

		switch (index)
		{
		case 0 :
		default :
			languageCode =	"";
			break;
		case 1 :
			languageCode =	"en";
			break;
		case 2 :
			languageCode =	"hi";
			break;
		}
		return languageCode;
	}

	/**
	 * An empty value gives 0; any other value gives its position from indexOf, or -1 when the text
	 * is not in the array.
	 */
	private int vibrateOptionIndex(String value) {
		int index = 0;
		String[] vibrateOption = getResources().getStringArray(R.array.vibrateOption);
		if (!TextUtils.isEmpty(value)) {
			index = Arrays.asList(vibrateOption).indexOf(value);
		}
		return index;
	}

	/**
	 * Uses the same clamping as languageValueAt, so a stored -1 shows the first vibrate option.
	 */
	private String vibrateValueAt(int index)
	{
		String[] vibrateOption = getResources().getStringArray(R.array.vibrateOption);
		String defaultValue = vibrateOption[0];

		if ((index >= 0) && (index < vibrateOption.length))
			defaultValue = vibrateOption[index];

		return defaultValue;
	}

    /**
     * Follows the same rules as vibrateOptionIndex, over lightOption.
     */
    private int lightOptionIndex(String value) {
        int index = 0;
        String[] lightOption = getResources().getStringArray(R.array.lightOption);
        if (!TextUtils.isEmpty(value)) {
            index = Arrays.asList(lightOption).indexOf(value);
        }
        return index;
    }

    /**
     * Clamps the same way, falling back to the first light option.
     */
    private String lightValueAt(int index)
    {
        String[] lightOption = getResources().getStringArray(R.array.lightOption);
        String defaultValue = lightOption[0];

        if ((index >= 0) && (index < lightOption.length))
            defaultValue = lightOption[index];

        return defaultValue;
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// super runs first so the nested screen's dialog exists before setupToolbar reads it; only
		// the "notification_settings" screen gets a toolbar.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference instanceof PreferenceScreen) {
			final String key = preference.getKey(); // this is the key set to the nested PreferenceScreen in the xml file
			if ( key != null ) {
				if ( key.equals("notification_settings") ) {
					setupToolbar((PreferenceScreen)preference);
				}
			}
		}
		return false;
	}

	/**
	 * Adds a toolbar with a back arrow and the screen's title to the dialog that a nested
	 * PreferenceScreen opens.
	 */
	public void setupToolbar(PreferenceScreen screen) {
		try
		{
			final Dialog dialog = screen.getDialog();
			Toolbar bar;
			// make changes to dialog toolbar
			if (Build.VERSION.SDK_INT >= 21) {
				// From API 21 the dialog window draws its own status bar background, colored
				// colorPrimaryDark.
				Window window = dialog.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
			}
			// The LinearLayout that holds the list sits two levels above it from API 24 onward and
			// one level above it before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LinearLayout root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent().getParent();
				bar = (Toolbar) LayoutInflater.from(getActivity()).inflate(R.layout.tool_bar, root, false);
				bar.setSaveEnabled(false);
				root.addView(bar, 0); // insert at top
			} else {
				ViewGroup root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
				bar = (Toolbar) LayoutInflater.from(getActivity()).inflate(R.layout.tool_bar, root, false);
				bar.setSaveEnabled(false);
				root.addView(bar, 0); // insert at top
			}
			bar.setTitle(screen.getTitle());
			bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			bar.setNavigationOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing the dialog returns to the top-level settings screen.
							dialog.dismiss();
						}
					}
						);
					} catch (Exception e)
					{
						// A failed lookup or cast is printed and leaves the nested screen without
						// a toolbar, instead of crashing.
						e.printStackTrace();
					}
				}

}
