package com.dorvono.protocol;

import ha.d_2;

import v6.a_2;
import v6.c_2;

/**
 * Only data and status are printed by toString, in that order.
 */
public class GetLocationResponce {

	@a_2
	@c_2("data")
	private LocationData data;
	@a_2
	@c_2("status")
	private int status;

	public LocationData getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Builds the string field by field instead of reflecting over the whole object.
	 */
	@Override
	public String toString() {
		return new d_2(this).c("data", data)
				.b("status", status).toString();
	}

}
