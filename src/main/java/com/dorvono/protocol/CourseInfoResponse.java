/*
 * Models a course-detail payload: a numeric status next to a data object whose fields Gson fills
 * from the snake_case keys named in @SerializedName. The outer class owns the status and the
 * CourseInfoData instance. Every course field is text or a list, so dates, times and ids arrive
 * unparsed. Absent keys leave fields at their Java defaults: status 0, strings and lists null.
 * Both classes print themselves through reflection, so the outer toString nests the inner one's
 * output.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourseInfoResponse {

    @Expose
    @SerializedName("data")
    private CourseInfoData data;

    /**
     * Primitive int, so a response with no status key reads as 0 rather than null, and callers
     * can't tell a missing status from a real 0.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public CourseInfoData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(CourseInfoData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // reflectionToString walks the declared non-static, non-transient fields and prints each
        // with its value, so new fields show up without editing this method.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing CourseInfoResponse, as
     * in response.new CourseInfoData().
     */
    public class CourseInfoData {

        @Expose
        @SerializedName("course_id")
        private String courseId;

        @Expose
        @SerializedName("course_name")
        private String courseName;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("location")
        private String location;

        @Expose
        @SerializedName("standard")
        private String standard;

        /**
         * Start and end dates are kept as the raw JSON strings and no format is checked here, so
         * parsing belongs to the caller.
         */
        @Expose
        @SerializedName("start_date")
        private String startDate;

        @Expose
        @SerializedName("end_date")
        private String endDate;

        @Expose
        @SerializedName("course_picture")
        private String coursePicture;

        /**
         * Each entry is one string from the weekly_time array; the list stays null when the key is
         * missing, so check for null before iterating.
         */
        @Expose
        @SerializedName("weekly_time")
        private List<String> weeklyTime = null;

        /**
         * Admin entries reuse CourseAdmin, the same element type that GetAdminResponse lists.
         */
        @Expose
        @SerializedName("admin")
        private List<CourseAdmin> admin = null;

        @Expose
        @SerializedName("parent_privacy")
        private String parentPrivacy;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getStandard() {
            return standard;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getCoursePicture() {
            return coursePicture;
        }

        public List<String> getWeeklyTime() {
            return weeklyTime;
        }

        public List<CourseAdmin> getAdmin() {
            return admin;
        }

        public String getParentPrivacy() {
            return parentPrivacy;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setCoursePicture(String coursePicture) {
            this.coursePicture = coursePicture;
        }

        public void setWeeklyTime(List<String> weeklyTime) {
            this.weeklyTime = weeklyTime;
        }

        public void setAdmin(List<CourseAdmin> admin) {
            this.admin = admin;
        }

        public void setParentPrivacy(String parentPrivacy) {
            this.parentPrivacy = parentPrivacy;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
