/*
 * Holds one user's notification preferences: tone, vibration mode and light colour as strings, and
 * four on/off switches for exam, agenda, attendance and post/event notifications. Unlike the other
 * types here it has no @Expose or @SerializedName annotations and does not implement Serializable.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class NotificationSetting {
	/**
	 * Fields are package-private, so other classes in com.dorvono.protocol can read and write them
	 * directly, bypassing the accessors.
	 */
	String userID;
	String notificationTone;
	String notificationVibrationMode;
	String notificationLightColor;
	/**
	 * Each switch starts false until its setter is called; the getters keep the "is" prefix while
	 * the setters drop it, as in setExamNotificationShow.
	 */
	boolean isExamNotificationShow;
	boolean isAgendaNotificationShow;
	boolean isAttendanceNotificationShow;
	boolean isPostEventNotificationShow;

	public String getNotificationLightColor() {
		return notificationLightColor;
	}

	public String getNotificationTone() {
		return notificationTone;
	}

	public String getNotificationVibrationMode() {
		return notificationVibrationMode;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isAgendaNotificationShow() {
		return isAgendaNotificationShow;
	}

	public boolean isAttendanceNotificationShow() {
		return isAttendanceNotificationShow;
	}

	public boolean isExamNotificationShow() {
		return isExamNotificationShow;
	}

	public boolean isPostEventNotificationShow() {
		return isPostEventNotificationShow;
	}

	public void setAgendaNotificationShow(boolean isAgendaNotificationShow) {
		this.isAgendaNotificationShow = isAgendaNotificationShow;
	}

	public void setAttendanceNotificationShow(
			boolean isAttendanceNotificationShow) {
		this.isAttendanceNotificationShow = isAttendanceNotificationShow;
	}

	public void setExamNotificationShow(boolean isExamNotificationShow) {
		this.isExamNotificationShow = isExamNotificationShow;
	}

	public void setNotificationLightColor(String notificationLightColor) {
		this.notificationLightColor = notificationLightColor;
	}

	public void setNotificationTone(String notificationTone) {
		this.notificationTone = notificationTone;
	}

	public void setNotificationVibrationMode(String notificationVibrationMode) {
		this.notificationVibrationMode = notificationVibrationMode;
	}

	public void setPostEventNotificationShow(boolean isPostEventNotificationShow) {
		this.isPostEventNotificationShow = isPostEventNotificationShow;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
