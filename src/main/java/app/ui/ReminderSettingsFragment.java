/*
 * Lets the user pick a reminder tone. onCreate loads the XML preferences, reads the stored tone
 * URI from PreferenceStore under "key_reminder_tone" and shows its title as the summary. A click
 * opens the system ringtone picker with request code 5, and onActivityResult handles that code by
 * saving the chosen URI and updating the summary. The reminderTone field carries the current URI
 * between these steps so the picker opens with it preselected.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;

import com.dorvono.R;

import app.util.PreferenceStore;
import app.util.Logger;

@SuppressWarnings("deprecation")
public class ReminderSettingsFragment extends PreferenceFragment {
	/**
	 * Set in onCreate from getActivity(); the ringtone lookups in onActivityResult use it, so
	 * onCreate must run first.
	 */
	private Context c = null;

	private Preference reminderTonePref;
    String reminderTone;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker does not return RESULT_OK, so the stored tone and the summary stay
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 5:
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (Logger.isLoggable(Log.INFO)) Logger.info("URI : "+uri);
					if (uri != null) {
						Ringtone ringtone = RingtoneManager.getRingtone(c, uri);
                        String name = ringtone.getTitle(c).toString();
                        // If the title ends in a three-letter extension, it is dropped, e.g.
                        // "bell.mp3" becomes "bell".
                        if (name.lastIndexOf('.') > 0 && name.lastIndexOf('.') == name.length() - 4) {
                            // The dot must sit exactly four characters from the end and not at the
                            // start, so "track.flac" (dot at 5, length 10) and ".ogg" (dot at 0)
                            // keep their full text.
                            reminderTonePref.setSummary(name.substring(0, name.length() - 4));
                        }else {
                            reminderTonePref.setSummary(ringtone.getTitle(c).toString());
                        }

                        // The URI is saved first and then read back into reminderTone, so
                        // reopening the picker preselects the new tone.
                        PreferenceStore.savePref("key_reminder_tone", uri.toString());
                        reminderTone = PreferenceStore.getString2("key_reminder_tone","").toString();
					}else {
						// A null URI leaves the stored tone as it was and only resets the summary
						// to the prompt.
						reminderTonePref.setSummary(getResources().getString(R.string.select_reminder_tone));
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

		addPreferencesFromResource(R.xml.setting_preference_reminderfregment);
        reminderTonePref = getPreferenceScreen().findPreference("key_reminder_tone");
        // An empty stored value means no tone has been chosen yet, and the summary shows the
        // prompt instead.
        reminderTone = PreferenceStore.getString2("key_reminder_tone","").toString();
        if(!TextUtils.isEmpty(reminderTone)) {
            Ringtone ringtone = RingtoneManager.getRingtone(c, Uri.parse(reminderTone));
            // A tone that no longer resolves, e.g. a deleted sound file, shows the prompt.
            String title = ringtone == null ? getResources().getString(R.string.select_reminder_tone) : ringtone.getTitle(c).toString();
            if (title.lastIndexOf('.') > 0 && title.lastIndexOf('.') == title.length() - 4) {
                reminderTonePref.setSummary(title.substring(0, title.length() - 4));
            } else {
                reminderTonePref.setSummary(title);
            }
        }else {
            reminderTonePref.setSummary(getResources().getString(R.string.select_reminder_tone));
        }
        reminderTonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,getResources().getString(R.string.select_reminder_tone));
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(reminderTone));
                // Code 5 must match the case in onActivityResult; returning false lets the default
                // click handling continue.
                startActivityForResult(i, 5);
                return false;
            }
        });
	}

}
