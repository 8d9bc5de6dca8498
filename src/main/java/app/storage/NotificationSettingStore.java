/*
 * Keeps one notification settings row per user id in the NOTIFICATION_SETTING table, converting
 * between NotificationSetting objects and column values through the database helper. save checks
 * by user id whether a row exists and then either updates it or inserts one, so callers can use it
 * as an upsert; getByUserId maps the first matching row back. Flags are stored as the text "true"
 * or "false" and parsed on read. Every public method catches exceptions, logs them and returns 0,
 * -1, false or null instead of throwing.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import app.util.Logger;

import com.dorvono.protocol.NotificationSetting;

public class NotificationSettingStore {

    /**
     * Created on the first getInstance call; the constructor is still public, so other instances
     * can exist.
     */
    private static NotificationSettingStore instance = null;
    
    /**
     * Each store builds its own helper in the constructor.
     */
    EduDatabaseHelper dbHelper = null;
    
    public NotificationSettingStore() {
        if(dbHelper == null) {
            dbHelper = new EduDatabaseHelper();
        }
    }

    /**
     * Clears the settings of all users, not one. Returns the number of rows deleted, or 0 if the
     * delete failed.
     */
    public int deleteAll(){
        int deletedRecord = 0;
        try {
            deletedRecord = dbHelper.delete2("NOTIFICATION_SETTING", null, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        return deletedRecord;
    }
    
    /**
     * Returns null when no row matches or the query fails. If several rows share the id, only the
     * first one is mapped.
     */
    public NotificationSetting getByUserId(String userID) {
        NotificationSetting notificationSetting = null;
        
        String where = "notification_userid=?";

        String whereArgs[] = new String[] { userID };

        try {
            Cursor cursor = dbHelper.query2("NOTIFICATION_SETTING", null, where, whereArgs, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    notificationSetting = toNotificationSetting(cursor);
                }
                // Closed only on the success path; an exception thrown before this point skips the
                // close.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        return notificationSetting;
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case, so null or any other text
     * becomes false. If a column lookup fails, the error is logged and the partly filled object is
     * still returned.
     */
    private NotificationSetting toNotificationSetting(Cursor cursor) {
        NotificationSetting notificationSetting = new NotificationSetting();
        try {
            
            notificationSetting.setUserID(cursor.getString(cursor.getColumnIndex("notification_userid")));
            notificationSetting.setPostEventNotificationShow(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notification_show_post"))));
            notificationSetting.setExamNotificationShow(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notification_show_exam"))));
            notificationSetting.setAttendanceNotificationShow(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notification_show_attendance"))));
            notificationSetting.setAgendaNotificationShow(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notification_show_agenda"))));
            notificationSetting.setNotificationTone(cursor.getString(cursor.getColumnIndex("notification_tone")));
            notificationSetting.setNotificationVibrationMode(cursor.getString(cursor.getColumnIndex("notification_vibration_mode")));
            notificationSetting.setNotificationLightColor(cursor.getString(cursor.getColumnIndex("notification_light_color")));
            
        } catch (Exception e) {
            Logger.logException(e);
        }

        return notificationSetting;
    }
    
    private ContentValues toContentValues(NotificationSetting notificationSetting) {
        ContentValues values = new ContentValues();
        try {
            values.put("notification_userid", notificationSetting.getUserID());
            // String.valueOf(true) stores "true", matching what toNotificationSetting parses on
            // read.
            values.put("notification_show_post", String.valueOf(notificationSetting.isPostEventNotificationShow()));
            values.put("notification_show_exam", String.valueOf(notificationSetting.isExamNotificationShow()));
            values.put("notification_show_attendance", String.valueOf(notificationSetting.isAttendanceNotificationShow()));
            values.put("notification_show_agenda", String.valueOf(notificationSetting.isAgendaNotificationShow()));
            values.put("notification_tone", notificationSetting.getNotificationTone());
            values.put("notification_vibration_mode", notificationSetting.getNotificationVibrationMode());
            values.put("notification_light_color", notificationSetting.getNotificationLightColor());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return values;
    }


    
    /**
     * The return value depends on the path taken. Updating an existing row returns the rows
     * affected, for example 1. Inserting returns the new row id, or -1 on failure. userID selects
     * which row to update, but an insert takes its user id from the object's getUserID.
     */
    public long save(String userID, NotificationSetting notificationSetting) {
        long row = -1;
        try {
            boolean exist = exists(userID);
            if (exist) {
                row = update(userID, notificationSetting);

            } else {
                ContentValues values = toContentValues(notificationSetting);
                row = dbHelper.insert2("NOTIFICATION_SETTING", values);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        return row;
    }
    
    /**
     * Returns true when at least one row matches. The close after the try releases the cursor even
     * if the query throws.
     */
    public boolean exists(String userID) {
        boolean result = false;
        Cursor cursor = null;
        
        String where = "notification_userid=?";
        String whereArgs[] = new String[] { userID };

        try {
            cursor = dbHelper.query2("NOTIFICATION_SETTING", null, where, whereArgs, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        if (cursor != null) cursor.close();
        if(Logger.isLoggable(Log.INFO)) Logger.info("isNotificationSettingExist : " + result + ", userID : " + userID);
        return result;
    }
    
    /**
     * Overwrites every column of the matching rows with the object's values. Returns 0 when
     * nothing matches or on failure.
     */
    public int update(String userID, NotificationSetting notificationSetting) {
        int rowsAffected = 0;
        try {
            String where = "notification_userid=?";
            String[] whereArgs = new String[] { userID };
            ContentValues values = toContentValues(notificationSetting);
            rowsAffected = dbHelper.update2("NOTIFICATION_SETTING", values, where, whereArgs);
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        if(Logger.isLoggable(Log.INFO)) Logger.info("updateNotificationSetting rowsAffected : " + rowsAffected);
        return rowsAffected;
    }

    /**
     * Builds the instance on the first call and returns that same one on later calls.
     */
    public static NotificationSettingStore getInstance() {
        if (instance == null) {
            instance = new NotificationSettingStore();
        }

        return instance;
    }
    
}
