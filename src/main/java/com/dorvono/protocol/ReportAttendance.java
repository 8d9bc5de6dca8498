/*
 * Holds one course's attendance figures as Gson maps them: "course_id" with "total_count",
 * "absent_count" and "total_student", all kept as strings. Numeric use needs parsing;
 * Integer.parseInt("3") gives 3, while a null or non-numeric value throws NumberFormatException.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportAttendance {

    	@Expose
	@SerializedName("course_id")
	private String courseId;
        @Expose
	@SerializedName("total_count")
	private String totalCount;
        @Expose
	@SerializedName("absent_count")
	private String absentCount;
	@Expose
	@SerializedName("total_student")
	private String totalStudent;

	public String getAbsentCount() {
		return absentCount;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getTotalStudent() {
		return totalStudent;
	}

	public void setAbsentCount(String absentCount) {
		this.absentCount = absentCount;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public void setTotalStudent(String totalStudent) {
		this.totalStudent = totalStudent;
	}

	@Override
	public String toString() {
		// Labels use the Java field names, not the JSON keys, unlike ReportData's toString.
		return new ToStringBuilder(this).append("courseId", courseId).append("totalCount", totalCount)
				.append("absentCount", absentCount).append("totalStudent", totalStudent)
				.toString();
	}

}
