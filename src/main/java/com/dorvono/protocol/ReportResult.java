/*
 * Holds one result row as Gson maps it: nine string values keyed by course and exam ids, covering
 * marks, total and minimum marks, average, highest and lowest marks and a student count. Every
 * value is a String, so numeric use requires parsing, e.g. Double.parseDouble("72.5") gives 72.5
 * for an average of "72.5", while a null or empty field makes the parse throw.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportResult {

	/**
	 * A missing key leaves its field null, and each getter returns that null unchanged.
	 */
	@Expose
	@SerializedName("average_mark")
	private String averageMark;
	@Expose
	@SerializedName("course_id")
	private String courseId;
	@Expose
	@SerializedName("exam_id")
	private String examId;
	@Expose
	@SerializedName("highest_mark")
	private String highestMark;
	@Expose
	@SerializedName("lowest_mark")
	private String lowestMark;
	@Expose
	@SerializedName("marks")
	private String marks;
	@Expose
	@SerializedName("min_marks")
	private String minMarks;
	@Expose
	@SerializedName("total_marks")
	private String totalMarks;
	@Expose
	@SerializedName("total_student")
	private String totalStudent;

	public String getAverageMark() {
		return averageMark;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getExamId() {
		return examId;
	}

	public String getHighestMark() {
		return highestMark;
	}

	public String getLowestMark() {
		return lowestMark;
	}

	public String getMarks() {
		return marks;
	}

	public String getMinMarks() {
		return minMarks;
	}

	public String getTotalMarks() {
		return totalMarks;
	}

	public String getTotalStudent() {
		return totalStudent;
	}

	public void setAverageMark(String averageMark) {
		this.averageMark = averageMark;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public void setHighestMark(String highestMark) {
		this.highestMark = highestMark;
	}

	public void setLowestMark(String lowestMark) {
		this.lowestMark = lowestMark;
	}

	public void setMarks(String marks) {
		this.marks = marks;
	}

	public void setMinMarks(String minMarks) {
		this.minMarks = minMarks;
	}

	public void setTotalMarks(String totalMarks) {
		this.totalMarks = totalMarks;
	}

	public void setTotalStudent(String totalStudent) {
		this.totalStudent = totalStudent;
	}

	@Override
	public String toString() {
		// Appends all nine fields in an order of its own, starting with courseId, so the output
		// does not follow the declaration order; a new field appears here only if it is appended
		// by hand.
		return new ToStringBuilder(this).append("courseId", courseId)
				.append("totalMarks", totalMarks).append("marks", marks)
				.append("examId", examId).append("minMarks", minMarks)
				.append("totalStudent", totalStudent)
				.append("averageMark", averageMark).append("lowestMark", lowestMark)
				.append("highestMark", highestMark).toString();
	}

}
