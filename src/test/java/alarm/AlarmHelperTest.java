package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.storage.EduDatabaseHelper;

import com.dorvono.reminder.RemindReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

    @Test
    public void reminderAlarmFiresRemindReceiverAndIsCancelledByItsRequestCode() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues reminder = new ContentValues();
        reminder.put("user_id", "u1");
        reminder.put("remind_id", "p1");
        reminder.put("remind_request", "7");
        reminder.put("reminder_title", "Sports day");
        reminder.put("reminder_time", String.valueOf(System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY));
        reminder.put("reminder_before_millis", "0");
        reminder.put("reminder_status", "1");
        new EduDatabaseHelper().insert2("REMINDER", reminder);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        AlarmHelper.getInstance().scheduleAlarms(context, "u1");

        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(RemindReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(fired.hasExtra("extra_reminder_object"));

        // The reminder list cancels with a fresh intent and the reminder's request code.
        AlarmHelper.cancel(context, 7, new Intent(context, RemindReceiver.class));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
