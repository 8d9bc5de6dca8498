/*
 * Gson fills this class with one student's attendance in a course. Beside the course id it holds
 * five lists of Integer day values, one list for each status key: absent, escussed, half, late and
 * present. It is Serializable, so it can be passed on as a single object.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so changing the fields changes the derived one and older
 * serialized copies stop reading.
 */
public class AttandanceStudentData implements Serializable {

	/**
	 * Each list starts null and stays null when its key is missing from the JSON. An empty JSON
	 * array gives an empty list instead, so callers that iterate must check for null first.
	 */
	@Expose
	@SerializedName("absent_days")
	private List<Integer> absentDays = null;
	@Expose
	@SerializedName("course_id")
	private String courseId;
	@Expose
	@SerializedName("escussed_days")
	private List<Integer> escussedDays = null;
	@Expose
	@SerializedName("half_days")
	private List<Integer> halfDays = null;
	@Expose
	@SerializedName("late_days")
	private List<Integer> lateDays = null;
	@Expose
	@SerializedName("present_days")
	private List<Integer> presentDays = null;

	public List<Integer> getAbsentDays() {
		return absentDays;
	}

	public String getCourseId() {
		return courseId;
	}

	public List<Integer> getEscussedDays() {
		return escussedDays;
	}

	public List<Integer> getHalfDays() {
		return halfDays;
	}

	public List<Integer> getLateDays() {
		return lateDays;
	}

	public List<Integer> getPresentDays() {
		return presentDays;
	}

	public void setAbsentDays(List<Integer> absentDays) {
		this.absentDays = absentDays;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setEscussedDays(List<Integer> escussedDays) {
		this.escussedDays = escussedDays;
	}

	public void setHalfDays(List<Integer> halfDays) {
		this.halfDays = halfDays;
	}

	public void setLateDays(List<Integer> lateDays) {
		this.lateDays = lateDays;
	}

	public void setPresentDays(List<Integer> presentDays) {
		this.presentDays = presentDays;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
