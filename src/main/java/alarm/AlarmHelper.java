package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.storage.ReminderStore;
import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.protocol.Reminder;
import com.dorvono.reminder.RemindReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
 * Schedules and cancels the alarms RemindReceiver handles: one per stored reminder, under the
 * reminder's request code with the serialized reminder in "extra_reminder_object", and the daily
 * alarm that carries "extra_reminder_id" and posts tomorrow's events. Alarms go through the
 * application's AlarmManager, so a screen can cancel what another screen set.
 */
public class AlarmHelper {

    private static AlarmHelper instance;

    /**
     * The daily alarm's id, also its request code; its own action keeps it apart from a reminder
     * alarm with the same code.
     */
    private static final int DAILY_ALARM_ID = 1001;
    private static final String DAILY_ALARM_ACTION = "com.dorvono.reminder.DAILY_EVENTS";
    private static final int DAILY_ALARM_HOUR = 20;

    public static AlarmHelper getInstance() {
        if (instance == null) {
            instance = new AlarmHelper();
        }
        return instance;
    }

    /**
     * Schedules every active reminder of the user whose remind-at time is still ahead; an empty
     * user id means all users, and then the daily alarm is set as well.
     */
    public void scheduleAlarms(Context context, String userId) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        for (Reminder reminder : ReminderStore.getInstance().getReminderList(userId)) {
            long remindAt = remindAtMillis(reminder);
            if ("1".equals(reminder.getReminderStatus()) && remindAt > System.currentTimeMillis()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, remindAt, PendingIntent.getBroadcast(context,
                        reminder.getReminderRequestCode(), reminderIntent(context, reminder),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        if (TextUtils.isEmpty(userId)) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, DAILY_ALARM_HOUR);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(context, DAILY_ALARM_ID, dailyIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * Cancels the alarms of the user's stored reminders; an empty user id means all users, and
     * then the daily alarm is cancelled as well.
     */
    public void cancelAlarms(Context context, String userId) {
        for (Reminder reminder : ReminderStore.getInstance().getReminderList(userId)) {
            cancel(context, reminder.getReminderRequestCode(), reminderIntent(context, reminder));
        }
        if (TextUtils.isEmpty(userId)) {
            cancel(context, DAILY_ALARM_ID, dailyIntent(context));
        }
    }

    /**
     * Cancels the alarm set with this request code and an intent that matches this one (extras do
     * not count in the match); nothing happens when there is none.
     */
    public static void cancel(Context context, int requestCode, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The key an alert keeps of its reminder: the reminder's id, or "" without a reminder.
     */
    public static String toReminderKey(Reminder reminder) {
        if (reminder == null || reminder.getReminderId() == null) {
            return "";
        }
        return reminder.getReminderId();
    }

    /**
     * The stored GMT time is read as the same wall-clock time in the device's zone, as the
     * reminder screen shows it, less the chosen lead time.
     */
    private static long remindAtMillis(Reminder reminder) {
        String dateStr = AppUtils.formatGmtTime(reminder.getReminderGmtTime(), "dd-MM-yyyy, HH:mm");
        long localMillis = AppUtils.parseDateMillis(dateStr, "dd-MM-yyyy, HH:mm", false);
        return localMillis - Math.max(0, reminder.getReminderBeforeMillis());
    }

    private static Intent reminderIntent(Context context, Reminder reminder) {
        Intent intent = new Intent(context, RemindReceiver.class);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(reminder);
            oos.close();
            intent.putExtra("extra_reminder_object", bos.toByteArray());
        } catch (IOException e) {
            Logger.logException(e);
        }
        return intent;
    }

    private static Intent dailyIntent(Context context) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction(DAILY_ALARM_ACTION);
        intent.putExtra("extra_reminder_id", DAILY_ALARM_ID);
        return intent;
    }
}
