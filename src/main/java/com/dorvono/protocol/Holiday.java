package com.dorvono.protocol;

import ha.d_2;

import java.io.Serializable;

import v6.a_2;
import v6.c_2;

/**
 * Serializable, so it can be passed between screens. Dates are kept as raw strings with no parsing
 * or range check.
 */
public class Holiday implements Serializable {

	@a_2
	@c_2("end_date")
	private String endDate;
	@a_2
	@c_2("holiday_id")
	private String holidayId;
	@a_2
	@c_2("name")
	private String name;
	@a_2
	@c_2("start_date")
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
		return d_2.j(this);
	}

}
