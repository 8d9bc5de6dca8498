/*
 * Stores reminders in the REMINDER table, keyed by remind_id and user_id. saveReminder flattens a
 * Reminder into columns and tries an update before an insert. readReminder rebuilds a Reminder
 * from the current cursor row for getReminder and getReminderList. A shared instance comes from
 * getInstance, though each constructed store opens its own EduDatabaseHelper.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;

import com.dorvono.protocol.Reminder;

import java.util.ArrayList;

/**
 * Read, save and delete access to the REMINDER table; failures are
 * logged and turned into empty results.
 */
public class ReminderStore
{
    private static ReminderStore instance = null;

    public static ReminderStore getInstance()
    {
        if (null == instance)
        {
            instance = new ReminderStore();
        }
        return instance;
    }

    EduDatabaseHelper db = null;

    public ReminderStore()
    {
        // db is always null when the constructor body runs, so every new store gets its own
        // helper.
        if(null == db)
        {
            db = new EduDatabaseHelper();
        }
    }

    /**
     * Copies the cursor's current row into a new Reminder by column name. Icon id and request code
     * are read as int, and the time and lead time as long. A read that throws is logged, and the
     * remaining fields are left unset.
     */
    private Reminder readReminder(Cursor cursor)
    {
        Reminder reminder = new Reminder();
        try
        {
            reminder.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            reminder.setReminderId(cursor.getString(cursor.getColumnIndex("remind_id")));
            reminder.setReminderCourseId(cursor.getString(cursor.getColumnIndex("remind_course_id")));
            reminder.setReminderIconId(cursor.getInt(cursor.getColumnIndex("remind_icon_id")));
            reminder.setReminderRequestCode(cursor.getInt(cursor.getColumnIndex("remind_request")));
            reminder.setReminderTitle(cursor.getString(cursor.getColumnIndex("reminder_title")));
            reminder.setReminderType(cursor.getString(cursor.getColumnIndex("reminder_type")));
            reminder.setReminderGmtTime(cursor.getLong(cursor.getColumnIndex("reminder_time")));
            reminder.setReminderTone(cursor.getString(cursor.getColumnIndex("reminder_tone")));
            reminder.setReminderStatus(cursor.getString(cursor.getColumnIndex("reminder_status")));
            reminder.setReminderBeforeMillis(cursor.getLong(cursor.getColumnIndex("reminder_before_millis")));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return reminder;
    }
    // Deletes every reminder row and returns how many were removed.
    public int countReminders()
    {
        int count = 0;
        try
        {
            // With no where clause, reminders of all users are removed, not only the current
            // user's.
            count = db.delete2("REMINDER",null, null);
        }
        catch (Exception e)
        {

            Logger.logException(e);
        }
        return count;
    }

    /**
     * Removes all of one user's reminders and returns how many went, or 0 on failure.
     */
    public int deleteByUserId(String userId)
    {
        int count = 0;
        try
        {
            String[] selectionArgs = {userId};
            count = db.delete2("REMINDER","user_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Both ids must match, so a reminder with the same remind_id under another user is kept.
     */
    public int deleteByReminderId(String reminderId,String userId)
    {
        int count = 0;
        try
        {
            String[] selectionArgs = {reminderId,userId};
            count = db.delete2("REMINDER","remind_id=? AND user_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    public ArrayList<Reminder> getReminderList(String userId)
    {
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getReminderList");
        }

        String selection = null;
        String selectionArgs[] = null;
        // A null or empty userId leaves selection and arguments null, which lists every user's
        // reminders; getAllReminders relies on this by passing an empty string.
        if (!TextUtils.isEmpty(userId))
        {
            selectionArgs = new String[]{userId};
            selection = "user_id=?";
        }
        Cursor cursor = null;
        try
        {
            cursor = db.query2("REMINDER",null, selection, selectionArgs, null, null, null, null);

            if (null != cursor && cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        Reminder reminder = readReminder(cursor);
                        reminders.add(reminder);
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        if (null != cursor)
        {
            cursor.close();
        }
        return reminders;
    }

    /**
     * Returns the first row matching both ids, or null when none matches or the query throws.
     */
    public Reminder getReminder(String reminderId,String userId)
    {
        Reminder reminder = null;

        String selectionArgs[] = {reminderId,userId};
        String selection = "remind_id=? AND user_id=?";

        Cursor cursor = null;
        try
        {
            cursor = db.query2("REMINDER",null, selection, selectionArgs, null, null, null, null);
            if (null != cursor && cursor.moveToFirst())
            {
                reminder = readReminder(cursor);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        if (null != cursor)
        {
            cursor.close();
        }
        return reminder;
    }

    /**
     * Stores the reminder under its reminder id and user id: the row of an existing reminder is
     * updated, otherwise a new row is added. Returns the count of rows written (0 on failure).
     */
    public long saveReminder(Reminder reminder)
    {
        long count = 0;
        try
        {
            ContentValues values = new ContentValues();
            values.put("user_id", reminder.getUserId());
            values.put("remind_id", reminder.getReminderId());
            values.put("remind_course_id", reminder.getReminderCourseId());
            values.put("remind_icon_id", reminder.getReminderIconId());
            values.put("remind_request", reminder.getReminderRequestCode());
            values.put("reminder_title", reminder.getReminderTitle());
            values.put("reminder_type", reminder.getReminderType());
            values.put("reminder_time", reminder.getReminderGmtTime());
            values.put("reminder_tone", reminder.getReminderTone());
            values.put("reminder_status", reminder.getReminderStatus());
            values.put("reminder_before_millis", reminder.getReminderBeforeMillis());
            String[] selectionArgs = {reminder.getReminderId(), reminder.getUserId()};
            // The key columns are in the values too, so the matched row is rewritten with the same
            // ids. Example: the first save of a reminder updates 0 rows and then inserts, giving
            // 1; saving it again updates 1 row and skips the insert.
            count = db.update2("REMINDER", values, "remind_id=? AND user_id=?", selectionArgs);
            // The insert runs only when the update matched nothing. Its row id is not returned; a
            // successful insert is reported as 1.
            if (count == 0 && db.insert2("REMINDER", values) != -1)
            {
                count = 1;
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Delegates with an empty user id, which lists all rows of all users.
     */
    public ArrayList<Reminder> getAllReminders()
    {
        return getReminderList("");
    }
}
