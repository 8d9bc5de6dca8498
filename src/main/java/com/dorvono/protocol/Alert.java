/*
 * Holds one alert: its id, owner, title, description, time, status and read status, and the alert
 * type. It also carries optional ids for the conversation, message, post, course, exam, material,
 * broadcast and sending user the alert refers to, plus a Reminder object. It has no Gson
 * annotations, so callers fill it through the setters or, within this package, through the fields
 * directly.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized before the change then fail to read.
 */
public class Alert implements Serializable {

	/**
	 * Fields have package access, so other classes in com.dorvono.protocol can read and write them
	 * without going through the accessors.
	 */
	String alertID;
	String userID;
	String alertTitle;
	String alertDescription;
	String alertTime;
	String conversationID;
	String messageID;
	String postID;
	String courseID;
	Reminder reminder;
	String examID;
	String materialID;
	String alertStatus;
	String alertReadStatus;
	String broadcastId;
	/**
	 * Starts at 1, so an alert whose type is never set reports 1 rather than 0.
	 */
	int alertType = 1;
	String fromUserId;

	public String getAlertDescription() {
		return alertDescription;
	}

	public String getAlertID() {
		return alertID;
	}

	public String getAlertReadStatus() {
		return alertReadStatus;
	}

	public String getAlertStatus() {
		return alertStatus;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public String getAlertTitle() {
		return alertTitle;
	}

	public int getAlertType() {
		return alertType;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public String getConversationID() {
		return conversationID;
	}

	public String getCourseID() {
		return courseID;
	}

	public String getExamID() {
		return examID;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getMaterialID() {
		return materialID;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getPostID() {
		return postID;
	}

	public Reminder getReminder() {
		return reminder;
	}

	public String getUserID() {
		return userID;
	}

	public void setAlertDescription(String alertDescription) {
		this.alertDescription = alertDescription;
	}

	public void setAlertID(String alertID) {
		this.alertID = alertID;
	}

	public void setAlertReadStatus(String alertReadStatus) {
		this.alertReadStatus = alertReadStatus;
	}

	public void setAlertStatus(String alertStatus) {
		this.alertStatus = alertStatus;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public void setConversationID(String conversationID) {
		this.conversationID = conversationID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public void setExamID(String examID) {
		this.examID = examID;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setMaterialID(String materialID) {
		this.materialID = materialID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public void setReminder(Reminder reminder) {
		this.reminder = reminder;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Lists every field by reflection; the nested Reminder appears through its own toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
