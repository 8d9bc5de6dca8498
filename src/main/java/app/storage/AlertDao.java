/*
 * Reads and writes rows of the ALERT table through an EduDatabaseHelper. cursorToAlert turns each
 * row into an Alert, and toContentValues turns each Alert into column values. Lookups, listing,
 * counting, upserts and status updates each build a where clause with bound arguments and pass it
 * to the helper's query2, insert2, update2 or delete2. Most public methods catch their own
 * exceptions, log them and return a default such as null, an empty list, 0 or -1, so a failure
 * looks the same as an empty result. Listing alerts also dismisses the notification of each alert
 * it loads.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.protocol.Alert;
import com.dorvono.ui.NotificationHelper;

import java.util.ArrayList;

import alarm.AlarmHelper;

/**
 * Provides the alerts data access.
 */
public class AlertDao {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AlertDao instance;
    /**
     * Helper that every query and write goes through; it is package-private, so code in the same
     * package can replace it.
     */
    EduDatabaseHelper database;

    public AlertDao() {
        // The field has no initializer, so this check always passes during construction and each
        // new AlertDao gets its own helper; getInstance keeps only one around.
        if (database == null) {
            database = new EduDatabaseHelper();
        }
    }


    /**
     * Copies each named column of the cursor's current row into a new Alert. alert_view_status
     * fills the alert status, and alert_broadcast_id fills the broadcast id. The caller must first
     * move the cursor onto a row.
     */
    private Alert cursorToAlert(Cursor cursor) {

        Alert alert = new Alert();
        try{
            alert.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
            alert.setExamID(cursor.getString(cursor.getColumnIndex("exam_id")));
            alert.setAlertID(cursor.getString(cursor.getColumnIndex("alert_id")));
            alert.setCourseID(cursor.getString(cursor.getColumnIndex("course_id")));
            alert.setPostID(cursor.getString(cursor.getColumnIndex("post_id")));
            alert.setMaterialID(cursor.getString(cursor.getColumnIndex("material_id")));
            alert.setMessageID(cursor.getString(cursor.getColumnIndex("message_id")));
            alert.setConversationID(cursor.getString(cursor.getColumnIndex("conversation_id")));
            alert.setFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
            alert.setAlertReadStatus(cursor.getString(cursor.getColumnIndex("alert_read_status")));
            alert.setAlertTitle(cursor.getString(cursor.getColumnIndex("alert_title")));
            alert.setAlertDescription(cursor.getString(cursor.getColumnIndex("alert_description")));
            alert.setAlertType(cursor.getInt(cursor.getColumnIndex("alert_type")));
            alert.setAlertTime(cursor.getString(cursor.getColumnIndex("alert_time")));
            alert.setAlertStatus(cursor.getString(cursor.getColumnIndex("alert_view_status")));
            alert.setBroadcastId(cursor.getString(cursor.getColumnIndex("alert_broadcast_id")));


        } catch(Exception ex) {
            // Any failing column lookup stops the copying here, so the Alert comes back partly
            // filled but never null.
            Logger.logException(ex);
        }
        return alert;
    }

