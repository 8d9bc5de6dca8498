/*
 * Defines the app's local SQLite schema of five tables (user, post, alert, notification setting,
 * reminder), each with an autoincrement key and otherwise TEXT columns with string defaults, and
 * keeps it current on upgrade. It also offers thin insert, query, update and delete wrappers that
 * all go through the writable database. The Android open helper calls onCreate when the database
 * file is first created and onUpgrade when the stored version is lower than the one passed to the
 * constructor. Upgrades create the reminder table if it is absent, then try to add each column
 * listed one at a time; a failed add is logged and the rest still run.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.util.Logger;

import com.dorvono.util.SchoolApplication;

public class EduDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Because of IF NOT EXISTS, running this against a database that already has the table does
     * nothing. Columns left out of an insert read back as their default text, for example an empty
     * string.
     */
    private final String userTableSql = "CREATE TABLE IF NOT EXISTS USER(auto_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT '', user_name TEXT DEFAULT '', user_picture_url TEXT DEFAULT '', user_picture_thumb_url TEXT DEFAULT '', user_picture_name TEXT DEFAULT '', user_role TEXT DEFAULT '', user_school_id TEXT DEFAULT '' )";
    
    /**
     * Counts and times here are TEXT, so an ORDER BY on them in SQL compares strings, where '10'
     * sorts before '9' unless the value is cast.
     */
    private final String postTableSql = "CREATE TABLE IF NOT EXISTS POST(auto_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT '', post_id TEXT DEFAULT '', course_id TEXT DEFAULT '', post_title TEXT DEFAULT '', post_description TEXT DEFAULT '', post_creator_picture TEXT DEFAULT '', post_creator_name TEXT DEFAULT '', post_creator_id TEXT DEFAULT '', post_time TEXT DEFAULT '0', post_event_start_time TEXT DEFAULT '-1', post_event_end_time TEXT DEFAULT '-1',post_view_count TEXT DEFAULT '0', post_like_count TEXT DEFAULT '0', post_can_comment TEXT DEFAULT '', post_comment_count TEXT DEFAULT '0', post_is_liked TEXT DEFAULT '', post_is_watched TEXT DEFAULT '', post_material_id TEXT DEFAULT '', post_materials TEXT DEFAULT '', post_status TEXT DEFAULT '', post_permissions TEXT DEFAULT '', post_moderation TEXT DEFAULT '', post_send_sms TEXT DEFAULT '', post_send_email TEXT DEFAULT '', post_send_notification TEXT DEFAULT '', post_type TEXT DEFAULT '1' )";
    
    private final String alertTableSql = "CREATE TABLE IF NOT EXISTS ALERT(auto_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT '', exam_id TEXT DEFAULT '', alert_id TEXT DEFAULT '', course_id TEXT DEFAULT '', post_id TEXT DEFAULT '', message_id TEXT DEFAULT '', conversation_id TEXT DEFAULT '', material_id TEXT DEFAULT '', from_user_id TEXT DEFAULT '', alert_read_status TEXT DEFAULT '0', alert_title TEXT DEFAULT '', alert_description TEXT DEFAULT '', reminder_key TEXT DEFAULT '', alert_type TEXT DEFAULT '1', alert_view_status TEXT DEFAULT '1', alert_broadcast_id TEXT DEFAULT '', alert_time TEXT DEFAULT '0' )";
    
    /**
     * The show flags default to the text 'true', which NotificationSettingStore parses back with
     * Boolean.parseBoolean, so a row inserted without them reads as enabled.
     */
    private final String notificationSettingTableSql = "CREATE TABLE IF NOT EXISTS NOTIFICATION_SETTING(auto_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_userid TEXT DEFAULT '', notification_show_post TEXT DEFAULT 'true', notification_show_exam TEXT DEFAULT 'true', notification_show_attendance TEXT DEFAULT 'true', notification_show_agenda TEXT DEFAULT 'true', notification_tone TEXT DEFAULT '', notification_vibration_mode TEXT DEFAULT '1', notification_light_color TEXT DEFAULT '1' )";
    
    /**
     * Also executed in onUpgrade, where IF NOT EXISTS makes it create the table only on a database
     * that lacks it.
     */
    private final String reminderTableSql = "CREATE TABLE IF NOT EXISTS REMINDER(auto_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT '', remind_id TEXT DEFAULT '', remind_course_id TEXT DEFAULT '', remind_icon_id TEXT DEFAULT '', remind_request TEXT DEFAULT '0', reminder_title TEXT DEFAULT '', reminder_time TEXT DEFAULT '0', reminder_before_millis TEXT DEFAULT '-1', reminder_tone TEXT DEFAULT '', reminder_status TEXT DEFAULT '1', reminder_type TEXT DEFAULT '')";
    
    public EduDatabaseHelper() {
        // The context comes from the application singleton. The file name and schema version 25
        // are fixed here, and raising the version makes the next open run onUpgrade. Opening is
        // lazy, so onCreate or onUpgrade runs on the first getWritableDatabase call made by a
        // wrapper, not in this constructor.
        super(SchoolApplication.getInstance(), "dorvono.db", null, 25);
    }
    
    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
        // The type strings passed in begin with a space, so "POST", "post_type", " TEXT DEFAULT
        // '1'" yields "ALTER TABLE POST ADD COLUMN post_type  TEXT DEFAULT '1'". SQL ignores the
        // double space.
        String sql = "ALTER TABLE " + tableName + " ADD " + "COLUMN" + " " + columnName + " " + type;
        try {
            if(Logger.isLoggable(Log.INFO)) Logger.info("Add Column In Table :: " + sql);
            db.execSQL(sql);
        } catch (Exception e) {
            // Catching here lets a duplicate-column error on one table skip just that step, so
            // onUpgrade continues with the remaining columns.
            Logger.logException(e);
        }
    }
    
    public int delete2(String tableName, String selection, String[] selectionArgs) {
        // Returns how many rows were removed. With a null selection, SQLiteDatabase removes every
        // row in the table.
        return getWritableDatabase().delete(tableName, selection, selectionArgs);
    }
    
    public long insert2(String tableName, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
        return getWritableDatabase().insert(tableName, null, values);
    }
    
    public Cursor query2(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The caller owns the returned cursor and must close it.
        return getWritableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        // Runs only when the database file has no schema yet, so all five tables are created
        // together in one pass.
        if(Logger.isLoggable(Log.INFO)) Logger.info("Creating Database");
        sqliteDatabase.execSQL(userTableSql);
        sqliteDatabase.execSQL(postTableSql);
        sqliteDatabase.execSQL(alertTableSql);
        sqliteDatabase.execSQL(notificationSettingTableSql);
        sqliteDatabase.execSQL(reminderTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        if(Logger.isLoggable(Log.INFO)) Logger.info("onUpgrade oldVersion : " + oldVersion + ", newVersion : " + newVersion);

        // The body runs only when the version has gone up.
        if(newVersion > oldVersion) {
            sqliteDatabase.execSQL(reminderTableSql);

            // Adding a column that already exists fails and is only logged
            addColumn(sqliteDatabase, "USER", "user_picture_thumb_url", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "POST", "course_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "POST", "post_type", " TEXT DEFAULT '1'");
            addColumn(sqliteDatabase, "ALERT", "user_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "exam_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "alert_type", " TEXT DEFAULT '1'");
            addColumn(sqliteDatabase, "ALERT", "course_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "post_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "alert_read_status", " TEXT DEFAULT '0'");
            addColumn(sqliteDatabase, "ALERT", "material_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "message_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "conversation_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "from_user_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "alert_view_status", " TEXT DEFAULT '1'");
            addColumn(sqliteDatabase, "ALERT", "alert_broadcast_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "POST", "user_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "REMINDER", "user_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "REMINDER", "reminder_status", " TEXT DEFAULT '1'");
            // Adding these with a default of 'true' gives rows that already exist enabled flags
            // for each new category.
            addColumn(sqliteDatabase, "NOTIFICATION_SETTING", "notification_show_post", " TEXT DEFAULT 'true'");
            addColumn(sqliteDatabase, "NOTIFICATION_SETTING", "notification_show_exam", " TEXT DEFAULT 'true'");
            addColumn(sqliteDatabase, "NOTIFICATION_SETTING", "notification_show_attendance", " TEXT DEFAULT 'true'");
            addColumn(sqliteDatabase, "NOTIFICATION_SETTING", "notification_show_agenda", " TEXT DEFAULT 'true'");
            addColumn(sqliteDatabase, "REMINDER", "reminder_before_millis", " TEXT DEFAULT '-1'");
            addColumn(sqliteDatabase, "REMINDER", "reminder_tone", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "ALERT", "reminder_key", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "REMINDER", "remind_course_id", " TEXT DEFAULT ''");
            addColumn(sqliteDatabase, "REMINDER", "remind_icon_id", " TEXT DEFAULT ''");
        }
    }

    public int update2(String tableName, ContentValues values, String where, String[] whereArgs) {
        // Returns the number of rows changed, which is 0 when the where clause matches nothing.
        return getWritableDatabase().update(tableName, values, where, whereArgs);
    }
}
