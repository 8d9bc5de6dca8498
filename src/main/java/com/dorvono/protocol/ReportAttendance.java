package com.dorvono.protocol;

import ha.d_2;

import v6.a_2;
import v6.c_2;

/**
 * All counts are strings as received, so callers must parse them before any arithmetic.
 */
public class ReportAttendance {

    	@a_2
	@c_2("course_id")
	private String courseId;
        @a_2
	@c_2("total_count")
	private String totalCount;
        @a_2
	@c_2("absent_count")
	private String absentCount;
	@a_2
	@c_2("total_student")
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
		// toString prints the Java field names, not the JSON keys.
		return new d_2(this).c("courseId", courseId).c("totalCount", totalCount)
				.c("absentCount", absentCount).c("totalStudent", totalStudent)
				.toString();
	}

}