    /**
     * Builds the column map that insert2 and update2 write. It mirrors cursorToAlert and also adds
     * reminder_key, which cursorToAlert does not read back.
     */
    private ContentValues toContentValues(Alert alert) {

        ContentValues values = new ContentValues();
        try{
            values.put("user_id", alert.getUserID());
            values.put("exam_id", alert.getExamID());
            values.put("alert_id", alert.getAlertID());
            values.put("course_id", alert.getCourseID());
            values.put("post_id", alert.getPostID());
            values.put("material_id", alert.getMaterialID());
            values.put("message_id", alert.getMessageID());
            values.put("conversation_id", alert.getConversationID());
            values.put("from_user_id", alert.getFromUserId());
            values.put("alert_read_status", alert.getAlertReadStatus());
            values.put("alert_title", alert.getAlertTitle());
            values.put("alert_description", alert.getAlertDescription());
            values.put("alert_type", alert.getAlertType());
            values.put("alert_view_status", alert.getAlertStatus());
            values.put("alert_time", alert.getAlertTime());
            values.put("alert_broadcast_id", alert.getBroadcastId());
            // reminder_key holds whatever AlarmHelper derives from the alert's reminder object,
            // not a field read directly from the Alert.
            values.put("reminder_key", AlarmHelper.toReminderKey(alert.getReminder()));
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return values;
    }

    /**
     * The constructor is public, so other AlertDao objects can still exist next to this one.
     */
    public static AlertDao getInstance() {
        if (instance == null)
            instance = new AlertDao();
        return instance;
    }

    /**
     * Returns the count that delete2 reports, or 0 if the call throws.
     */
    public int deleteByAlertId(String alertId) {
        int noOfRowsDeleted = 0;
        try {
            String whereClause = "alert_id=?";
            String whereArgs[] = {alertId};
            noOfRowsDeleted = database.delete2("ALERT", whereClause, whereArgs);
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return noOfRowsDeleted;
    }

    public int deleteByUserId(String userId) {
        int noOfRowsDeleted = 0;
        try {
            String whereClause = "user_id=?";
            String whereArgs[] = {userId};
            noOfRowsDeleted = database.delete2("ALERT", whereClause, whereArgs);
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return noOfRowsDeleted;
    }

    public int deleteByCourseId(String courseId) {
        int noOfRowsDeleted = 0;
        try {
            String whereClause = "course_id=?";
            String whereArgs[] = {courseId};
            noOfRowsDeleted = database.delete2("ALERT", whereClause, whereArgs);
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return noOfRowsDeleted;
    }

    /**
     * Null where and argument arrays apply no filter, so this removes every ALERT row for every
     * user.
     */
    public int deleteAll() {
        int noOfRowsDeleted = 0;
        try {
            String whereClause = null;
            String whereArgs[] = null;
            noOfRowsDeleted = database.delete2("ALERT", whereClause, whereArgs);
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return noOfRowsDeleted;
    }

    /**
     * Only the first matching row is turned into an Alert; any further matches are ignored.
     * Returns null when nothing matches or the query fails.
     */
    public Alert getByConversationAndUser(String convID, String userID) {
        Alert alert = null;
        Cursor cursor = null;
        try {
            String selection = "conversation_id=? AND user_id=?";
            String selectionArgs[] = {convID, userID};
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                alert = cursorToAlert(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return alert;
    }

    /**
     * Same first-row-or-null lookup as getByConversationAndUser, keyed on exam and user.
     */
    public Alert getByExamAndUser(String examID, String userID) {
        Alert alert = null;
        Cursor cursor = null;
        try {
            String selection = "exam_id=? AND user_id=?";
            String selectionArgs[] = {examID, userID};
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                alert = cursorToAlert(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return alert;
    }

    /**
     * First-row-or-null lookup keyed on alert_id alone, across all users.
     */
    public Alert getByAlertId(String alertId) {
        Alert alert = null;
        Cursor cursor = null;
        try {
            String selection = "alert_id=?";
            String selectionArgs[] = {alertId};
            cursor = database.query2("ALERT", null, selection, selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                alert = cursorToAlert(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return alert;
    }

    /**
     * Same first-row-or-null lookup, keyed on post and user.
     */
    public Alert getByPostAndUser(String postID, String userID) {
        Alert alert = null;
        Cursor cursor = null;
        try {
            String selection = "post_id=? AND user_id=?";
            String selectionArgs[] = {postID, userID};
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                alert = cursorToAlert(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return alert;
    }

    /**
     * Returns up to 30 of the user's alerts older than time, newest first, optionally narrowed by
     * type and read status. readType must parse as an int: it is parsed outside the try, so a null
     * or non-numeric value throws NumberFormatException to the caller.
     */
    public ArrayList<Alert> getAlertList(String userId, ArrayList<Integer> alertTypes, String time, String readType) {
        ArrayList<Alert> list = new ArrayList<Alert>();
        Cursor cursor = null;

        if (Logger.isLoggable(Log.INFO))Logger.log("getAlertList time : " + time + " , readType : " + readType);

        // Builds an OR chain from the type codes. For example, [2, 5] becomes "alert_type=2 OR
        // alert_type=5". A null or empty list leaves the string empty, so no type clause is added.
        String alertFilter = "";
        if (alertTypes != null) {
            for (int i = 0; i < alertTypes.size(); i++) {
                if (i < (alertTypes.size() - 1)) {
                    alertFilter = alertFilter + "alert_type" + "=" + String.valueOf(alertTypes.get(i)) + " OR ";
                } else {
                    alertFilter = alertFilter + "alert_type" + "=" + String.valueOf(alertTypes.get(i));
                }
            }
        }

        // user id and time are bound as arguments instead of being concatenated
        ArrayList<String> selectionArgs = new ArrayList<String>();
        String selection = "user_id=?";
        selectionArgs.add(String.valueOf(userId));

        if (!TextUtils.isEmpty(alertFilter)) {
            // The parentheses keep the OR chain from binding looser than the surrounding ANDs.
            selection = selection + " AND ( " + alertFilter + " )";
        }

        // a negative read type means any read status
        if (Integer.parseInt(readType) >= 0) {
            // The read type goes into quotes as written, so "1" gives alert_read_status='1'.
            selection = selection + " AND (alert_read_status='" + readType + "')";
        }

        // The comparison is strict, so an alert stamped exactly at time is excluded.
        selection = selection + " AND (alert_time< ?)";
        selectionArgs.add(String.valueOf(time));

        // Combined with the descending time order, this keeps the newest 30 matches.
        String limit = "30";

        if (Logger.isLoggable(Log.INFO))Logger.log("selection : " + selection);
        try {
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs.toArray(new String[0]), null, null, "alert_time DESC", limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Alert alert = null;
                    try {
                        alert = cursorToAlert(cursor);
                        // Loading an alert into the list dismisses its notification if
                        // NotificationHelper still maps the alert id to a notification id. The
                        // notification is cancelled both through AppUtils with the mapped id and
                        // through the notification manager with the numeric alert id.
                        if (alert != null && NotificationHelper.notificationIds.containsKey(alert.getAlertID())) {
                            int notificationId = NotificationHelper.notificationIds.get(alert.getAlertID());
                            AppUtils.cancelNotification(notificationId);
                            // If the alert id is not numeric, the parse fails quietly and id stays
                            // 0, so notification id 0 is cancelled.
                            int id = 0;
                            try {
                                id = Integer.parseInt(alert.getAlertID());
                            } catch (Exception ex) {
                            }
                            NotificationHelper.notificationManager.cancel(id);
                        }
                        list.add(alert);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Counts the user's alerts that are both unviewed and unread, optionally limited to the given
     * types. The alertId argument plays no part in the query.
     */
    public int countUnread(String userId, ArrayList<Integer> alertTypes, String alertId) {
        int count = 0;
        Cursor cursor = null;

        // Same OR chain as in getAlertList; for example, [3] gives "alert_type=3".
        String alertFilter = "";
        if (alertTypes != null) {
            for (int i = 0; i < alertTypes.size(); i++) {
                if (i < (alertTypes.size() - 1)) {
                    alertFilter = alertFilter + "alert_type" + "=" + String.valueOf(alertTypes.get(i)) + " OR ";
                } else {
                    alertFilter = alertFilter + "alert_type" + "=" + String.valueOf(alertTypes.get(i));
                }
            }
        }

        // Status zero means not viewed and not read; markAllViewed sets the view status to 1,
        // which drops those rows from this count.
        String selection = "user_id=? AND " +
                "alert_view_status" + "='" + 0 + "' AND " +
                "alert_read_status" + "='" + 0 + "'";
        String[] selectionArgs = {String.valueOf(userId)};

        if (!TextUtils.isEmpty(alertFilter)) {
            selection = selection + " AND ( " + alertFilter + " )";
        }
        try {
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The count is read only when there is a first row, so an empty result leaves it
                // at 0.
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }


    /**
     * Upserts by alert id: it updates an existing row, otherwise it inserts a new one. The return
     * value means different things on each path: rows affected on update, whatever insert2 returns
     * on insert, and -1 if anything throws.
     */
    public long saveAlert(String alertId, Alert alert) {

        long rowId = -1L;
        try {
            if (isAlertExist(alertId)) {
                rowId = updateAlert(alertId, alert);
            } else {
                ContentValues values = toContentValues(alert);
                // The inserted row takes its alert_id from alert, not from the alertId argument,
                // so the two should match. Otherwise a later saveAlert with the same alertId will
                // not find this row.
                rowId = database.insert2("ALERT", values);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return rowId;
    }

    /**
     * True when at least one row has this alert_id; false when none does or the query throws.
     */
    public boolean isAlertExist(String alertId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String selection = "alert_id=?";
            String[] selectionArgs = {alertId};
            cursor = database.query2("ALERT", null, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        if (cursor != null)
            cursor.close();

        if (Logger.isLoggable(Log.INFO))
            Logger.log("isAlertExist : " + isExist + ", alertId : " + alertId);
        return isExist;
    }

    /**
     * Overwrites every column that toContentValues maps, on all rows with this alert_id. Null
     * fields in alert are written as SQL NULL.
     */
    public int updateAlert(String alertId, Alert alert) {
        int rowsAffected = 0;
        try {
            String where = "alert_id=?";
            String whereArgs[] = new String[]{alertId};
            ContentValues values = toContentValues(alert);
            rowsAffected = database.update2("ALERT", values, where, whereArgs);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateAlert rowsAffected : " + rowsAffected);
        return rowsAffected;
    }

    /**
     * Sets the read status for all of a user's alerts, or only those of one type when type is
     * non-empty. The type is bound as a string argument rather than concatenated.
     */
    public int updateReadStatus(String readStatus, String userID, String type) {
        int rowsAffected = 0;
        try {
            String where = "user_id=?";
            String whereArgs[] = {userID};

            if (!TextUtils.isEmpty(type)){
                where += " AND " + "alert_type" + "=?";
                // The argument array is rebuilt so its order matches the two placeholders: user
                // first, then type.
                whereArgs = new String[]{userID,type};
            }

            ContentValues values = new ContentValues();
            values.put("alert_read_status", readStatus);
            rowsAffected = database.update2("ALERT", values, where, whereArgs);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateAlert rowsAffected : " + rowsAffected);

        return rowsAffected;
    }

    /**
     * Sets the view status to "1" on every alert of the user. After this, countUnread returns 0
     * for that user until alerts with view status 0 are saved.
     */
    public int markAllViewed(String userId) {
        int rowsAffected = 0;
        try {
            String where = "user_id=?";
            String whereArgs[] = {userId};

            ContentValues values = new ContentValues();
            values.put("alert_view_status", "1");
            rowsAffected = database.update2("ALERT", values, where, whereArgs);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log("updateAlert rowsAffected : " + rowsAffected);

        return rowsAffected;
    }

}
