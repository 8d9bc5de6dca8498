package com.dorvono.protocol;

import ha.d_2;

import v6.a_2;
import v6.c_2;

/**
 * Marks and statistics stay strings; parse them before comparing, since the string "9" sorts after
 * "10".
 */
public class ReportResult {

	@a_2
	@c_2("average_mark")
	private String averageMark;
	@a_2
	@c_2("course_id")
	private String courseId;
	@a_2
	@c_2("exam_id")
	private String examId;
	@a_2
	@c_2("highest_mark")
	private String highestMark;
	@a_2
	@c_2("lowest_mark")
	private String lowestMark;
	@a_2
	@c_2("marks")
	private String marks;
	@a_2
	@c_2("min_marks")
	private String minMarks;
	@a_2
	@c_2("total_marks")
	private String totalMarks;
	@a_2
	@c_2("total_student")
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
		// toString lists fields by Java name, in an order unrelated to declaration order.
		return new d_2(this).c("courseId", courseId)
				.c("totalMarks", totalMarks).c("marks", marks)
				.c("examId", examId).c("minMarks", minMarks)
				.c("totalStudent", totalStudent)
				.c("averageMark", averageMark).c("lowestMark", lowestMark)
				.c("highestMark", highestMark).toString();
	}

}
