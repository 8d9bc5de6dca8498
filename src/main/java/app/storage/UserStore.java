/*
 * Caches user accounts in the USER table, one row per user_id. buildUserValues and readUser
 * convert between User objects and rows. insertOrUpdateUser asks isUserExist whether to call
 * updateUser or insert. The read methods return one user, every user id, or every user. Query
 * failures are logged and give null, 0, -1, false or an empty list.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import app.util.Logger;

import com.dorvono.protocol.User;

import java.util.ArrayList;

public class UserStore
{
    private static UserStore instance = null;

    public static UserStore getInstance()
    {
        if (null == instance)
        {
            instance = new UserStore();
        }
        return instance;
    }

    EduDatabaseHelper db = null;

    public UserStore()
    {
        if(null == db)
        {
            // db is always null here, so each new store, including the shared one, opens its own
            // EduDatabaseHelper.
            db = new EduDatabaseHelper();
        }
    }

    /**
     * Reads the current row by column name into a new User; a failing read is logged, and the User
     * keeps only the fields read before it.
     */
    private User readUser(Cursor cursor)
    {
        User user = new User();
        try
        {
            user.setId(cursor.getString(cursor.getColumnIndex("user_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("user_name")));
            user.setImageUrl(cursor.getString(cursor.getColumnIndex("user_picture_url")));
            user.setImageThumbUrl(cursor.getString(cursor.getColumnIndex("user_picture_thumb_url")));
            user.setImageName(cursor.getString(cursor.getColumnIndex("user_picture_name")));
            user.setRole(cursor.getString(cursor.getColumnIndex("user_role")));
            user.setSchoolId(cursor.getString(cursor.getColumnIndex("user_school_id")));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return user;
    }

    // Deletes every user row and returns how many were removed.
    public int countUsers()
    {
        int count = 0;
        try
        {
            // Clears the whole table, not only one user, and gives 0 on failure.
            count = db.delete2("USER",null, null);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Returns the first row with this user_id, or null when there is none or the query throws.
     */
    public User getUser(String userId)
    {
        User user = null;

        String selectionArgs[] = {userId};
        String selection = "user_id=?";

        Cursor cursor = null;
        try
        {
            cursor = db.query2("USER",null, selection, selectionArgs, null, null, null, null);
            if (null != cursor && cursor.moveToFirst())
            {
                user = readUser(cursor);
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
        return user;
    }

    public ArrayList<String> getUserIdList()
    {
        ArrayList<String> userIds = new ArrayList<String>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getUserIdList");
        }
        // Only user_id is projected, so column index 0 below is always that column.
        String columns[] = {"user_id"};
        Cursor cursor = null;
        try
        {
            cursor = db.query2("USER",columns, null, null, null, null, null, null);

            if (null != cursor && cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        userIds.add(cursor.getString(0));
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
        return userIds;
    }

    /**
     * Builds one User per row of the table, in query order; a failing row is logged and skipped.
     */
    public ArrayList<User> getAllUsers()
    {
        ArrayList<User> accountList = new ArrayList<User>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("accountList");
        }
        Cursor cursor = null;
        try
        {
            cursor = db.query2("USER",null, null, null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        User account = readUser(cursor);
                        accountList.add(account);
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
        return accountList;
    }

    /**
     * Inverse of readUser. user_id comes from the User, so an update made with these values
     * rewrites the key to user.getId().
     */
    private ContentValues buildUserValues(User user)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("user_id", user.getId());
            values.put("user_name", user.getName());
            values.put("user_picture_url", user.getImageUrl());
            values.put("user_picture_thumb_url", user.getImageThumbUrl());
            values.put("user_picture_name", user.getImageName());
            values.put("user_role", user.getRole());
            values.put("user_school_id", user.getSchoolId());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return values;
    }

    /**
     * The two paths return different things: rows affected on the update path, the insert2 result
     * on the insert path. Unlike the post upsert, an existing user whose update changes no row is
     * not inserted again.
     */
    public long insertOrUpdateUser(String userId, User user)
    {
        long rowID = -1;
        try
        {
            boolean isUserExist = isUserExist(userId);
            if (isUserExist)
            {
                rowID = updateUser(userId, user);
            } else
            {
                ContentValues values = buildUserValues(user);
                rowID = db.insert2("USER", values);
            }
        } catch (Exception e)
        {
            Logger.logException(e);
        }
        return rowID;
    }

    /**
     * Matches by the userId argument but writes user.getId() into user_id, so differing ids rename
     * the row.
     */
    public int updateUser(String userId, User user)
    {
        int rowsAffected = 0;
        try
        {
            String selectionArgs[] = {userId};
            ContentValues values = buildUserValues(user);
            rowsAffected = db.update2("USER", values, "user_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("updateUser rowsAffected : " + rowsAffected);
        }
        return rowsAffected;
    }

    /**
     * True when at least one row has this user_id; false when none does or the query throws. The
     * cursor is closed after the try on both paths.
     */
    public boolean isUserExist(String userId)
    {
        boolean result = false;
        String selectionArgs[] = {userId};
        Cursor cursor = null;

        try
        {
            cursor = db.query2("USER",null, "user_id=?", selectionArgs, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0)
            {
                result = true;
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
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("isUserExist : " + result + ", userId : " + userId);
        }
        return result;
    }
}
