/*
 * Handles reminder alarms in one of two ways, chosen by which extra the intent carries. A
 * reminder-id intent shows a tomorrow's-events notification for each stored user. A
 * reminder-object intent is read back into a Reminder, recorded as an Alert in AlertDao, and shown
 * as a notification that opens AddReminderActivity; it is also passed to the handler in
 * PreferenceStore when one is set. The id extra is checked first, so an intent carrying both
 * extras takes only that path.
 */
package com.dorvono.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.dorvono.protocol.Alert;
import com.dorvono.protocol.Reminder;
import com.dorvono.protocol.User;
import com.dorvono.ui.AddReminderActivity;
import com.dorvono.ui.NotificationHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import app.storage.AlertDao;
import app.storage.UserStore;

public class RemindReceiver extends BroadcastReceiver
{
    /**
     * Holds the reminder of the broadcast being handled; it is cleared before each read so that a
     * failed read never reuses the previous one.
     */
    private Reminder reminder;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        User user;
        if (Logger.isLoggable(Log.INFO)) Logger.log("RemindReceiver onReceive -> intent : " + intent);
        if (intent != null)
        {
            // The id value is only logged; any value leads to the same loop over all users.
            if (intent.hasExtra("extra_reminder_id"))
            {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("RemindReceiver id : " + intent.getIntExtra("extra_reminder_id", -1));
                /* showing notification for tomorrows events*/
                ArrayList<String> userList = UserStore.getInstance().getUserIdList();
                for (int i = 0; i < userList.size(); i++)
                {
                    String userId = userList.get(i);
                    // Empty or null ids are skipped rather than passed to the notification helper.
                    if (!TextUtils.isEmpty(userId))
                        NotificationHelper.showTomorrowEventsNotification(userId);
                }
            }
            else if (intent.hasExtra("extra_reminder_object"))
            {
                byte[] bytes = intent.getByteArrayExtra("extra_reminder_object");
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                ObjectInput ois = null;
                reminder = null;
                try
                {
                    ois = new ObjectInputStream(in);
                    reminder = ((Reminder) ois.readObject());
                    // Status becomes "0" before anything is saved, so the stored alert and the
                    // activity extra both carry it.
                    reminder.setReminderStatus("0");
                }
                catch (ClassNotFoundException e)
                {
                    Logger.logException(e);
                }
                catch (IOException e)
                {
                    Logger.logException(e);
                } finally
                {
                    // Closing happens whether or not reading worked; a failure to close is only
                    // logged.
                    try
                    {
                        if (ois != null)
                            ois.close();
                    } catch (IOException e)
                    {
                        Logger.logException(e);
                    }
                }
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("RemindReceiver onReceive -> reminderObj : " + reminder);
                // A read that threw leaves reminder null, so nothing is saved, shown or sent.
                if (reminder == null)
                    return;
                // One clock reading serves as alert ID, alert time and storage key, so these three
                // always match.
                String alertId = String.valueOf(AppUtils.currentGmtMillis());
                long id = AppUtils.currentGmtMillis() % Integer.MAX_VALUE;
                Alert alert = new Alert();
                alert.setUserID(reminder.getUserId());
                alert.setAlertID(alertId);
                // reminder alert type
                alert.setAlertType(12);
                alert.setAlertReadStatus("0");
                alert.setAlertTitle("Reminder");
                alert.setAlertTime(alertId);
                alert.setAlertStatus("0");
                alert.setAlertDescription(reminder.getReminderTitle());
                alert.setReminder(reminder);
                AlertDao.getInstance().saveAlert(alert.getAlertID(), alert);
                // a tap opens the reminder, which marks this alert read and acts as its user
                Intent open = new Intent(context, AddReminderActivity.class);
                open.putExtra("extra_isFromNotification", 1);
                open.putExtra("extra_alertId", alertId);
                open.putExtra("extra_userid", reminder.getUserId());
                open.putExtra("extra_reminder_object", reminder);
                // If an AddReminderActivity is already in the task, activities above it are closed
                // rather than a new one being stacked on top.
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The reminder's own icon is used unless it is -1, in which case the default for
                // alert type 12 is looked up.
                NotificationHelper.showNotification(alert.getAlertTitle(), reminder.getReminderTitle(),
                        reminder.getReminderIconId() != -1 ? reminder.getReminderIconId()
                                : NotificationHelper.getNotificationIcon(12, ""),
                        reminder.getUserId(), alertId, open, 12);
                user = UserStore.getInstance().getUser(PreferenceStore.getUserId());
                if (user != null)
                    user.getName();
                // Posting is skipped when no handler is set; otherwise the handler gets the saved
                // Alert in obj with what set to 3.
                if(PreferenceStore.mainHandler!=null) {
                    Message message = new Message();
                    message.obj = alert;
                    message.what = 3;
                    PreferenceStore.mainHandler.sendMessage(message);
                }
            }
        }
    }
}
