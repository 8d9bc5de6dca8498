/*
 * Turns app events into Android status-bar notifications. Each show method builds an Intent for
 * the screen to open, with user and alert ids as extras, and passes it to showNotification.
 * showNotification creates the channel if needed and skips categories the user turned off. It then
 * derives a notification id and wraps the Intent in a PendingIntent with its parent back stack.
 * Last, it applies sound, vibration and light from the user's settings and posts the notification.
 * showAlertNotification and showMessageNotification instead hand their data to
 * PreferenceStore.mainHandler when the matching screen is open.
 */
package com.dorvono.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.storage.NotificationSettingStore;
import app.storage.PostStore;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Alert;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.NotificationSetting;
import com.dorvono.protocol.Post;
import com.dorvono.util.SchoolApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NotificationHelper {

    /**
     * Fetched once, when the class is first loaded, so SchoolApplication.getInstance() must
     * already return the application by then.
     */
    public static final NotificationManager notificationManager = (NotificationManager) SchoolApplication.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Maps each alert id to the notification id posted for it. A repeated alert id overwrites the
     * earlier entry. showTomorrowEventsNotification passes a null alert id, which is stored under
     * HashMap's null key.
     */
    public static HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();

    public NotificationHelper() {
    }

    /**
     * Stays null below Android O, where ensureChannel creates nothing.
     */
    public static NotificationChannel channel;

    /**
     * Creates the "dorvono" channel once per process, on Android O and later only. Every builder in
     * this class uses that channel id, so this must run before any notify call.
     */
    private static void ensureChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            channel = new NotificationChannel("dorvono",
                    "Brightpath",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // The system fixes a channel's light colour and lock-screen visibility once the
            // channel exists, so changing these lines does not affect devices that have already
            // created it.
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationHelper.notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Picks the small icon by notification type, with postType narrowing types 1, 2 and 7.
     * postType is read only for those three types, so other callers pass an empty string. Types 6
     * and 9 share the alert icon. Type 4, type 10 and any unknown type get the school icon.
     */
    public static int getNotificationIcon(int notificationType, String postType) {

        Logger.log("notificationType : " + notificationType);

        if (notificationType == 1) {
            if (postType.equals("post"))
                return R.drawable.ic_notification_post_48;
            else
                return R.drawable.ic_notification_event_48;
        } else if (notificationType == 2) {
            if (postType.equals("exam"))
                return R.drawable.ic_notification_exam_48;
            else
                return R.drawable.ic_notification_result_48;
        } else if (notificationType == 3) {
            return R.drawable.ic_notification_attandance_48;
        } else if (notificationType == 4) {
            return R.drawable.ic_notification_school_48;
        } else if (notificationType == 5) {
            return R.drawable.ic_message_48;
        } else if (notificationType == 6) {
            return R.drawable.ic_notification_alert_48;
        } else if (notificationType == 7) {
            // showCourseNotification passes its course id as postType, so the course icon appears
            // only when that string is exactly "course".
            if (postType.equals("course"))
                return R.drawable.ic_notification_course_48;
            else
                return R.drawable.ic_notification_group_48;
        } else if (notificationType == 8) {
            return R.drawable.ic_notification_profile_48;
        } else if (notificationType == 9) {
            return R.drawable.ic_notification_alert_48;
        }
        return R.drawable.ic_notification_school_48;
    }

    /**
     * Maps settings values 1 to 7 to fixed colours. Any other value, including 0, gives white.
     */
    public static int getLightColor(int colorValue) {
        Logger.log("Color Value : " + colorValue);
        int defaultColor = Color.WHITE;
        switch (colorValue) {
            case 1:
                defaultColor = Color.WHITE;
                break;
            case 2:
                defaultColor = Color.RED;
                break;
            case 3:
                defaultColor = Color.YELLOW;
                break;
            case 4:
                defaultColor = Color.GREEN;
                break;
            case 5:
                defaultColor = Color.CYAN;
                break;
            case 6:
                defaultColor = Color.BLUE;
                break;
            case 7:
                defaultColor = Color.MAGENTA;
                break;
        }
        return defaultColor;
    }

    /**
     * Returns an Android vibrate pattern that alternates off and on durations in milliseconds,
     * starting with a delay. Value 1 waits 500, buzzes 200, pauses 200 and buzzes 500. Any value
     * other than 1 to 3 gives all zeros, so nothing vibrates.
     */
    public static long[] getVibrationPattern(int vibrate) {
        if (vibrate == 1) {
            return new long[] {
                    500, 200, 200, 500
            };
        } else if (vibrate == 2) {
            return new long[] {
                    200, 100, 100, 200
            };
        } else if (vibrate == 3) {
            return new long[] {
                    1000, 400, 400, 1000
            };
        } else {
            return new long[] {
                    0, 0, 0, 0
            };
        }
    }

    public static void showTomorrowEventsNotification(String userId) {

        Calendar beginCal = Calendar.getInstance();
        // Adds one day to now. The AppUtils helpers then snap the calendar to the start and then
        // the end of that day, giving the window that is queried and passed to the opened screen.
        beginCal.setTimeInMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        AppUtils.setStartOfDayGmt(beginCal);
        long beginDayMills = beginCal.getTimeInMillis();

        AppUtils.setEndOfDayGmt(beginCal);
        long endDayMills = beginCal.getTimeInMillis();

        ArrayList<Post> postList = PostStore.getInstance().getEventListInBetween(beginDayMills, endDayMills, userId, PostStore.EventPeriod.Monthly);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("beginDayMills : " + beginDayMills
                    + " , endDayMills : " + endDayMills
                    + " , postList : " + postList);
        }
        int eventCount = 0, examCount = 0, holidayCount = 0;

        if (postList.size() > 0) {

            for (int index = 0; index < postList.size(); index++) {
                // Post type "1" counts as an event, "3" as an exam and "2" as a holiday. Other
                // types are not counted, so they alone cannot trigger the notification.
                if (postList.get(index).getPostType()
                        .equals("1")) {
                    eventCount++;
                } else if (postList.get(index).getPostType()
                        .equals("3")) {
                    examCount++;
                } else if (postList.get(index).getPostType()
                        .equals("2")) {
                    holidayCount++;
                }
            }
        }

        if (eventCount == 0 && examCount == 0 && holidayCount == 0)
            return;

        // Parts are appended in the order event, exam, holiday, each followed by ", ", and the
        // last separator is cut off. With 2 events and 1 exam the final text is "Tomorrow :
        // \nEvent : 2, Exam : 1". The early return makes sure at least one part exists to cut
        // from.
        String descripitonText = "Tomorrow : \n";

        if (eventCount > 0)
            descripitonText += "Event : " + eventCount + ", ";

        if (examCount > 0)
            descripitonText += "Exam : " + examCount + ", ";

        if (holidayCount > 0)
            descripitonText += "Holidays : " + holidayCount + ", ";

        // drop the trailing ", "
        descripitonText = descripitonText.substring(0,
                descripitonText.length() - 2);

        Intent intent = new Intent(SchoolApplication.getInstance(),
                CalenderEventList.class);
        intent.putExtra("extra_time_start_date", beginDayMills);
        intent.putExtra("extra_time_end_date", endDayMills);
        intent.putExtra("extra_userid", userId);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Passes a null alert id, so showNotification falls back to a time-based notification id.
        // Category 4 ties this summary to the agenda setting.
        showNotification("Tomorrow Events", descripitonText,
                getNotificationIcon(4, ""), userId,
                null, intent, 4);
    }

    public static void showAlertNotification(Alert notification, String userId,
                                             String smsNumber) {

        Intent intent = new Intent(SchoolApplication.getInstance(),
                AlertActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("extra_userid", userId);
        intent.putExtra("extra_alertId", notification.getAlertID());

        // hand the alert to the open alert screen instead of posting a notification
        if (PreferenceStore.mainHandler != null && AlertActivity.isActive) {
            // When this branch runs, no system notification is posted. The Alert travels as
            // msg.obj with what set to 3.
            Message msg = new Message();
            msg.obj = notification;
            msg.what = 3;
            PreferenceStore.mainHandler.sendMessage(msg);
        } else {
            // showNotification does not filter category 6, so announcement notifications ignore
            // the per-category switches.
            showNotification(
                    SchoolApplication.getInstance().getResources().getString(R.string.announcement),
                    notification.getAlertTitle(), getNotificationIcon(6, ""),
                    userId, notification.getAlertID(), intent,
                    6);
        }

    }

    public static void showAttendanceNotification(String title,
                                                  String messageBody, String userId,
                                                  String smsNumber, String attendanceId) {

        Intent editIntent = new Intent(SchoolApplication.getInstance(),
                FeatureTabActivity.class);
        editIntent.putExtra("extra_userid", userId);
        editIntent.putExtra("extra_attendance_fragment_active", true);
        editIntent.putExtra("extra_alertId", attendanceId);

        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The attendance id also serves as the alert id. A numeric attendance id therefore becomes
        // the notification id, and a repeat replaces the earlier notification.
        showNotification(title, messageBody,
                getNotificationIcon(3, ""), userId,
                attendanceId, editIntent, 3);
    }

    /**
     * Starts from the system notification sound, vibration pattern 1 and white light. Stored
     * settings replace these in the order tone, vibration, light. If one value fails to parse, the
     * exception is logged, and that value and every later one keep their defaults. For example, a
     * non-numeric vibration mode leaves both vibration and light at 1.
     */
    private static NotificationCompat.Builder setBuilderValues(NotificationCompat.Builder builder, NotificationSetting notificationSetting) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int vibrationIndex = 1, lightColorIndex = 1;

        if (Logger.isLoggable(Log.INFO))
            Logger.log("setBuilderValues notificationSetting value : " + notificationSetting);
        if (notificationSetting != null) {

            try {
                if (!TextUtils.isEmpty(notificationSetting.getNotificationTone())) {
                    alarmSound = Uri.parse(notificationSetting.getNotificationTone());
                }
                vibrationIndex = Integer.parseInt(notificationSetting.getNotificationVibrationMode());
                lightColorIndex = Integer.parseInt(notificationSetting.getNotificationLightColor());
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (Logger.isLoggable(Log.INFO))
                Logger.log("setBuilderValues Notification for userId [" + notificationSetting.getUserID() + "]");

        }

        if (Logger.isLoggable(Log.INFO))
            Logger.log("setBuilderValues Notification :: vibrateindex [" + vibrationIndex
                    + "], lightindex [" + lightColorIndex + "], notification uri [" + alarmSound + "]");

        // On Android O and later the channel's sound, vibration and lights apply and these builder
        // values are ignored, so they matter only on older versions.
        builder.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);
        // A zero or negative index skips vibration or lights entirely instead of falling back to
        // the defaults.
        if (vibrationIndex > 0) {
            builder.setVibrate(getVibrationPattern(vibrationIndex));
        }
        if (lightColorIndex > 0) {
            builder.setLights(getLightColor(lightColorIndex), 500, 500);
        }

        return builder;
    }

    public static void showCourseNotification(String title,
                                              String messageBody, int choice,
                                              String conversationId, String userId,
                                              String smsNumber, String courseId, String alertId) {
        Intent editIntent = new Intent(SchoolApplication.getInstance(),
                CourseMainActivity.class);
        editIntent.putExtra("extra_userid", userId);
        editIntent.putExtra("extra_alertId", alertId);
        // Any choice other than 1 opens the group view.
        if (choice == 1)
            editIntent.putExtra("extra_course_or_group", "course");
        else
            editIntent.putExtra("extra_course_or_group", "group");

        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(title, messageBody,
                getNotificationIcon(7, courseId), userId,
                alertId, editIntent,
                7);
    }

    public static void showExamNotification(String title, String messageBody,
                                            String examId, String userId,
                                            String smsNumber, String postType, String alertId) {

        Intent editIntent = new Intent(SchoolApplication.getInstance(),
                ExamDetailActivity.class);
        editIntent.putExtra("extra_exam_id", examId);
        editIntent.putExtra("extra_userid", userId);
        editIntent.putExtra("extra_alertId", alertId);

        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(title, messageBody,
                getNotificationIcon(2, postType), userId,
                alertId, editIntent,
                2);
    }

    public static void showMessageNotification(String title,
                                               String messageBody, String conversationId,
                                               String messageId, String remoteUserId, String userId,
                                               String smsNumber, String postType, String alertId) {

        Intent messageIntent = new Intent(SchoolApplication.getInstance(), MessagesListActivity.class);
        messageIntent.putExtra("extra_alertId", alertId);
        messageIntent.putExtra("extra_userid", userId);
        messageIntent.putExtra("extra_message_box", "inbox");
        messageIntent.putExtra("extra_message_id", messageId);
        messageIntent.putExtra("extra_conversation_id", conversationId);
        messageIntent.putExtra("extra_remote_userid", remoteUserId);
        messageIntent.putExtra("extra_isFromNotification", true);

        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // the conversation is already on screen: append the message there instead of notifying
        if (PreferenceStore.mainHandler != null && MessagesListActivity.isActive && MessagesListActivity.currentConversationId.equals(conversationId)) {
            Message msg = new Message();
            // The message is rebuilt as a Conversation of type "1", stamped with the current GMT
            // time, and sent as what 8. No notification is posted in this case.
            Conversation conversation = new Conversation();
            conversation.setContent(messageBody);
            conversation.setConversationId(conversationId);
            conversation.setFromUserId(remoteUserId);
            conversation.setMessageId(messageId);
            conversation.setType(String.valueOf(1));
            conversation.setTime(String.valueOf(AppUtils.currentGmtMillis()));
            msg.obj = conversation;
            msg.what = 8;
            PreferenceStore.mainHandler.sendMessage(msg);
        } else {
            showNotification(title, messageBody,
                    getNotificationIcon(5, postType), userId,
                    alertId, messageIntent, 5);
        }
    }

    public static void showDefaultNotification(String title, String messageBody,
                                               String userId, String responseXml,
                                               String alertId) {
        Intent editIntent = new Intent(SchoolApplication.getInstance(), SplashActivity.class);
        editIntent.putExtra("extra_userid", userId);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Type 10 has no icon branch, so the school icon is used. Category 10 is never filtered by
        // the user's settings.
        showNotification(title, messageBody, getNotificationIcon(10, ""), userId, alertId,
                editIntent, 10);
    }

    /**
     * The shared posting routine that every show method ends in. categoryType chooses which user
     * switch can suppress the notification, and alertId decides the notification id.
     */
    public static void showNotification(String title, String messageBody,
                                        int drawableId, String userId, String alertId, Intent editIntent,
                                        int categoryType) {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("setNotification title : " + title + " , messageBody : "
                    + messageBody + ", userId : " + userId + ", alertId : "
                    + alertId + " , intent : " + editIntent);
        }
        ensureChannel();

        NotificationSetting notificationSetting = NotificationSettingStore
                .getInstance().getByUserId(userId);

        // honour the user's per-category notification preferences
        if (notificationSetting != null) {
            // Only categories 1 to 4 can be switched off. Any other category, and any user with no
            // stored settings, always gets the notification.
            if (categoryType == 1
                    && !notificationSetting.isPostEventNotificationShow())
                return;
            else if (categoryType == 2
                    && !notificationSetting.isExamNotificationShow())
                return;
            else if (categoryType == 3
                    && !notificationSetting.isAttendanceNotificationShow())
                return;
            else if (categoryType == 4
                    && !notificationSetting.isAgendaNotificationShow())
                return;
        }

        // A numeric alert id is used as it is: "42" gives id 42, so posting again for the same
        // alert replaces the earlier notification. A null or non-numeric id throws during parsing
        // and falls back to the current time in milliseconds modulo Integer.MAX_VALUE, which fits
        // a non-negative int.
        int notificationId = 0;
        try {
            notificationId = Integer.parseInt(alertId);
        } catch (Exception exp) {
            // alert id is not numeric: derive the id from the current time
            notificationId = (int) (AppUtils.currentGmtMillis() % Integer.MAX_VALUE);
        }
        // FLAG_ONE_SHOT lets the PendingIntent fire once. From Android 12 every PendingIntent must
        // state its mutability, so FLAG_IMMUTABLE is added there.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
        }
        // The notification id is also the request code, so notifications with different ids keep
        // separate PendingIntents with their own extras. addNextIntentWithParentStack puts the
        // target's declared parent activities beneath it, so Back leads into the app.
        PendingIntent pendingIntent = TaskStackBuilder.create(SchoolApplication.getInstance())
                .addNextIntentWithParentStack(editIntent)
                .getPendingIntent(notificationId, flags);

        NotificationCompat.Builder builder = setBuilderValues(
                new NotificationCompat.Builder(SchoolApplication.getInstance(), "dorvono")
                        .setSmallIcon(drawableId)
                        .setContentTitle(title)
                        .setContentText(Html.fromHtml(messageBody))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setColor(ContextCompat.getColor(SchoolApplication
                        .getInstance(), R.color.colorPrimary)),
                notificationSetting);

        // The collapsed view shows a single line of the body. The big text style shows the whole
        // HTML-parsed body when the notification is expanded.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(Html.fromHtml(messageBody));
        builder.setStyle(bigStyle);

        // The map stores the raw alert string as its key, not the derived number.
        notificationIds.put(alertId, notificationId);
        notificationManager.notify(notificationId, builder.build());
    }

    public static void showPostNotification(String title,
                                            String messageBody, String postId, String courseId,
                                            String userId,
                                            String smsNumber, String postType, String alertId) {

        Intent editIntent = new Intent(SchoolApplication.getInstance(), PostViewActivity.class);
        editIntent.putExtra("extra_post_id", postId);
        editIntent.putExtra("extra_course_id", courseId);
        editIntent.putExtra("extra_userid", userId);
        // This intent carries extra_isFromNotification as an int, while the message and profile
        // intents carry it as a boolean.
        editIntent.putExtra("extra_isFromNotification", 1);
        editIntent.putExtra("extra_alertId", alertId);

        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(title, messageBody,
                getNotificationIcon(1, postType), userId,
                alertId, editIntent,
                1);

        // Runs after showNotification whether or not the user's settings suppressed the post
        // notification.
        AppUtils.fetchPostReminder(PreferenceStore.getAuthId(), userId, courseId, postId);
    }

    public static void showProfileNotification(String title,
                                               String messageBody, String userId,
                                               String smsNumber, String alertId) {

        Intent editIntent = new Intent(SchoolApplication.getInstance(),
                ProfileViewActivity.class);
        editIntent.putExtra("extra_userid", userId);
        editIntent.putExtra("extra_alertId", alertId);
        editIntent.putExtra("extra_isFromNotification", true);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(title, messageBody,
                getNotificationIcon(8, ""), userId, alertId, editIntent,
                8);
        // Like the post reminder fetch, this refresh runs even when no notification was shown.
        AppUtils.refreshProfile();
    }
}
