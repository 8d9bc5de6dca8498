/*
 * Wraps one private SharedPreferences file, reached through the SchoolApplication instance, with
 * static typed getters and setters. getStringDefault and getIntDefault fall back to
 * ProfileRegistry defaults, while the methods ending in 2 take the fallback from the caller.
 * Server responses, post times, block lists and unread lists are stored as Gson JSON strings under
 * a fixed prefix plus a course, school or user id. saveCourses also refreshes an in-memory course
 * name cache. The block and unread lists are read, changed and written back whole.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetCoursesResponse;
import com.dorvono.protocol.GetFeatureResponse;
import com.dorvono.protocol.GetSchoolInfoResponse;
import com.dorvono.util.SchoolApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Note : use getInt2, getBoolean2, getString2 to avoid default value
 */
public class PreferenceStore {
    public static String appName = "Dorvono";
    public static String versionName = "v1.0.12_25July24";
    /**
     * Set from appName when the class loads, so a later change to appName does not switch to
     * another file.
     */
    public static String prefsName = appName;

    public static Handler mainHandler = null;

    /**
     * The key is suffixed with the current user id, so each signed-in user keeps a separate block
     * list; for example, user u7 reads and writes blocked_users_listu7.
     */
    public static String blockedUsersKey = "blocked_users_list";

