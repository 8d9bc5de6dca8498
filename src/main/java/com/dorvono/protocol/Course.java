/*
 * Gson fills this class with one course entry: name, weekly times, dates, location, division,
 * standard, type, description, role, parent privacy, bus id, image ids and URLs, and a course
 * picture. Three more fields are not read from JSON: a local upload file, an isCourse flag and a
 * last post time. The public constants give key strings, and COURSE_PICTURE also serves as the
 * JSON key for coursePicture, so editing that constant changes what the JSON must contain.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so adding or changing fields alters the derived one and older
 * serialized copies stop reading.
 */
public class Course implements Serializable {
	/**
	 * These two values equal the JSON keys of courseId and courseName, but those annotations use
	 * their own literal strings, so editing a constant does not move the mapping.
	 */
	public final static String COURSE_ID_KEY = "course_id";
	public final static String COURSE_NAME_KEY = "course_name";
	public final static String COURSE_PICTURE = "course_picture";

	/**
	 * Starts empty. Gson builds the object through its no-argument constructor, so a missing
	 * course_name keeps the empty string, while an explicit JSON null replaces it with null.
	 */
	@Expose
	@SerializedName("course_name")
	private String courseName = "";
	/**
	 * Null when weekly_time is absent, so callers must check before iterating.
	 */
	@Expose
	@SerializedName("weekly_time")
	private List<String> weeklyTime = null;

	@Expose
	@SerializedName("bus_id")
	private String busId;
	@Expose
	@SerializedName("course_id")
	private String courseId;
	@Expose
	@SerializedName("type")
	private String courseType;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("start_date")
	private String startDate;
	@Expose
	@SerializedName("end_date")
	private String endDate;
	@Expose
	@SerializedName("division")
	private String division;
	@Expose
	@SerializedName("standard")
	private String standard;
	@Expose
	@SerializedName("location")
	private String location;
	@Expose
	@SerializedName("material_id")
	private String materialId;
	/**
	 * Primitive int, so a missing role key reads as 0; no range is checked here.
	 */
	@Expose
	@SerializedName("role")
	private int role;
	@Expose
	@SerializedName("image_name")
	private String imageName;
	@Expose
	@SerializedName("image_id")
	private String imageId;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("image_thumb_url")
	private String imageThumbUrl;
	@Expose
	@SerializedName("parent_privacy")
	private String parentPrivacy;
	/**
	 * The JSON key comes from the COURSE_PICTURE constant, unlike the literal keys above.
	 */
	@Expose
	@SerializedName(COURSE_PICTURE)
	private String coursePicture;

	/**
	 * Not annotated, so it is not filled from the server's JSON; it holds a local file set through
	 * setUploadProfileFile. Serializing it keeps only the path.
	 */
	private java.io.File uploadProfileFile;

	/**
	 * True by default; setCourse(false) marks an entry that is not treated as a course. The getter
	 * and setter pair forms a bean property named "course".
	 */
	private boolean isCourse = true;

	/**
	 * Starts at -1 until setLastPostTime is called, so callers can tell an unset time from 0.
	 */
	private long lastPostTime = -1;

	public String getBusId() {
		// Trims surrounding space from the id; returns null when bus_id was absent.
		return busId == null ? null : busId.trim();
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCoursePicture() {
		return coursePicture;
	}

	public String getCourseType() {
		return courseType;
	}

	public String getDescription() {
		return description;
	}

	public String getDivision() {
		return division;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getImageId() {
		return imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageThumbUrl() {
		return imageThumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getLastPostTime() {
		return lastPostTime;
	}

	public String getLocation() {
		return location;
	}

	public String getMaterialId() {
		return materialId;
	}

	public String getParentPrivacy() {
		return parentPrivacy;
	}

	public int getRole() {
		return role;
	}

	public String getStandard() {
		return standard;
	}

	public String getStartDate() {
		return startDate;
	}

	public java.io.File getUploadProfileFile() {
		return uploadProfileFile;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this course.
	 */
	public List<String> getWeeklyTime() {
		return weeklyTime;
	}

	public boolean isCourse() {
		return isCourse;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public void setCourse(boolean isCourse) {
		this.isCourse = isCourse;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setCoursePicture(String coursePicture) {
		this.coursePicture = coursePicture;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageThumbUrl(String imageThumbUrl) {
		this.imageThumbUrl = imageThumbUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLastPostTime(long lastPostTime) {
		this.lastPostTime = lastPostTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public void setParentPrivacy(String parentPrivacy) {
		this.parentPrivacy = parentPrivacy;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setUploadProfileFile(java.io.File uploadProfileFile) {
		this.uploadProfileFile = uploadProfileFile;
	}

	public void setWeeklyTime(List<String> weeklyTime) {
		this.weeklyTime = weeklyTime;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
