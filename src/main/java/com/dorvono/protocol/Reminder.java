/*
 * Describes one reminder: ids linking it to a user and a course, a type and status, a title, tone
 * and icon, plus three long time values and an integer request code. It has no Gson annotations;
 * being Serializable, all its fields travel through Java serialization.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public class Reminder implements Serializable {

	public long getReminderBeforeMillis() {
		return reminderBeforeMillis;
	}

	public String getReminderCourseId() {
		return reminderCourseId;
	}

	public long getReminderGmtTime() {
		return reminderGmtTime;
	}

	public int getReminderIconId() {
		return reminderIconId;
	}

	public String getReminderId() {
		return reminderId;
	}

	public long getReminderLocalTime() {
		return reminderLocalTime;
	}

	public int getReminderRequestCode() {
		return reminderRequestCode;
	}

	public String getReminderStatus() {
		return reminderStatus;
	}

	public String getReminderTitle() {
		return reminderTitle;
	}

	public String getReminderTone() {
		return reminderTone;
	}

	public String getReminderType() {
		return reminderType;
	}

	public String getUserId() {
		return userId;
	}

	public void setReminderBeforeMillis(long reminderBeforeMillis) {
		this.reminderBeforeMillis = reminderBeforeMillis;
	}

	public void setReminderCourseId(String reminderCourseId) {
		this.reminderCourseId = reminderCourseId;
	}

	public void setReminderGmtTime(long reminderGmtTime) {
		this.reminderGmtTime = reminderGmtTime;
	}

	public void setReminderIconId(int reminderIconId) {
		this.reminderIconId = reminderIconId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
	}

	public void setReminderLocalTime(long reminderLocalTime) {
		this.reminderLocalTime = reminderLocalTime;
	}

	public void setReminderRequestCode(int reminderRequestCode) {
		this.reminderRequestCode = reminderRequestCode;
	}

	public void setReminderStatus(String reminderStatus) {
		this.reminderStatus = reminderStatus;
	}

	public void setReminderTitle(String reminderTitle) {
		this.reminderTitle = reminderTitle;
	}

	public void setReminderTone(String reminderTone) {
		this.reminderTone = reminderTone;
	}

	public void setReminderType(String reminderType) {
		this.reminderType = reminderType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Fields are package-private, so classes in com.dorvono.protocol may set them directly without
	 * the setters.
	 */
	String reminderId;
	String reminderCourseId;
	String userId;
	String reminderType;
	/**
	 * Both times start at 0 until set; the names mark one as GMT and one as local, but nothing
	 * here converts between them or keeps them in step.
	 */
	long reminderGmtTime = 0;
	long reminderLocalTime = 0;
	/**
	 * Starts at -1, as does reminderIconId, so -1 means no other value has been stored, whereas
	 * reminderRequestCode starts at 0 like the times.
	 */
	long reminderBeforeMillis = -1;
	int reminderRequestCode = 0;
	String reminderStatus;

	String reminderTitle;
	String reminderTone;
	int reminderIconId = -1;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
