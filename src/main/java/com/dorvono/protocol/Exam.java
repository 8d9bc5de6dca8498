/*
 * Holds one exam's schedule, limits and a student's outcome, all as strings bound to snake_case
 * JSON keys. The same type is the element of GetExamsResponse's list and the single data object of
 * GetExamResponse. It implements Serializable so it can pass through Java serialization. No field
 * is parsed or checked here.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Exam implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * The JSON key is detail, singular, while the field and its accessors use details, so keep the
     * annotation if the field is renamed.
     */
    @Expose
    @SerializedName("detail")
    private String details;

    @Expose
    @SerializedName("exam_id")
    private String examId;

    /**
     * Marks and duration are text: Gson reads a payload number such as 100 into the string "100",
     * so callers parse before comparing totalMarks with minMarks.
     */
    @Expose
    @SerializedName("total_marks")
    private String totalMarks;

    @Expose
    @SerializedName("min_marks")
    private String minMarks;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("course_id")
    private String courseId;

    /**
     * The key marks feeds studentResult, so the student's score travels under a name unlike the
     * field's.
     */
    @Expose
    @SerializedName("marks")
    private String studentResult;

    @Expose
    @SerializedName("result_status")
    private String resultStatus;

    public String getCourseId() {
        return courseId;
    }

    public String getDetails() {
        return details;
    }

    public String getDuration() {
        return duration;
    }

    public String getExamId() {
        return examId;
    }

    public String getMinMarks() {
        return minMarks;
    }

    public String getName() {
        return name;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStudentResult() {
        return studentResult;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setMinMarks(String minMarks) {
        this.minMarks = minMarks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStudentResult(String studentResult) {
        this.studentResult = studentResult;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
