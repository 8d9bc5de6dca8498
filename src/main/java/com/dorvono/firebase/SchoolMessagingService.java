package com.dorvono.firebase;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.storage.AlertDao;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.protocol.Alert;
import com.dorvono.ui.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives the school's push messages. The data names the kind ("type": post, event, exam,
 * result, attendance, message, course, group, profile, announcement; anything else is a general
 * notice), the account it is for ("user_id", else the current one), "title", "message" and the
 * ids the kind needs (post_id, course_id, exam_id, conversation_id, message_id, from_user_id,
 * broadcast_id; alert_id, else the arrival time). Each message is saved as an unread Alert, shown
 * through NotificationHelper and, for every kind but announcements, passed to the open screen's
 * handler (what 4).
 */
public class SchoolMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (Logger.isLoggable(Log.INFO)) Logger.log("push data : " + data);
        String type = valueOf(data, "type");
        String title = valueOf(data, "title");
        String body = valueOf(data, "message");
        String userId = valueOf(data, "user_id");
        if (TextUtils.isEmpty(userId)) userId = PreferenceStore.getUserId();
        String time = String.valueOf(AppUtils.currentGmtMillis());
        String alertId = valueOf(data, "alert_id");
        if (TextUtils.isEmpty(alertId)) alertId = time;

        Alert alert = new Alert();
        alert.setAlertID(alertId);
        alert.setUserID(userId);
        alert.setAlertType(alertType(type));
        alert.setAlertReadStatus("0");
        alert.setAlertStatus("0");
        alert.setAlertTitle(title);
        alert.setAlertDescription(body);
        alert.setAlertTime(time);
        alert.setPostID(valueOf(data, "post_id"));
        alert.setCourseID(valueOf(data, "course_id"));
        alert.setExamID(valueOf(data, "exam_id"));
        alert.setConversationID(valueOf(data, "conversation_id"));
        alert.setMessageID(valueOf(data, "message_id"));
        alert.setFromUserId(valueOf(data, "from_user_id"));
        alert.setBroadcastId(valueOf(data, "broadcast_id"));
        AlertDao.getInstance().saveAlert(alertId, alert);

        switch (type) {
            case "post":
            case "event":
                NotificationHelper.showPostNotification(title, body, alert.getPostID(), alert.getCourseID(), userId, null, type, alertId);
                // the course's unread badge counts the post until its feed is opened
                ArrayList<String> unread = PreferenceStore.getUnreadPosts(userId, alert.getCourseID());
                if (unread == null) unread = new ArrayList<>();
                if (!unread.contains(alert.getPostID())) unread.add(alert.getPostID());
                PreferenceStore.saveUnreadPosts(userId, alert.getCourseID(), unread);
                break;
            case "exam":
            case "result":
                NotificationHelper.showExamNotification(title, body, alert.getExamID(), userId, null, type, alertId);
                break;
            case "attendance":
                NotificationHelper.showAttendanceNotification(title, body, userId, null, alertId);
                break;
            case "message":
                NotificationHelper.showMessageNotification(title, body, alert.getConversationID(), alert.getMessageID(),
                        alert.getFromUserId(), userId, null, type, alertId);
                break;
            case "course":
            case "group":
                // The course id argument only picks the icon ("course" or else group).
                NotificationHelper.showCourseNotification(title, body, "course".equals(type) ? 1 : 2, null, userId, null, type, alertId);
                break;
            case "profile":
                NotificationHelper.showProfileNotification(title, body, userId, null, alertId);
                break;
            case "announcement":
                // An open announcement list gets it from the helper itself (what 3); the home
                // screen's badge from the message below.
                NotificationHelper.showAlertNotification(alert, userId, null);
                break;
            default:
                NotificationHelper.showDefaultNotification(title, body, userId, null, alertId);
                break;
        }
        if (PreferenceStore.mainHandler != null) {
            Message message = new Message();
            message.what = 4;
            message.obj = alert;
            PreferenceStore.mainHandler.sendMessage(message);
        }
    }

    /**
     * The stored alert type of each kind, as the notification list and its icons read them.
     */
    private static int alertType(String type) {
        switch (type) {
            case "announcement": return 1;
            case "profile": return 2;
            case "course": return 3;
            case "group": return 4;
            case "post": return 5;
            case "event": return 6;
            case "attendance": return 8;
            case "exam": return 9;
            case "result": return 10;
            case "message": return 11;
            default: return 7;
        }
    }

    private static String valueOf(Map<String, String> data, String key) {
        String value = data.get(key);
        return value != null ? value : "";
    }
}
