/*
 * Caches course posts and events in the POST table of a local database, one row per post and user,
 * and keeps a per-user preferences map of the newest post time seen for each course. Writes go
 * through buildPostValues, which flattens a Post into columns and stores its material ids and
 * materials as JSON text. Reads come back through readPost, which decodes that JSON with the
 * static Gson helpers. The upsert methods look a post up by id alone, then update by id and user,
 * and insert when the update touched no row. Database failures in the query and write methods are
 * logged and turned into -1, 0, false or an empty list rather than thrown.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.protocol.Materials;
import com.dorvono.protocol.Post;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PostStore
{
    /**
     * Created on the first getInstance call and reused afterwards; the constructor stays public,
     * so callers can still build separate stores, each with its own helper.
     */
    private static PostStore instance = null;

    public static PostStore getInstance()
    {
        if (null == instance)
        {
            instance = new PostStore();
        }
        return instance;
    }

    EduDatabaseHelper db = null;

    public PostStore()
    {
        // db is always null when the constructor body runs, because its field initializer runs
        // first, so every new store opens its own EduDatabaseHelper.
        if(null == db)
        {
            db = new EduDatabaseHelper();
        }
    }

    /**
     * Copies the cursor's current row into a new Post by column name; the caller must position the
     * cursor first, and user_id is not read back. If any read throws, for example Gson rejecting
     * malformed material JSON, the exception is logged and the Post comes back with only the
     * fields set before it, so status, permissions and post type are left unset by this method.
     */
    private Post readPost(Cursor cursor)
    {
        Post post = new Post();
        try
        {
            post.setPostId(cursor.getString(cursor.getColumnIndex("post_id")));
            post.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
            post.setTitle(cursor.getString(cursor.getColumnIndex("post_title")));
            post.setDescription(cursor.getString(cursor.getColumnIndex("post_description")));
            post.setTime(cursor.getString(cursor.getColumnIndex("post_time")));
            post.setCreatorPicture(cursor.getString(cursor.getColumnIndex("post_creator_picture")));
            post.setCreatorName(cursor.getString(cursor.getColumnIndex("post_creator_name")));
            post.setCreatorId(cursor.getString(cursor.getColumnIndex("post_creator_id")));
            post.setStartTime(cursor.getString(cursor.getColumnIndex("post_event_start_time")));
            post.setEndTime(cursor.getString(cursor.getColumnIndex("post_event_end_time")));
            post.setViewCount(cursor.getString(cursor.getColumnIndex("post_view_count")));
            post.setLikeCount(cursor.getString(cursor.getColumnIndex("post_like_count")));
            post.setCanComment(cursor.getString(cursor.getColumnIndex("post_can_comment")));
            post.setCommentCount(cursor.getString(cursor.getColumnIndex("post_comment_count")));
            post.setIsLiked(cursor.getString(cursor.getColumnIndex("post_is_liked")));
            post.setIsWatched(cursor.getString(cursor.getColumnIndex("post_is_watched")));

            // These two columns hold the JSON text written by buildPostValues, decoded here with
            // parsePosts and parseMaterials.
            post.setMaterialId(parsePosts(cursor.getString(cursor.getColumnIndex("post_material_id"))));
            post.setMaterials(parseMaterials(cursor.getString(cursor.getColumnIndex("post_materials"))));
            post.setTime(cursor.getString(cursor.getColumnIndex("post_time")));
            post.setStatus(cursor.getString(cursor.getColumnIndex("post_status")));
            post.setPermissions(cursor.getString(cursor.getColumnIndex("post_permissions")));
            post.setModeration(cursor.getString(cursor.getColumnIndex("post_moderation")));
            post.setSendSms(cursor.getString(cursor.getColumnIndex("post_send_sms")));
            post.setSendEmail(cursor.getString(cursor.getColumnIndex("post_send_email")));
            post.setSendNotification(cursor.getString(cursor.getColumnIndex("post_send_notification")));

            post.setPostType(cursor.getString(cursor.getColumnIndex("post_type")));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return post;
    }

    /**
     * Mirrors readPost, plus the owning user_id. Both key columns, post_id and user_id, are part
     * of the values, so an update made with them also rewrites those keys. On an exception the
     * returned ContentValues hold only the columns put before it.
     */
    private ContentValues buildPostValues(Post post,String userId)
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("user_id", userId);
            values.put("post_id", post.getPostId());
            values.put("course_id", post.getCourseId());
            values.put("post_title", post.getTitle());
            values.put("post_description", post.getDescription());
            values.put("post_time", post.getTime());
            values.put("post_creator_picture", post.getCreatorPicture());
            values.put("post_creator_name", post.getCreatorName());
            values.put("post_creator_id", post.getCreatorId());
            values.put("post_event_start_time", post.getStartTime());
            values.put("post_event_end_time", post.getEndTime());
            values.put("post_view_count", post.getViewCount());
            values.put("post_like_count", post.getLikeCount());
            values.put("post_can_comment", post.getCanComment());
            values.put("post_comment_count", post.getCommentCount());
            values.put("post_is_liked", post.getIsLiked());
            values.put("post_is_watched", post.getIsWatched());

            // The raw cast requires getMaterialId to return an ArrayList; any other list type
            // throws here and leaves this and every later column out of the returned values.
            values.put("post_material_id", serializeMaterialIds((ArrayList)post.getMaterialId()));
            values.put("post_materials", serializeMaterials(post.getMaterials()));
            values.put("post_status", post.getStatus());
            values.put("post_permissions", post.getPermissions());
            values.put("post_moderation", post.getModeration());
            values.put("post_send_sms", post.getSendSms());
            values.put("post_send_email", post.getSendEmail());
            values.put("post_send_notification", post.getSendNotification());

            values.put("post_type", post.getPostType());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return values;
    }

    // Remembers the newest post time seen for each course.
    private void updateLatestTime(String courseId ,String postTime)
    {
        // The map is keyed by course id, with times kept as decimal strings, and is stored per
        // user id.
        HashMap<String, String> map = PreferenceStore.getLastPostTimes(PreferenceStore.getUserId());
        if(null == map)
        {
            map = new HashMap<String, String>();
        }
        // -1 is the baseline for a course with no stored time, so any non-negative post time
        // replaces it the first time that course is seen.
        String time = "-1";
        if(!TextUtils.isEmpty(courseId) && map.containsKey(courseId))
        {
            time = map.get(courseId);
        }
        // An empty course id or post time skips both the parse and the save. Otherwise both
        // strings go through Long.parseLong, and the NumberFormatException for a non-numeric time
        // is not caught here, so it reaches the caller. Example: with 1500 stored, a postTime of
        // 1600 saves 1600, while 1400 leaves 1500.
        if(!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(postTime)
                && Long.parseLong(postTime) > Long.parseLong(time))
        {
            map.put(courseId, postTime);
            // The whole map is written back, under the user id read again from preferences.
            PreferenceStore.saveLastPostTimes(PreferenceStore.getUserId(), map);
        }
    }

    /**
     * Upsert keyed on post_id and user_id. It returns the new row id on insert, but the number of rows
     * affected on update, so the return value means different things on each path. The existence
     * check and the write are separate calls and are not atomic.
     */
    public long insertOrUpdatePost(String postId, Post post,String userId)
    {
        long rowID = -1;
        try
        {
            // isPostExist matches post_id for any user, while updatePost also filters by user_id.
            // When the post exists only under another user, the update touches no rows and the
            // insert below runs.
            boolean isPostExist = isPostExist(postId);
            if (isPostExist)
            {
                rowID = updatePost(postId, post, userId);
            }
            // This also covers an update that failed and returned 0, so the post is inserted
            // instead of dropped.
            if (rowID <= 0)
            {
                ContentValues values = buildPostValues(post,userId);
                rowID = db.insert2("POST", values);
            }
        } catch (Exception e)
        {
            Logger.logException(e);
        }
        return rowID;
    }

    /**
     * Same upsert as insertOrUpdatePost, preceded by recording the post's time for its course. The
     * time is saved before the write, so it stays recorded even if the write then fails. A
     * non-numeric time throws inside updateLatestTime, is logged by the catch here, and skips the
     * write entirely, so -1 is returned.
     */
    public long insertOrUpdatePostWithCourseTime(String postId, Post post,String userId)
    {
        long rowID = -1;
        try
        {
            updateLatestTime(post.getCourseId(), post.getTime());

            boolean isPostExist = isPostExist(postId);
            if (isPostExist)
            {
                rowID = updatePost(postId, post, userId);
            }
            if (rowID <= 0)
            {
                ContentValues values = buildPostValues(post,userId);
                rowID = db.insert2("POST", values);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return rowID;
    }
    /**
     * Upserts each non-null post in the list, first overwriting every post's type with postType,
     * which changes the caller's objects. The updateLatestTime call sits outside the try, so a
     * non-numeric time propagates out and stops the loop, leaving later posts unsaved. A null list
     * throws at list.size().
     */
    public void insertOrUpdatePosts(ArrayList<Post> list, String userId,String postType)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Post post = list.get(i);
            if (null != post)
            {
                post.setPostType(postType);
                updateLatestTime(post.getCourseId(), post.getTime());

                long rowID = -1;
                String postId = post.getPostId();
                try
                {
                    boolean isPostExist = isPostExist(postId);
                    if (isPostExist)
                    {
                        rowID = updatePost(postId, post, userId);
                    }
                    if (rowID <= 0)
                    {
                        ContentValues values = buildPostValues(post, userId);
                        rowID = db.insert2("POST", values);
                    }
                } catch (Exception e)
                {
                    Logger.logException(e);
                }
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("insertOrUpdate Post rowID : " + rowID);
                }
            }
        }
    }

    /**
     * Inserts without checking for an existing row, so whether a repeated post_id and user_id pair
     * is accepted depends only on the table's constraints.
     */
    public long insertPost(Post post,String userId)
    {
        long rowID = -1;
        try
        {
            ContentValues values = buildPostValues(post,userId);
            rowID = db.insert2("POST", values);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return rowID;
    }

    /**
     * Returns 0 when no row of this user has this post_id; it does not fall back to an insert.
     */
    public int updatePost(String postId, Post post, String userId)
    {
        int rowsAffected = 0;
        try
        {
            String selectionArgs[] = {postId, userId};
            // The values carry post.getPostId(), so when it differs from the postId argument, the
            // matched row is rewritten under the Post's own id.
            ContentValues values = buildPostValues(post,userId);
            rowsAffected = db.update2("POST", values, "post_id=? AND user_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("updatePost rowsAffected : " + rowsAffected);
        }
        return rowsAffected;
    }

    // Deletes every post row and returns how many were removed.
    public int countPosts()
    {
        int count = 0;
        try
        {
            // A null where clause matches every row of every user; the result is the delete count,
            // or 0 when the delete throws.
            count = db.delete2("POST",null, null);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Only post_id is matched, so the post is removed for every user who has it. Returns 0 on
     * failure.
     */
    public int deleteByPostId(String postId)
    {
        int count = 0;
        try
        {
            String[] selectionArgs = {postId};
            count = db.delete2("POST","post_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Removes every user's rows of this type, the same value that insertOrUpdatePosts stamps onto
     * each post of a batch.
     */
    public int deleteByPostType(String postType)
    {
        int count = 0;
        try
        {
            String[] selectionArgs = {postType};
            count = db.delete2("POST","post_type=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * Removes the course's posts for all users and returns the number deleted, or 0 on failure.
     */
    public int deleteByCourse(String courseId)
    {
        int count = 0;
        try
        {
            String[] selectionArgs = {courseId};
            count = db.delete2("POST","course_id=?", selectionArgs);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return count;
    }

    /**
     * True when any row, of any user, has this post_id; false when none does or the query throws.
     * The cursor is closed after the try, so it is released on both paths.
     */
    public boolean isPostExist(String postId)
    {
        boolean result = false;
        String[] selectionArgs = {postId};
        Cursor cursor = null;

        try
        {
            cursor = db.query2("POST", null, "post_id=?", selectionArgs, null, null, null, null);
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
            Logger.info("isPostExist : " + result + ", postId : " + postId);
        }
        return result;
    }

    /**
     * Deserializes the post_material_id string into an untyped ArrayList using converter.fromJson(data,
     * ArrayList.class).
     */
    public static ArrayList parsePosts(String data)
    {
        Gson converter = new Gson();
        // With Gson's default settings, an untyped list keeps JSON numbers as Double, so a stored
        // [3,4] comes back as [3.0, 4.0], and serializeMaterialIds then writes that form back.
        ArrayList list = (ArrayList)converter.fromJson(data, ArrayList.class);
        return list;
    }

    /**
     * Inverse of parsePosts, producing the JSON text stored in post_material_id; a new Gson
     * instance is built on each call.
     */
    public static String serializeMaterialIds(ArrayList materialIds)
    {
        Gson converter = new Gson();
        String data = (String)converter.toJson(materialIds);
        return data;
    }

    /**
     * Decodes the post_materials column; malformed JSON makes Gson throw, and readPost catches it.
     */
    public static Materials parseMaterials(String data)
    {
        Gson converter = new Gson();
        Materials materials = (Materials)converter.fromJson(data, Materials.class);
        return materials;
    }

    /**
     * Encodes Materials for the post_materials column that parseMaterials reads back.
     */
    public static String serializeMaterials(Materials materials)
    {
        Gson converter = new Gson();
        String data = (String)converter.toJson(materials);
        return data;
    }
    /**
     * Picks the time filter of the event queries. Monthly keeps events overlapping the startMillis
     * to endMillis window. Upcoming keeps events that start or end after startMillis and ignores
     * endMillis.
     */
    public enum EventPeriod
    {
        Monthly,
        Upcoming
    };

    /**
     * Returns the user's posts of any type and course whose event times pass the period filter, in
     * the order the query yields them, or an empty list on failure.
     */
    public ArrayList<Post> getEventListInBetween(long startMillis,long endMillis,String userId,EventPeriod eventPeriod)
    {
        ArrayList<Post> postList = new ArrayList<Post>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getEventListInBetween");
        }

        String selectionArgs[] = null;
        String selection = null;

        if(EventPeriod.Monthly == eventPeriod)
        {
            // Arguments follow placeholder order, so endMillis bounds the start time and
            // startMillis bounds the end time, both inclusive. Example: with a window of 1000 to
            // 2000, an event from 1500 to 2500 matches, since 1500 <= 2000 and 2500 >= 1000. An
            // event ending exactly at 1000 also matches.
            selectionArgs = new String[]{userId, String.valueOf(endMillis), String.valueOf(startMillis)};
            selection = "user_id=? AND post_event_start_time<=? AND post_event_end_time>=?";
        }
        else
        {
            // startMillis fills both placeholders; endMillis is unused in this branch.
            selectionArgs = new String[]{userId, String.valueOf(startMillis), String.valueOf(startMillis)};
            selection = "user_id=? AND (post_event_start_time>? OR post_event_end_time>?)";
        }

        Cursor cursor = null;
        try
        {
            cursor = db.query2("POST",null, selection, selectionArgs, null, null, null, null);
            // moveToFirst returns false on an empty result, so no row is read and the list stays
            // empty.
            if (null != cursor && cursor.moveToFirst())
            {
                do
                {
                    // The per-row catch logs a failing row and lets the loop go on to the next
                    // one.
                    try
                    {
                        Post post = readPost(cursor);
                        String startTime = post.getStartTime();
                        if (Logger.isLoggable(Log.INFO))
                        {
                            Logger.info("event " + "eventStartTime [" + startTime + "]");
                        }
                        postList.add(post);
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
        return postList;
    }

    /**
     * Same period filter as getEventListInBetween, limited to one course of the user.
     */
    public ArrayList<Post> getEventListByCourse(long startMillis,long endMillis,String userId,String mCourseId,EventPeriod eventPeriod)
    {
        ArrayList<Post>postList = new ArrayList<Post>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getEventListInBetweenByType");
        }

        String selection = null;
        String selectionArgs[] = null;

        if(EventPeriod.Monthly == eventPeriod)
        {
            // The Monthly bounds here are strict, unlike in getEventListInBetween. With a window
            // of 1000 to 2000, an event ending exactly at 1000 or starting exactly at 2000 is left
            // out.
            selection = "user_id=? AND course_id=? AND post_event_start_time<? AND post_event_end_time>?";
            selectionArgs = new String[]{userId, mCourseId, String.valueOf(endMillis), String.valueOf(startMillis)};
        }
        else
        {
            selection = "user_id=? AND course_id=? AND (post_event_start_time>? OR post_event_end_time>?)";
            selectionArgs = new String[]{userId, mCourseId, String.valueOf(startMillis), String.valueOf(startMillis)};
        }

        Cursor cursor = null;
        try
        {
            cursor = db.query2("POST", null, selection, selectionArgs, null, null, null, null);

            if (Logger.isLoggable(Log.INFO))
            {
                Logger.info("cursor : " + cursor);
            }

            if (null != cursor && cursor.moveToFirst())
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("cursor count : " + cursor.getCount());
                }

                do
                {
                    try
                    {
                        Post post = readPost(cursor);
                        postList.add(post);
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
                while (cursor.moveToNext());

                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("Exam eventList [" + postList + "]");
                }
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

        return postList;
    }

    /**
     * Same queries as getEventListByCourse, with post_type in place of course_id, including the
     * strict Monthly bounds.
     */
    public ArrayList<Post> getEventListByType(long startMillis,long endMillis,String userId,String eventType,EventPeriod eventPeriod)
    {
        ArrayList<Post>postList = new ArrayList<Post>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getEventListInBetweenByType");
        }

        String selection = null;
        String selectionArgs[] = null;

        if(EventPeriod.Monthly == eventPeriod)
        {
            selection = "user_id=? AND post_type=? AND post_event_start_time<? AND post_event_end_time>?";
            selectionArgs = new String[]{userId, eventType, String.valueOf(endMillis), String.valueOf(startMillis)};
        }
        else
        {
            selection = "user_id=? AND post_type=? AND (post_event_start_time>? OR post_event_end_time>?)";
            selectionArgs = new String[]{userId, eventType, String.valueOf(startMillis), String.valueOf(startMillis)};
        }

        Cursor cursor = null;
        try
        {
            cursor = db.query2("POST", null, selection, selectionArgs, null, null, null, null);

            if (Logger.isLoggable(Log.INFO))
            {
                Logger.info("cursor : " + cursor);
            }

            if (null != cursor && cursor.moveToFirst())
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("cursor count : " + cursor.getCount());
                }

                do
                {
                    try
                    {
                        Post post = readPost(cursor);
                        postList.add(post);
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
                while (cursor.moveToNext());

                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("Exam eventList [" + postList + "]");
                }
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

        return postList;
    }

    /**
     * Returns all of the user's posts of one type, with no time filter, optionally narrowed to a
     * single course.
     */
    public ArrayList<Post> getEventList(String userId,String eventType,String courseId)
    {
        ArrayList<Post> eventList = new ArrayList<Post>();
        if (Logger.isLoggable(Log.INFO))
        {
            Logger.info("getEventList");
        }

        String selectionArgs[] = null;
        String selection = "user_id=? AND post_type=?";

        // A null or empty courseId drops the course filter. The selection and the argument array
        // grow together, so placeholders and values stay aligned.
        if (!TextUtils.isEmpty(courseId))
        {
            selectionArgs = new String[]{userId, eventType, courseId};
            selection = selection + " AND " + "course_id" + "=?";
        }
        else
        {
            selectionArgs = new String[]{userId, eventType};
        }

        Cursor cursor = null;

        try
        {
            cursor = db.query2("POST",null, selection, selectionArgs, null, null, null, null);
            if (null != cursor && cursor.moveToFirst())
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("cursor count : " + cursor.getCount());
                }
                do
                {
                    try
                    {
                        Post post = readPost(cursor);
                        eventList.add(post);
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
        return eventList;
    }
}
