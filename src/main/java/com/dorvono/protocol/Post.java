/*
 * Represents one post as mapped to JSON keys by Gson: ids for the post, course, group and creator,
 * title and text, start and end times, send switches, counters and attached materials. Every
 * scalar is a String, counts and the is_/can_ fields included, so callers parse them before
 * arithmetic or tests. Two id lists, "material_id" and "removed_material_id", sit beside the
 * nested Materials object. Because it is Serializable, a whole Post with its Materials can pass
 * through Java serialization.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post implements Serializable {

	@Expose
	@SerializedName("course_id")
	private String courseId;
	@Expose
	@SerializedName("creator_id")
	private String creatorId;
	@Expose
	@SerializedName("creator_name")
	private String creatorName;
	/**
	 * The field is creatorPicture but the JSON key is "creator_image", so a search by key name
	 * will not find the getter.
	 */
	@Expose
	@SerializedName("creator_image")
	private String creatorPicture;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("end_time")
	private String endTime;
	@Expose
	@SerializedName("group_id")
	private String groupId;
	/**
	 * Nested object under "materials", separate from the flat materialId and removedMaterialId
	 * lists below, which hold ids only.
	 */
	@Expose
	@SerializedName("materials")
	private Materials materials;
	@Expose
	@SerializedName("moderation")
	private String moderation;
	@Expose
	@SerializedName("permissions")
	private String permissions;
	@Expose
	@SerializedName("post_id")
	private String postId;
	@Expose
	@SerializedName("send_email")
	private String sendEmail;
	@Expose
	@SerializedName("send_notification")
	private String sendNotification;
	@Expose
	@SerializedName("send_sms")
	private String sendSms;
	@Expose
	@SerializedName("start_time")
	private String startTime;
	/**
	 * Gson calls Post's no-argument constructor, so these initialisers stay in place whenever the
	 * JSON leaves the key out: status reads "Publish" and each counter and is_/can_ field below
	 * reads "0".
	 */
	@Expose
	@SerializedName("status")
	private String status = "Publish";
	@Expose
	@SerializedName("time")
	private String time;
	@Expose
	@SerializedName("title")
	private String title;
	/**
	 * Counts are strings, so "0" is text; compare with equals or parse with Integer.parseInt
	 * before arithmetic, e.g. parseInt("0") + 1 gives 1.
	 */
	@Expose
	@SerializedName("view_count")
	private String viewCount = "0";
	@Expose
	@SerializedName("like_count")
	private String likeCount = "0";
	@Expose
	@SerializedName("can_comment")
	private String canComment = "0";
	@Expose
	@SerializedName("comment_count")
	private String commentCount = "0";
	@Expose
	@SerializedName("is_liked")
	private String isLiked = "0";
	@Expose
	@SerializedName("is_watched")
	private String isWatched = "0";
	/**
	 * Both id lists stay null until they are set or present in the JSON.
	 */
	@Expose
	@SerializedName("material_id")
	private List<String> materialId = null;
	@Expose
	@SerializedName("removed_material_id")
	private List<String> removedMaterialId = null;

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

	/**
	 * reflectionToString walks every instance field, postType included, and prints materials
	 * through Materials' own reflective toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
