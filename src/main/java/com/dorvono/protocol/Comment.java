/*
 * Gson fills this class with one comment: its text, the author's id and name, its time and status,
 * a thumbnail URL and a can_delete value. Several Java names differ from the JSON keys they read.
 */
package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no toString override, so logging an instance prints only Object's default class name
 * and hash.
 */
public class Comment {

	@Expose
	@SerializedName("time")
	private String commentTime;
	@Expose
	@SerializedName("comment_id")
	private String commentId;
	/**
	 * Reads the image_thumb_url key, the thumbnail, despite the field's name.
	 */
	@Expose
	@SerializedName("image_thumb_url")
	private String image_url;
	/**
	 * Primitive int, so a missing can_delete key reads as 0.
	 */
	@Expose
	@SerializedName("can_delete")
	private int canDelete;
	@Expose
	@SerializedName("username")
	private String userName;
	/**
	 * The status is a String here, unlike the int status of the reply classes in this package.
	 */
	@Expose
	@SerializedName("status")
	private String status;
	@Expose
	@SerializedName("user_id")
	private String commentUserId;
	@Expose
	@SerializedName("comment_text")
	private String commentText;

	public int getCanDelete() {
		return canDelete;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getCommentText() {
		return commentText;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getCommentUserId() {
		return commentUserId;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getStatus() {
		return status;
	}

	public String getUserName() {
		return userName;
	}

	public void setCanDelete(int canDelete) {
		this.canDelete = canDelete;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
