package com.dorvono.protocol;

import ha.d_2;

import java.io.Serializable;
import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Serializable post model. Counts and flags are strings, not numbers, so callers must parse them,
 * for example likeCount "0" to 0.
 */
public class Post implements Serializable {

	@a_2
	@c_2("course_id")
	private String courseId;
	@a_2
	@c_2("creator_id")
	private String creatorId;
	@a_2
	@c_2("creator_name")
	private String creatorName;
	/**
	 * The Java name creatorPicture reads the "creator_image" key.
	 */
	@a_2
	@c_2("creator_image")
	private String creatorPicture;
	@a_2
	@c_2("description")
	private String description;
	@a_2
	@c_2("end_time")
	private String endTime;
	@a_2
	@c_2("group_id")
	private String groupId;
	@a_2
	@c_2("materials")
	private Materials materials;
	@a_2
	@c_2("moderation")
	private String moderation;
	@a_2
	@c_2("permissions")
	private String permissions;
	@a_2
	@c_2("post_id")
	private String postId;
	@a_2
	@c_2("send_email")
	private String sendEmail;
	@a_2
	@c_2("send_notification")
	private String sendNotification;
	@a_2
	@c_2("send_sms")
	private String sendSms;
	@a_2
	@c_2("start_time")
	private String startTime;
	/**
	 * Defaults to "Publish" when no status is set or parsed.
	 */
	@a_2
	@c_2("status")
	private String status = "Publish";
	@a_2
	@c_2("time")
	private String time;
	@a_2
	@c_2("title")
	private String title;
	/**
	 * The counters and flags below default to "0" as strings, so reading them gives "0" rather
	 * than null when their keys are missing.
	 */
	@a_2
	@c_2("view_count")
	private String viewCount = "0";
	@a_2
	@c_2("like_count")
	private String likeCount = "0";
	@a_2
	@c_2("can_comment")
	private String canComment = "0";
	@a_2
	@c_2("comment_count")
	private String commentCount = "0";
	@a_2
	@c_2("is_liked")
	private String isLiked = "0";
	@a_2
	@c_2("is_watched")
	private String isWatched = "0";
	/**
	 * Holds material ids to attach; null unless set.
	 */
	@a_2
	@c_2("material_id")
	private List<String> materialId = null;
	/**
	 * Holds material ids to drop; null unless set.
	 */
	@a_2
	@c_2("removed_material_id")
	private List<String> removedMaterialId = null;

	/**
	 * It has no mapping annotation, so it is not read from or written to the JSON and stays "1"
	 * unless setPostType is called.
	 */
	private String postType = "1";


	public String getCanComment() {
		return canComment;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreatorPicture() {
		return creatorPicture;
	}

	public String getDescription() {
		return description;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public String getIsWatched() {
		return isWatched;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public List<String> getMaterialId() {
		return materialId;
	}

	public Materials getMaterials() {
		return materials;
	}

	public String getModeration() {
		return moderation;
	}

	public String getPermissions() {
		return permissions;
	}

	public String getPostId() {
		return postId;
	}

	public String getPostType() {
		return postType;
	}

	public List<String> getRemovedMaterialId() {
		return removedMaterialId;
	}

	public String getSendEmail() {
		return sendEmail;
	}

	public String getSendNotification() {
		return sendNotification;
	}

	public String getSendSms() {
		return sendSms;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setCanComment(String canComment) {
		this.canComment = canComment;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setCreatorPicture(String creatorPicture) {
		this.creatorPicture = creatorPicture;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public void setIsWatched(String isWatched) {
		this.isWatched = isWatched;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public void setMaterialId(List<String> materialId) {
		this.materialId = materialId;
	}

	public void setMaterials(Materials materials) {
		this.materials = materials;
	}

	public void setModeration(String moderation) {
		this.moderation = moderation;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public void setRemovedMaterialId(List<String> removedMaterialId) {
		this.removedMaterialId = removedMaterialId;
	}

	public void setSendEmail(String sendEmail) {
		this.sendEmail = sendEmail;
	}

	public void setSendNotification(String sendNotification) {
		this.sendNotification = sendNotification;
	}

	public void setSendSms(String sendSms) {
		this.sendSms = sendSms;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	@Override
	public String toString() {
		return d_2.j(this);
	}

}