    /**
     * The fallback comes from ProfileRegistry for the same key, whereas in getString2 the caller
     * supplies it.
     */
    public static String getStringDefault(String key) {
        return SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, ProfileRegistry.getDefaultValue(key));
    }

    public static String getString2(String key, String defaultValue) {
        return SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * The registry default is parsed eagerly with Integer.parseInt, so a null or non-numeric
     * default throws NumberFormatException even when the key is stored.
     */
    public static int getIntDefault(String key) {
        return SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(key, Integer.parseInt(ProfileRegistry.getDefaultValue(key)));
    }

    public static int getInt2(String key, int defaultValue) {
        return SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a non-boolean value; the
     * catch turns that into the default.
     */
    public static boolean getBoolean2(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            ret = SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
        }
        catch (Exception ex) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * commit writes synchronously on the calling thread and its success flag is ignored; every put
     * method here does the same.
     */
    public static void savePref(String key, String value) {
        SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    public static void putInt2(String key, int value) {
        SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    public static void putBoolean2(String key, boolean value) {
        try {
            SchoolApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .edit().putBoolean(key, value).commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setFirstTimeLaunch(boolean isFirstTime) {
        putBoolean2("is_first_time_launch", isFirstTime);
    }

    /**
     * A flag that was never written reads as true, so a fresh install counts as a first launch
     * until setFirstTimeLaunch(false) is called.
     */
    public static boolean isFirstTimeLaunch() {
        return getBoolean2("is_first_time_launch", true /* default value */);
    }

    public static void saveLastPostTimes(String courseId, HashMap<String, String> lastPostLoadTimes) {
        Gson jsonConverter = new Gson();
        String json = jsonConverter.toJson(lastPostLoadTimes);
        savePref("last_post_time_course_" + courseId, json);
    }

    /**
     * A missing key reads as an empty string, which Gson turns into null, so callers must handle
     * null. The map is raw, and values stored as JSON strings come back as strings.
     */
    public static HashMap<String, String> getLastPostTimes(String courseId){
        Gson jsonConverter = new Gson();
        String json = getString2("last_post_time_course_" + courseId, "");
        HashMap<String, String> lastPostLoadTimes = jsonConverter.fromJson(json, HashMap.class);
        return lastPostLoadTimes;
    }

    /**
     * After saving, the method reads back the JSON just written and fills the name cache, so the
     * cache reflects the response now stored.
     */
    public static void saveCourses(String courseId, GetCoursesResponse result) {
        Gson jsonConverter = new Gson();
        String coursesResJson = jsonConverter.toJson(result);
        savePref("course_res_last_" + courseId, coursesResJson);

        cacheCourseNames(courseId);
    }

    /**
     * Returns null when nothing was saved for this course id.
     */
    public static GetCoursesResponse getCourseResponse(String courseId) {
        Gson jsonConverter = new Gson();
        String coursesResJson = getString2("course_res_last_" + courseId, "");
        GetCoursesResponse result = jsonConverter.fromJson(coursesResJson, GetCoursesResponse.class);
        return result;
    }

    public static void saveFeatures(String courseId, GetFeatureResponse result) {
        Gson jsonConverter = new Gson();
        String featureResJson = jsonConverter.toJson(result);
        savePref("features_res_last_" + courseId, featureResJson);
    }

    public static GetFeatureResponse getFeatureResponse(String courseId) {
        Gson jsonConverter = new Gson();
        String featureResJson = getString2("features_res_last_" + courseId, "");
        GetFeatureResponse result = jsonConverter.fromJson(featureResJson, GetFeatureResponse.class);
        return result;
    }

    public static void saveSchoolInfo(String schoolId, GetSchoolInfoResponse result) {
        Gson jsonConverter = new Gson();
        String schoolResJson = jsonConverter.toJson(result);
        savePref("school_res_last_" + schoolId, schoolResJson);
    }

    public static GetSchoolInfoResponse getSchoolInfo(String schoolId) {
        Gson jsonConverter = new Gson();
        String schoolResJson = getString2("school_res_last_" + schoolId, "");
        GetSchoolInfoResponse result = jsonConverter.fromJson(schoolResJson, GetSchoolInfoResponse.class);
        return result;
    }

    public static String getUserId() {
        return getStringDefault("user_id");
    }

    public static String getUserRole() {
        return getStringDefault("user_role");
    }

    public static String getUserSchoolId() {
        return getStringDefault("user_school_id");
    }

    public static String getAuthId() {
        return getStringDefault("auth_id");
    }

    /**
     * Puts an id-to-name entry into AttachConstants.stringCache for each non-null course. It does
     * nothing when no response, data or course list is stored.
     */
    public static void cacheCourseNames(String courseId) {
        GetCoursesResponse coursesRes = getCourseResponse(courseId);

        if (null != coursesRes && null != coursesRes.getData()
                && null != coursesRes.getData().getCourses()) {
            for (int i = 0; i < coursesRes.getData().getCourses().size(); i++) {
                Course course = coursesRes.getData().getCourses().get(i);
                if (null != course) {
                    AttachConstants.stringCache.put(course.getCourseId(), course.getCourseName());
                }

            }
        }
    }

    public static void saveTransportBusId(String forCourseId, String busId) {
        savePref("transport_busId_" + forCourseId, busId);
    }

    public static String getTransportBusId(String forCourseId) {
        // A course with no saved bus gets the registry default.
        return getStringDefault("transport_busId_" + forCourseId);
    }

    /**
     * Ignores an empty id and the current user's own id, and writes only when the id is new, so
     * repeated calls change nothing. A null id throws on isEmpty.
     */
    public static void addBlockedUser(String selectedUserId) {
        if (selectedUserId.isEmpty()) {
            return;
        }

        if (PreferenceStore.getUserId().equals(selectedUserId)) {
            return;
        }

        ArrayList<String> blockedUsersList = getBlockedUsers();
        if (null == blockedUsersList) {
            blockedUsersList = new ArrayList<>();
        }

        if (!blockedUsersList.contains(selectedUserId)) {
            blockedUsersList.add(selectedUserId);

            Gson jsonConverter = new Gson();
            String json = jsonConverter.toJson(blockedUsersList);
            savePref(blockedUsersKey + PreferenceStore.getUserId(), json);
        }
    }

    public static ArrayList<String> getBlockedUsers() {
        ArrayList<String> blockedUsers = new ArrayList<>();

        // Gson turns an empty string into null, so depending on the registry default this method
        // can return null, which addBlockedUser allows for.
        String json = getStringDefault(blockedUsersKey + getUserId());
        if (null != json) {
            Gson jsonConverter = new Gson();
            TypeToken<ArrayList<String>> typeRef = new TypeToken<ArrayList<String>>() {};
            blockedUsers = jsonConverter.fromJson(json, typeRef.getType());
        }

        return blockedUsers;
    }

    public static void saveUnreadPosts(String feature, String courseId, ArrayList<String> unreadList) {
        Gson jsonConverter = new Gson();
        String json = jsonConverter.toJson(unreadList);
        // The key joins the course id and the feature directly; for example, course 12 and feature
        // notice give unread_posts_course_12notice.
        savePref("unread_posts_course_" + courseId + feature, json);
    }

    public static ArrayList<String> getUnreadPosts(String feature, String courseId) {
        Gson jsonConverter = new Gson();
        String json = getString2("unread_posts_course_" + courseId + feature, "");
        ArrayList<String> unreadList = jsonConverter.fromJson(json, ArrayList.class);
        return unreadList;
    }

    /**
     * An empty or null postId clears the whole list; otherwise only the first matching entry is
     * removed. The list is saved back in both cases, so a course with no stored list ends up
     * holding an empty JSON array.
     */
    public static void removeUnreadPost(String feature, String courseId, String postId) {
        ArrayList<String> unreadList = getUnreadPosts(feature, courseId);
        if (null == unreadList) {
            unreadList = new ArrayList<>();
        }

        if (TextUtils.isEmpty(postId)) {
            unreadList.clear();
        }
        else {
            if(unreadList.contains(postId)){
                unreadList.remove(postId);
            }
        }

        saveUnreadPosts(feature, courseId, unreadList);
    }
}
