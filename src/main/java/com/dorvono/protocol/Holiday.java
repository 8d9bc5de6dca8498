/*
 * Carries one holiday as mapped from JSON: an id, a name, and start and end dates kept as raw
 * strings, with no parsing and no check that the start precedes the end. Being Serializable, it
 * can be passed whole through Java serialization.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Holiday implements Serializable {

	/**
	 * Dates stay in whatever text form the JSON holds, so any date arithmetic must parse them
	 * first.
	 */
	@Expose
	@SerializedName("end_date")
	private String endDate;
	@Expose
	@SerializedName("holiday_id")
	private String holidayId;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("start_date")
	private String startDate;

	public String getEndDate() {
		return endDate;
	}

	public String getHolidayId() {
		return holidayId;
	}

	public String getName() {
		return name;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setHolidayId(String holidayId) {
		this.holidayId = holidayId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
