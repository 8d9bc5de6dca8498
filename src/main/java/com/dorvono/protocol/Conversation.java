/*
 * Gson fills this class with one message in a conversation: subject, content, type, time, sender
 * id, recipient ids, a list of material ids and a Materials object. Two further fields hold User
 * profiles for the sender and the recipients. Those two carry no @Expose, so a Gson that honours
 * only exposed fields neither reads nor writes them, and they are set through their setters.
 * toString dumps all of it, profiles included.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so changing the field set alters the derived one and older
 * serialized copies fail to read.
 */
public class Conversation implements Serializable {

	@Expose
	@SerializedName("subject")
	private String subject;
	/**
	 * The list stays null when to_user_ids is absent from the JSON, so callers must check before
	 * iterating.
	 */
	@Expose
	@SerializedName("to_user_ids")
	private List<String> toUserIds = null;
	/**
	 * material_id arrives as a list of ids and materials as a separate object; nothing in this
	 * class keeps the two consistent.
	 */
	@Expose
	@SerializedName("material_id")
	private List<String> materialId = null;
	@Expose
	@SerializedName("conversation_id")
	private String conversationId;
	@Expose
	@SerializedName("message_id")
	private String messageId;
	@Expose
	@SerializedName("from_user_id")
	private String fromUserId;
	@Expose
	@SerializedName("time")
	private String time;
	@Expose
	@SerializedName("content")
	private String content;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("materials")
	private Materials materials;

	/**
	 * Declared as ArrayList rather than List, so the getter and setter demand that concrete type.
	 */
	private ArrayList<User> toUsersProfileData;
	private User fromUserProfileData;

	public String getContent() {
		return content;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public User getFromUserProfileData() {
		return fromUserProfileData;
	}

	public List<String> getMaterialId() {
		return materialId;
	}

	public Materials getMaterials() {
		return materials;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getSubject() {
		return subject;
	}

	public String getTime() {
		return time;
	}

	public List<String> getToUserIds() {
		return toUserIds;
	}

	public ArrayList<User> getToUsersProfileData() {
		return toUsersProfileData;
	}

	public String getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserProfileData(User fromUserProfileData) {
		this.fromUserProfileData = fromUserProfileData;
	}

	public void setMaterialId(List<String> materialId) {
		this.materialId = materialId;
	}

	public void setMaterials(Materials materials) {
		this.materials = materials;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
	}

	public void setToUsersProfileData(ArrayList<User> toUsersProfileData) {
		this.toUsersProfileData = toUsersProfileData;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
